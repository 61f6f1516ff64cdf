/*
 * Builds the units page with two spinners, for the weather unit and the distance unit, both
 * starting at index 0, built with a constant true rather than the premium result, and given no
 * icon array (-1).
 */
package fr.beldelin.wear.watch.venom.settings;

import com.google.android.gms.wearable.DataMap;

import fr.beldelin.wear.watch.frameworkwear.settings.AbstractSettingsActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.ConfigData;
import fr.beldelin.wear.watch.venom.R;

import java.util.ArrayList;

public class SettingsUnitsActivity extends AbstractSettingsActivity {

    @Override
    protected void onFetched(DataMap config) {
        ArrayList<ConfigData.ConfigItemType> settingsConfigData = new ArrayList<>();

        settingsConfigData.add(new ConfigData.SpinnerConfigItem(true, "WEATHER_UNIT", config, 0, R.string.weatherUnit, R.array.weatherUnit_arrays, -1));
        settingsConfigData.add(new ConfigData.SpinnerConfigItem(true, "DISTANCE_UNIT", config, 0, R.string.distanceUnit, R.array.distanceUnit_arrays, -1));

        setData(settingsConfigData);
    }
}
