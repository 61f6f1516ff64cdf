/*
 * Drives two watch picker screens through SettingsHost and checks what each one stores: the custom
 * shortcut picker, which lists installed apps, and the old colour list. Each test starts from a
 * config DataItem that holds BG_COLOR 0 and SHORTCUT_TLEFT 3. It opens the screen and taps a row
 * with viewId 0, which clicks the row itself. It then reads back the config, the shared
 * preferences and whether the activity is finishing.
 */
package fr.beldelin.wear.watch.frameworkwear.settings;

import static fr.beldelin.wear.watch.frameworkwear.settings.SettingsHost.config;
import static fr.beldelin.wear.watch.frameworkwear.settings.SettingsHost.labels;
import static fr.beldelin.wear.watch.frameworkwear.settings.SettingsHost.open;
import static fr.beldelin.wear.watch.frameworkwear.settings.SettingsHost.tap;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;

import fr.beldelin.wear.watch.frameworkwear.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsPickersTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Two keys are seeded so that a test can show that a pick changes one key and leaves the
        // other alone, as the colour test checks with SHORTCUT_TLEFT still at 3.
        SettingsHost.reset("BG_COLOR", 0, "SHORTCUT_TLEFT", 3);
    }

    /** Installs an app on the watch whose main activity has the label, shown in the launcher or not. */
    private void install(String packageName, String label, boolean launcher) throws Exception {
        ShadowPackageManager packageManager = shadowOf(mApp.getPackageManager());
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        // Registers the app's main activity with a label and gives it a MAIN filter. Only apps
        // whose filter also carries LAUNCHER are expected in the picker, which the hidden app in
        // the first test checks.
        packageManager.addActivityIfNotPresent(main).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        if (launcher) {
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        packageManager.addIntentFilterForActivity(main, filter);
    }

    @Test
    public void customShortcutListsLauncherAppsByLabelAndStoresThePickedOne() throws Exception {
        install("com.example.zebra", "Zebra", true);
        install("com.example.alarm", "Alarm", true);
        install("com.example.hidden", "Hidden", false);
        // The extras carry the config key, the int to write under it (10) and the preference name
        // that receives the picked component.
        SettingsCustomShortcutActivity picker = open(SettingsCustomShortcutActivity.class,
                new Intent(mApp, SettingsCustomShortcutActivity.class)
                        .putExtra("key", "SHORTCUT_TLEFT").putExtra("value", 10).putExtra("pref", "SHORTCUT_TLEFT"));

        // Rows come out sorted by label rather than by install order, and the app without LAUNCHER
        // is left out, so row 1 is Zebra.
        assertEquals(asList("Alarm", "Zebra"), labels(picker));
        tap(picker, 1, 0);
        // The preference holds the package and the class name joined by a semicolon, while the
        // config gets only the int 10 taken from the intent.
        assertEquals("com.example.zebra;com.example.zebra.Main",
                PreferenceManager.getDefaultSharedPreferences(mApp).getString("SHORTCUT_TLEFT", null));
        assertEquals(10, config().getInt("SHORTCUT_TLEFT"));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void oldColourScreenWritesThePickedColourUnderTheAppsColourKey() {
        SettingsOldColorActivity picker = open(SettingsOldColorActivity.class);

        // Rows follow the colour_array resource in order, and tapping index 2 must store that
        // row's colour as BG_COLOR without touching the other key.
        assertEquals(asList(mApp.getResources().getStringArray(R.array.color_array)), labels(picker));
        tap(picker, 2, 0);
        assertEquals(0xFFE53935, config().getInt("BG_COLOR"));
        assertEquals(3, config().getInt("SHORTCUT_TLEFT"));
        assertTrue(picker.isFinishing());
    }
}
