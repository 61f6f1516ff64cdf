/*
 * Builds the shortcut page: a helper text, one spinner per screen corner and a switch to hide
 * shortcuts, with every item except the helper built with the premium result.
 */
package fr.beldelin.wear.watch.venom.settings;

import com.google.android.gms.wearable.DataMap;

import fr.beldelin.wear.watch.frameworkwear.settings.AbstractMainSettingsActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.AbstractSettingsActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.ConfigData;
import fr.beldelin.wear.watch.venom.R;

import java.util.ArrayList;

public class SettingsShortcutActivity extends AbstractSettingsActivity {

    @Override
    protected void onFetched(DataMap config) {
        ArrayList<ConfigData.ConfigItemType> settingsConfigData = new ArrayList<>();

        settingsConfigData.add(new ConfigData.HelperConfigItem("", config, R.string.shortcutsDesc));
        boolean canAccessPremiumSettings = AbstractMainSettingsActivity.canAccessPremiumSettings();

        // The four corners share the shortcut_arrays labels and the shortcut_drawable_arrays
        // icons, so positions in the two arrays must line up; the defaults 0, 4, 3 and 8 are
        // indexes into them, and 8 needs at least nine entries.
        settingsConfigData.add(new ConfigData.SpinnerConfigItem(canAccessPremiumSettings, "SHORTCUT_TLEFT", config, 0, R.string.shortcutTLeft, R.array.shortcut_arrays, R.array.shortcut_drawable_arrays));
        settingsConfigData.add(new ConfigData.SpinnerConfigItem(canAccessPremiumSettings, "SHORTCUT_TRIGHT", config, 4, R.string.shortcutTRight, R.array.shortcut_arrays, R.array.shortcut_drawable_arrays));
        settingsConfigData.add(new ConfigData.SpinnerConfigItem(canAccessPremiumSettings, "SHORTCUT_BLEFT", config, 3, R.string.shortcutBLeft, R.array.shortcut_arrays, R.array.shortcut_drawable_arrays));
        settingsConfigData.add(new ConfigData.SpinnerConfigItem(canAccessPremiumSettings, "SHORTCUT_BRIGHT", config, 8, R.string.shortcutBRight, R.array.shortcut_arrays, R.array.shortcut_drawable_arrays));

        // Default 0, like the switches on the general and interactivity pages.
        settingsConfigData.add(new ConfigData.SwitchConfigItem(canAccessPremiumSettings, "SHORTCUT_HIDE", config, 0, R.string.hideShortcut));

        setData(settingsConfigData);
    }
}
