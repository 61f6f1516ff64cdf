/*
 * Builds the ambient-mode settings page when the configuration arrives: a full-ambient spinner
 * built with the premium result, an ambient color picker and two switches, with a helper text
 * after the spinner and after the picker. setData receives the items in the order they are added.
 */
package fr.beldelin.wear.watch.venom.settings;

import com.google.android.gms.wearable.DataMap;

import fr.beldelin.wear.watch.frameworkwear.settings.AbstractMainSettingsActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.AbstractSettingsActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.ConfigData;
import fr.beldelin.wear.watch.venom.R;

import java.util.ArrayList;

public class SettingsAmbientActivity extends AbstractSettingsActivity {

    @Override
    protected void onFetched(DataMap config) {
        ArrayList<ConfigData.ConfigItemType> settingsConfigData = new ArrayList<>();
        boolean canAccessPremiumSettings = AbstractMainSettingsActivity.canAccessPremiumSettings();

        settingsConfigData.add(new ConfigData.SpinnerConfigItem(canAccessPremiumSettings, "AMBIENT_FULL", config, 0, R.string.ambientFull, R.array.ambientFull_arrays, -1));
        settingsConfigData.add(new ConfigData.InnerHelperConfigItem("", config, R.string.ambientFullDesc));
        settingsConfigData.add(new ConfigData.ColorConfigItem(true, "AMBIENT_LUMINOSITY", config, -1, R.array.color_ambient_array, R.string.ambientColor));
        settingsConfigData.add(new ConfigData.InnerHelperConfigItem("", config, R.string.ambientColorDesc));
        // Both switches here default to 1, unlike the 0 used by the switches on the other pages;
        // only the spinner above takes the premium result.
        settingsConfigData.add(new ConfigData.SwitchConfigItem(true, "AMBIENT_DECO", config, 1, R.string.ambientDeco));
        settingsConfigData.add(new ConfigData.SwitchConfigItem(true, "BATTERYAMB", config, 1, R.string.batteryamb));

        setData(settingsConfigData);
    }
}
