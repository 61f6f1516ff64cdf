/*
 * Builds the general settings page: onCreate prepares the timezone choices once, and onFetched
 * combines them with the screen-on spinner and six date and time switches into the item list for
 * setData. Only the timezone spinner takes the premium result; every other item is built with a
 * constant true.
 */
package fr.beldelin.wear.watch.venom.settings;

import android.os.Bundle;

import com.google.android.gms.wearable.DataMap;

import fr.beldelin.wear.watch.framework.utils.Utils;
import fr.beldelin.wear.watch.frameworkwear.settings.AbstractMainSettingsActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.AbstractSettingsActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.ConfigData;
import fr.beldelin.wear.watch.venom.R;

import java.util.ArrayList;
import java.util.TimeZone;

public class SettingsGeneralActivity extends AbstractSettingsActivity {

    /**
     * Spinner labels for TIMEZONE: index 0 is the screenOn1 string and index i + 1 is the display
     * name of the i-th id in the timezones array, so three ids give four labels.
     */
    private ArrayList<String> mTzArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String[] tzArray = getResources().getStringArray(R.array.timezones);
        // Filled in onCreate after super.onCreate because onFetched hands this list to the
        // timezone spinner.
        mTzArray = new ArrayList<>();
        mTzArray.add(getResources().getString(R.string.screenOn1));
        for (int i = 0; i < tzArray.length; i++) {
            // An id that TimeZone does not recognize yields GMT instead of failing, so every array
            // entry still gets a label.
            mTzArray.add(Utils.displayTimeZone(TimeZone.getTimeZone(tzArray[i])));
        }
    }

    @Override
    protected void onFetched(DataMap config) {
        ArrayList<ConfigData.ConfigItemType> settingsConfigData = new ArrayList<>();
        boolean canAccessPremiumSettings = AbstractMainSettingsActivity.canAccessPremiumSettings();

        settingsConfigData.add(new ConfigData.SpinnerConfigItem(canAccessPremiumSettings, "TIMEZONE", config, 0, R.string.timezone, mTzArray, -1));
        settingsConfigData.add(new ConfigData.SpinnerConfigItem(true, "SCREEN_ON_DURATION", config, 0, R.string.screenOn, R.array.screenOn_arrays, -1));
        settingsConfigData.add(new ConfigData.InnerHelperConfigItem("", config, R.string.screenOnDesc));

        settingsConfigData.add(new ConfigData.SwitchConfigItem(true, "EUROPEAN_DATE", config, 0, R.string.date));
        settingsConfigData.add(new ConfigData.SwitchConfigItem(true, "SMALL_DATE", config, 0, R.string.smalldate));
        settingsConfigData.add(new ConfigData.SwitchConfigItem(true, "FORCED_US_DATE", config, 0, R.string.dateForcedUS));
        settingsConfigData.add(new ConfigData.SwitchConfigItem(true, "TWELVE_MODE", config, 0, R.string.twelveMode));
        settingsConfigData.add(new ConfigData.SwitchConfigItem(true, "LEADING_ZERO", config, 0, R.string.leadingZero));
        settingsConfigData.add(new ConfigData.SwitchConfigItem(true, "VIBRATE", config, 0, R.string.vibrate));

        setData(settingsConfigData);
    }
}
