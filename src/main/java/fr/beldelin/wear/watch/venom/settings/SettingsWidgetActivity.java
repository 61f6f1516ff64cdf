/*
 * Builds the widget page, whose form depends on the inherited mIsIphone flag. On iPhone each of
 * the three slots is a row button that first writes the complication widget type for its key into
 * the shared configuration and then opens the complication provider chooser for slot 0, 1 or 2.
 * Otherwise the slots are spinners over widget_arrays, preceded by a helper and a button to the
 * companion check screen. Both forms end with the same two hide switches before setData.
 */
package fr.beldelin.wear.watch.venom.settings;

import android.content.ComponentName;
import android.content.Intent;
import android.support.wearable.complications.ComplicationHelperActivity;
import android.view.View;

import com.google.android.gms.wearable.DataMap;

import fr.beldelin.wear.watch.framework.BaseConfig;
import fr.beldelin.wear.watch.frameworkwear.AbstractWearApplication;
import fr.beldelin.wear.watch.frameworkwear.activity.CompagnionCheckActivity;
import fr.beldelin.wear.watch.frameworkwear.activity.ComplicationRequestActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.AbstractMainSettingsActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.AbstractSettingsActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.ConfigData;
import fr.beldelin.wear.watch.frameworkwear.utils.WatchFaceUtil;
import fr.beldelin.wear.watch.venom.R;
import fr.beldelin.wear.watch.venom.WatchFaceService;

import java.util.ArrayList;

public class SettingsWidgetActivity extends AbstractSettingsActivity {

    @Override
    protected void onFetched(DataMap config) {
        ArrayList<ConfigData.ConfigItemType> settingsConfigData = new ArrayList<>();
        // Read once and captured by the click listeners below, so each button writes to the
        // feature path that was current when this list was built.
        final String featurePath = AbstractWearApplication.getInstance().getFeaturePath();
        // Applied to the three slot controls and both switches, but not to the helper or the
        // companion-check button.
        boolean canAccessPremiumSettings = AbstractMainSettingsActivity.canAccessPremiumSettings();

        if(AbstractMainSettingsActivity.mIsIphone) {
            // The complication widget type hands the slot over to a system complication
            settingsConfigData.add(new ConfigData.RowButtonConfigItem(canAccessPremiumSettings, "", config, R.string.widgetLeft,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A fresh map holding only WIDGET_LEFT is sent, and it is written
                            // before the chooser opens, so the slot stays marked as a complication
                            // even if the user leaves the chooser without picking.
                            DataMap configKeysToOverwrite = new DataMap();
                            configKeysToOverwrite.putInt("WIDGET_LEFT", BaseConfig.WIDGET_TYPE_COMPLICATION);
                            WatchFaceUtil.overwriteKeysInConfigDataMap(mGoogleApiClient, featurePath, configKeysToOverwrite);
                            // Slot 0 is the left widget, paired with WIDGET_LEFT; center uses 1
                            // and right uses 2.
                            startComplicationChooser(0);
                        }
                    }
            ));
            settingsConfigData.add(new ConfigData.RowButtonConfigItem(canAccessPremiumSettings, "", config, R.string.widgetCenter,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same steps as the left button, for WIDGET_CENTER and slot 1.
                            DataMap configKeysToOverwrite = new DataMap();
                            configKeysToOverwrite.putInt("WIDGET_CENTER", BaseConfig.WIDGET_TYPE_COMPLICATION);
                            WatchFaceUtil.overwriteKeysInConfigDataMap(mGoogleApiClient, featurePath, configKeysToOverwrite);
                            startComplicationChooser(1);
                        }
                    }
            ));
            settingsConfigData.add(new ConfigData.RowButtonConfigItem(canAccessPremiumSettings, "", config, R.string.widgetRight,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same steps for WIDGET_RIGHT and slot 2.
                            DataMap configKeysToOverwrite = new DataMap();
                            configKeysToOverwrite.putInt("WIDGET_RIGHT", BaseConfig.WIDGET_TYPE_COMPLICATION);
                            WatchFaceUtil.overwriteKeysInConfigDataMap(mGoogleApiClient, featurePath, configKeysToOverwrite);
                            startComplicationChooser(2);
                        }
                    }
            ));
        } else {
            settingsConfigData.add(new ConfigData.HelperConfigItem("", config, R.string.widgetsDesc2));
            // Opens the companion check activity from this page; this button takes no premium
            // flag.
            settingsConfigData.add(new ConfigData.ButtonConfigItem("", config, R.string.checkWidget, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SettingsWidgetActivity.this, CompagnionCheckActivity.class);
                    startActivity(intent);
                }
            }));

            // Left and right default to index 7 of widget_arrays and center to 0, with
            // widget_drawable_arrays supplying the icon at the same position; asWidgetConfig is
            // applied to each of the three spinners.
            settingsConfigData.add(new ConfigData.SpinnerConfigItem(canAccessPremiumSettings, "WIDGET_LEFT", config, 7, R.string.widgetLeft, R.array.widget_arrays, R.array.widget_drawable_arrays).asWidgetConfig());
            settingsConfigData.add(new ConfigData.SpinnerConfigItem(canAccessPremiumSettings, "WIDGET_CENTER", config, 0, R.string.widgetCenter, R.array.widget_arrays, R.array.widget_drawable_arrays).asWidgetConfig());
            settingsConfigData.add(new ConfigData.SpinnerConfigItem(canAccessPremiumSettings, "WIDGET_RIGHT", config, 7, R.string.widgetRight, R.array.widget_arrays, R.array.widget_drawable_arrays).asWidgetConfig());
        }

        // Added in both branches after the slot controls, each defaulting to 0.
        settingsConfigData.add(new ConfigData.SwitchConfigItem(canAccessPremiumSettings, "WIDGET_COMPLICATION_HIDE", config, 0, R.string.hideComplication));
        settingsConfigData.add(new ConfigData.SwitchConfigItem(canAccessPremiumSettings, "WIDGET_HIDE_BATTERY_W", config, 0, R.string.hideBattW));
        setData(settingsConfigData);
    }

    /**
     * Opens the chooser for one slot of WatchFaceService. widgetId serves both as the complication
     * id and as the key for its supported types, so only the slot ids 0 to 2 used above are
     * passed.
     */
    private void startComplicationChooser(int widgetId) {
        // The request code lets the chooser's reply be told apart when it comes back through the
        // activity result.
        startActivityForResult(
                ComplicationHelperActivity.createProviderChooserHelperIntent(
                        getApplicationContext(),
                        new ComponentName(getApplicationContext(), WatchFaceService.class),
                        widgetId,
                        ComplicationRequestActivity.getComplicationSupportedTypes(widgetId)),
                PROVIDER_CHOOSER_REQUEST_CODE);
    }
}
