/*
 * Builds the color page from the fetched configuration: three color pickers, for the main
 * background, the secondary background and the digit text, each built with a constant true rather
 * than the premium result.
 */
package fr.beldelin.wear.watch.venom.settings;

import android.graphics.Color;

import com.google.android.gms.wearable.DataMap;

import fr.beldelin.wear.watch.frameworkwear.settings.AbstractMainSettingsActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.AbstractSettingsActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.ConfigData;
import fr.beldelin.wear.watch.venom.R;

import java.util.ArrayList;

public class SettingsDisplayActivity extends AbstractSettingsActivity {

    @Override
    protected void onFetched(DataMap config) {
        ArrayList<ConfigData.ConfigItemType> settingsConfigData = new ArrayList<>();
        AbstractMainSettingsActivity.canAccessPremiumSettings();

        // Both backgrounds default to app color resources, and the text defaults to opaque white.
        // All three share the color_main_array palette.
        settingsConfigData.add(new ConfigData.ColorConfigItem(true, "BG_COLOR", config, getResources().getColor(R.color.teal600_color_widgets_center), R.array.color_main_array, R.string.bgColor));
        settingsConfigData.add(new ConfigData.ColorConfigItem(true, "BGSEC_COLOR", config, getResources().getColor(R.color.amber600_color_widgets_center), R.array.color_main_array, R.string.bgSecColor));
        settingsConfigData.add(new ConfigData.ColorConfigItem(true, "DIGIT_TEXT_COLOR", config, Color.WHITE, R.array.color_main_array, R.string.textColor));

        // The pickers appear in the order added: main background, secondary background, then text.
        setData(settingsConfigData);
    }
}
