/*
 * Builds a debug settings screen once the configuration is fetched. The list starts with a button
 * that turns debug off, followed by one log item per entry of the logger's in-memory stack, in
 * stack order. The finished list is handed to the base class through setData.
 */
package fr.beldelin.wear.watch.frameworkwear.activity;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.android.gms.wearable.DataMap;

import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkwear.R;
import fr.beldelin.wear.watch.frameworkwear.settings.AbstractSettingsActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.ConfigData;

import java.util.ArrayList;

public class SettingsDebugActivity extends AbstractSettingsActivity {

    private static final String TAG = "SettingsDebugActivity";

    @Override
    protected void onFetched(DataMap config) {
        ArrayList<ConfigData.ConfigItemType> settingsConfigData = new ArrayList<>();

        settingsConfigData.add(
                new ConfigData.ButtonConfigItem(
                        "",
                        config,
                        R.string.deactivateDebug,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Writes false to the "DEBUG" preference with apply, which saves
                                // asynchronously, then stops the logger's stack and closes the
                                // screen.
                                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putBoolean("DEBUG", false);
                                editor.apply();
                                Logger.deactivateStack();
                                finishAfterTransition();
                            }
                        }));

        // Logger.logStack may be null, in which case only the button is listed.
        if (Logger.logStack != null) {
            for (int i = 0; i < Logger.logStack.size(); i++) {
                settingsConfigData.add(
                        new ConfigData.LogConfigItem(Logger.logStack.get(i)));
            }
        }

        setData(settingsConfigData);
    }

}
