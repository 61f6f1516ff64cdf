package fr.beldelin.wear.watch.venom.settings;

import com.google.android.gms.wearable.DataMap;

import fr.beldelin.wear.watch.frameworkwear.settings.AbstractSettingsActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.ConfigData;
import fr.beldelin.wear.watch.venom.R;

import java.util.ArrayList;

public class SettingsRefreshActivity extends AbstractSettingsActivity {

    @Override
    protected void onFetched(DataMap config) {
        ArrayList<ConfigData.ConfigItemType> settingsConfigData = new ArrayList<>();

        // Both refresh spinners are offered without premium access and default to index 0, the
        // shortest period. This screen is only listed outside the iPhone menu.
        settingsConfigData.add(new ConfigData.SpinnerConfigItem(true, "WEATHER_REFRESH", config, 0, R.string.weatherRefresh, R.array.weatherRefresh_arrays, -1));
        settingsConfigData.add(new ConfigData.SpinnerConfigItem(true, "HEART_REFRESH", config, 0, R.string.heartRefresh, R.array.heartRefresh_arrays, -1));

        setData(settingsConfigData);
    }
}
