/*
 * Checks, row by row, which screen the main settings menu starts on a Wear 2 device with an
 * Android phone, with an iPhone, on an older SDK, and with the DEBUG preference on and then off.
 * Each test opens the menu through SettingsHost; the opened helper then taps rows from a start
 * index and turns each started intent into its class, so the expected lists are in row order.
 * SettingsHost.reset runs before every test, and tearDown clears the availability property that
 * one test sets, so no test sees another's setup.
 */
package fr.beldelin.wear.watch.venom.settings;

import static fr.beldelin.wear.watch.frameworkwear.settings.SettingsHost.list;
import static fr.beldelin.wear.watch.frameworkwear.settings.SettingsHost.open;
import static fr.beldelin.wear.watch.frameworkwear.settings.SettingsHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Build;
import android.preference.PreferenceManager;

import fr.beldelin.wear.watch.frameworkwear.activity.CompagnionCheckActivity;
import fr.beldelin.wear.watch.frameworkwear.activity.CompagnionRateActivity;
import fr.beldelin.wear.watch.frameworkwear.activity.CompagnionVersionActivity;
import fr.beldelin.wear.watch.frameworkwear.activity.CompagnionWFActivity;
import fr.beldelin.wear.watch.frameworkwear.activity.SettingsDebugActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.SettingsHost;
import fr.beldelin.wear.watch.frameworkwear.settings.SettingsOldColorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainSettingsActivityTest {

    @Before
    public void setUp() {
        SettingsHost.reset();
    }

    @After
    public void tearDown() {
        System.clearProperty("stub.playstore.availability");
    }

    /** Taps each row from the first given on and lists the screens they opened. */
    private static List<Class<?>> opened(Activity menu, int first) throws ClassNotFoundException {
        List<Class<?>> opened = new ArrayList<>();
        // The item count is read again on every pass, so the loop follows the adapter as it is
        // when each row is tapped.
        for (int i = first; i < list(menu).getAdapter().getItemCount(); i++) {
            tap(menu, i, 0);
            // getNextStartedActivity takes the oldest intent not yet read. A tap that starts
            // nothing gives null here, and getComponent then throws, which fails the test.
            opened.add(Class.forName(shadowOf(menu).getNextStartedActivity().getComponent().getClassName()));
        }
        return opened;
    }

    @Test
    public void wear2WithAnAndroidPhoneOpensEveryScreenAfterThePremiumHeader() throws Exception {
        MainSettingsActivity menu = open(MainSettingsActivity.class);

        // Twelve screens for rows 1 to 12, so the menu has 13 rows in all, and row 0 is left out
        // by starting at 1.
        assertEquals(Arrays.<Class<?>>asList(SettingsDisplayActivity.class, SettingsWidgetActivity.class,
                SettingsShortcutActivity.class, SettingsRefreshActivity.class, SettingsUnitsActivity.class,
                SettingsAmbientActivity.class, SettingsGeneralActivity.class, SettingsInteractivityActivity.class,
                CompagnionCheckActivity.class, CompagnionWFActivity.class, CompagnionRateActivity.class,
                CompagnionVersionActivity.class), opened(menu, 1));
        // A row out of range opens nothing.
        menu.itemSelected(13);
        // With 13 rows, index 13 is the first one past the end. This also shows that the loop read
        // every intent the taps started.
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void wear2WithAnIphoneLeavesOutRefreshUnitsAndCompanionCheck() throws Exception {
        // The Play Store availability check reads this property. With 2, the menu drops Refresh,
        // Units and the companion check, as the shorter list below shows; tearDown clears it.
        System.setProperty("stub.playstore.availability", "2");
        MainSettingsActivity menu = open(MainSettingsActivity.class);

        assertEquals(Arrays.<Class<?>>asList(SettingsDisplayActivity.class, SettingsWidgetActivity.class,
                SettingsShortcutActivity.class, SettingsAmbientActivity.class, SettingsGeneralActivity.class,
                SettingsInteractivityActivity.class, CompagnionWFActivity.class, CompagnionRateActivity.class,
                CompagnionVersionActivity.class), opened(menu, 1));
    }

    @Test
    public void olderWearOffersTheOldColourScreenAndCompanionCheckWithoutHeader() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // Only the open call runs under M: the rows are built when the menu is created, so the
        // taps later in the test still see the older-Wear list.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        MainSettingsActivity menu;
        try {
            menu = open(MainSettingsActivity.class);
        } finally {
            // Restored in finally because SDK_INT is a static field shared with later tests, and
            // open may throw.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }

        // Starts at 0 because this menu has no header row; only two rows remain.
        assertEquals(Arrays.<Class<?>>asList(SettingsOldColorActivity.class, CompagnionCheckActivity.class), opened(menu, 0));
    }

    @Test
    public void debugRowShowsWhileDebugIsSet() throws Exception {
        // Set before the activity is built, in the application's default preferences, which are
        // the same file the menu reads.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("DEBUG", true).commit();
        // Built through a controller rather than open, so that pause and resume can be driven
        // later in this test.
        ActivityController<MainSettingsActivity> controller = Robolectric.buildActivity(MainSettingsActivity.class).setup();
        MainSettingsActivity menu = controller.get();
        // 13 usual rows plus the debug row, which comes last at index 13.
        assertEquals(14, list(menu).getAdapter().getItemCount());
        assertEquals(SettingsDebugActivity.class, opened(menu, 13).get(0));

        PreferenceManager.getDefaultSharedPreferences(menu).edit().putBoolean("DEBUG", false).commit();
        // Pausing and resuming makes the menu read DEBUG again. Row 12 must still open the version
        // screen, and opened also taps any row after it.
        controller.pause().resume();
        assertEquals(CompagnionVersionActivity.class, opened(menu, 12).get(0));
    }
}
