/*
 * Builds the interactivity page: a helper text first, then the interaction-mode spinner and the
 * touch-areas switch, both built with the premium result.
 */
package fr.beldelin.wear.watch.venom.settings;

import com.google.android.gms.wearable.DataMap;

import fr.beldelin.wear.watch.frameworkwear.settings.AbstractMainSettingsActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.AbstractSettingsActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.ConfigData;
import fr.beldelin.wear.watch.venom.R;

import java.util.ArrayList;

public class SettingsInteractivityActivity extends AbstractSettingsActivity {

    @Override
    protected void onFetched(DataMap config) {
        ArrayList<ConfigData.ConfigItemType> settingsConfigData = new ArrayList<>();

        settingsConfigData.add(new ConfigData.HelperConfigItem("", config, R.string.interactivDesc));
        // Checked after the helper is added; the helper itself takes no premium flag.
        boolean canAccessPremiumSettings = AbstractMainSettingsActivity.canAccessPremiumSettings();


        // Default index 2 selects the third entry of interactivity_arrays, so that array needs at
        // least three entries.
        settingsConfigData.add(new ConfigData.SpinnerConfigItem(canAccessPremiumSettings, "INTERACTIV_MODE", config, 2, R.string.interactivWidget, R.array.interactivity_arrays, -1));
        settingsConfigData.add(new ConfigData.SwitchConfigItem(canAccessPremiumSettings, "TOUCH_AREAS", config, 0, R.string.touchAreas));

        setData(settingsConfigData);
    }
}
