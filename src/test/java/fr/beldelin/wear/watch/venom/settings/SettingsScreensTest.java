/*
 * Drives each settings screen against a watch face config seeded before every test, checking the
 * values the rows show and the keys the taps write. The pick helper plays out the whole spinner
 * round trip: it taps a row, opens the ConfigSpinnerActivity that was requested, picks an option
 * and hands the result back with a pause and resume around it, as the system would.
 * assertProviderChooser reads the next for-result start after such a pick. The premium and iPhone
 * states are set through static fields of AbstractMainSettingsActivity rather than through a
 * purchase or a phone.
 */
package fr.beldelin.wear.watch.venom.settings;

import static org.robolectric.shadows.ShadowInstrumentation.getInstrumentation;
import static fr.beldelin.wear.watch.frameworkwear.settings.SettingsHost.config;
import static fr.beldelin.wear.watch.frameworkwear.settings.SettingsHost.idle;
import static fr.beldelin.wear.watch.frameworkwear.settings.SettingsHost.list;
import static fr.beldelin.wear.watch.frameworkwear.settings.SettingsHost.open;
import static fr.beldelin.wear.watch.frameworkwear.settings.SettingsHost.row;
import static fr.beldelin.wear.watch.frameworkwear.settings.SettingsHost.shown;
import static fr.beldelin.wear.watch.frameworkwear.settings.SettingsHost.tap;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.wearable.complications.ComplicationHelperActivity;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;

import fr.beldelin.wear.watch.frameworkwear.settings.AbstractMainSettingsActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.ConfigSpinnerActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.SettingsCustomShortcutActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.SettingsHost;
import fr.beldelin.wear.watch.venom.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Every screen here is laid out on a round 227dp-square xhdpi watch, which is 454 px a side.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w227dp-h227dp-round-watch-xhdpi")
public class SettingsScreensTest {

    /**
     * An ARGB int; shown renders colour rows as eight lower-case hex digits, so this reads as
     * "ffe53935".
     */
    private static final int RED = 0xFFE53935;

    @Before
    public void setUp() {
        // Key and value pairs, in that order. WIDGET_CENTER gets 99, a value that matches no
        // widget in the list.
        SettingsHost.reset("BG_COLOR", RED, "WEATHER_UNIT", 1, "WEATHER_REFRESH", 2, "AMBIENT_DECO", 0,
                "SCREEN_ON_DURATION", 2, "TWELVE_MODE", 1, "WIDGET_CENTER", 99);
    }

    /**
     * Taps the spinner row, picks the option in the ConfigSpinnerActivity it opens and hands the
     * result back to the screen as the system does.
     *
     * @return the option that was checked before the pick
     */
    private static String pick(Activity screen, int row, int option) {
        tap(screen, row, R.id.spinner_picker_button);
        // Takes the request the tap just made; the same intent both opens the spinner and is
        // matched when the result comes back.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        ConfigSpinnerActivity spinner = open(ConfigSpinnerActivity.class, request);
        String checked = null;
        // Reads every option; if more than one were checked the last would win, and if none is
        // checked the result stays null.
        for (int i = 0; i < list(spinner).getAdapter().getItemCount(); i++) {
            View item = row(spinner, i);
            if (item.findViewById(R.id.spinner_item_picker_button_checked).getVisibility() == View.VISIBLE) {
                checked = ((Button) item.findViewById(R.id.spinner_item_picker_button)).getText().toString();
            }
        }
        // Tapping an option sets the spinner's result and finishes it, which the next line
        // asserts.
        tap(spinner, option, R.id.spinner_item_picker_button);
        assertTrue(spinner.isFinishing());
        // Pause, result, resume is the order the system uses, so the screen handles the result
        // while paused and refreshes its rows when it resumes.
        getInstrumentation().callActivityOnPause(screen);
        shadowOf(screen).receiveResult(request, shadowOf(spinner).getResultCode(), shadowOf(spinner).getResultIntent());
        getInstrumentation().callActivityOnResume(screen);
        // Runs work posted while handling the result, such as the config write, before the caller
        // reads it.
        idle();
        return checked;
    }

    /** Checks that the screen opened the complication provider chooser. */
    private static void assertProviderChooser(Activity screen) {
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        // The chooser is asked for with request code 1.
        assertEquals(1, chooser.requestCode);
        assertEquals(ComplicationHelperActivity.class.getName(), chooser.intent.getComponent().getClassName());
    }

    @Test
    public void eachScreenShowsItsRowsFromTheConfigWithPremiumRowsLocked() {
        // BG_COLOR is seeded red and shows first; the other two colours come from defaults.
        assertEquals(asList("ffe53935", "ffffb300", "ffffffff"), shown(open(SettingsDisplayActivity.class)));
        // While not premium, each premium-only row shows "locked", and its switches show "off
        // locked".
        assertEquals(asList("text", "button", "locked", "locked", "locked", "off locked", "off locked"),
                shown(open(SettingsWidgetActivity.class)));
        assertEquals(asList("text", "locked", "locked", "locked", "locked", "off locked"), shown(open(SettingsShortcutActivity.class)));
        assertEquals(asList("2 hours", "10 minutes"), shown(open(SettingsRefreshActivity.class)));
        // WEATHER_UNIT 1 shows Fahrenheit; after pick writes 0 it shows Celsius.
        assertEquals(asList("Fahrenheit", "Kilometers"), shown(open(SettingsUnitsActivity.class)));
        assertEquals(asList("locked", "text", "ffffffff", "text", "off", "on"), shown(open(SettingsAmbientActivity.class)));
        // TWELVE_MODE 1 is the "on" at row 6, the row the switch test later turns off.
        assertEquals(asList("locked", "10 seconds", "text", "off", "off", "off", "on", "off", "off"),
                shown(open(SettingsGeneralActivity.class)));
        assertEquals(asList("text", "locked", "off locked"), shown(open(SettingsInteractivityActivity.class)));
        AbstractMainSettingsActivity.mIsIphone = true;
        // With an iPhone the widget screen drops its first two rows, the text and the button row,
        // leaving five.
        assertEquals(asList("locked", "locked", "locked", "off locked", "off locked"), shown(open(SettingsWidgetActivity.class)));

        // Tapping a locked spinner only says why.
        SettingsShortcutActivity shortcuts = open(SettingsShortcutActivity.class);
        // Row 1 is a locked spinner here: the tap shows the premium description toast and starts
        // no activity.
        tap(shortcuts, 1, R.id.spinner_picker_button);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.widgetPremiumDesc), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(shortcuts).getNextStartedActivity());
    }

    @Test
    public void spinnersWriteThePickAndOpenTheChooserForComplicationOrCustom() {
        // As once the menu has found a purchase.
        AbstractMainSettingsActivity.mIsPremium = true;
        SettingsUnitsActivity units = open(SettingsUnitsActivity.class);
        assertEquals("Fahrenheit", pick(units, 0, 0));
        assertEquals(0, config().getInt("WEATHER_UNIT"));
        assertEquals(asList("Celsius", "Kilometers"), shown(units));

        // WIDGET_CENTER holds no known widget: it shows as none.
        SettingsWidgetActivity widgets = open(SettingsWidgetActivity.class);
        // Now unlocked, every widget spinner shows a value, and 99 from WIDGET_CENTER shows as
        // None.
        assertEquals(asList("text", "button", "None", "None", "None", "off", "off"), shown(widgets));
        // Option 1 on row 2 stores 8 in WIDGET_LEFT, and that choice also starts the provider
        // chooser for a result.
        assertEquals("None", pick(widgets, 2, 1));
        assertEquals(8, config().getInt("WIDGET_LEFT"));
        // The spinner request was already taken in pick, so the next for-result start read here is
        // the chooser.
        assertProviderChooser(widgets);

        SettingsShortcutActivity shortcuts = open(SettingsShortcutActivity.class);
        // Row 4 showed Stopwatch; option 10 stores 10 in SHORTCUT_BRIGHT and then starts the
        // custom shortcut screen.
        assertEquals("Stopwatch", pick(shortcuts, 4, 10));
        assertEquals(10, config().getInt("SHORTCUT_BRIGHT"));
        Intent custom = shadowOf(shortcuts).getNextStartedActivity();
        assertEquals(SettingsCustomShortcutActivity.class.getName(), custom.getComponent().getClassName());
        // The custom screen gets the key, the picked value and the preference name as extras; here
        // the key and the preference name are the same.
        assertEquals("SHORTCUT_BRIGHT", custom.getStringExtra("key"));
        assertEquals(10, custom.getIntExtra("value", 0));
        assertEquals("SHORTCUT_BRIGHT", custom.getStringExtra("pref"));

        AbstractMainSettingsActivity.mIsIphone = true;
        widgets = open(SettingsWidgetActivity.class);
        // On an iPhone, row 2 is a button row rather than a spinner: one tap stores 8 in
        // WIDGET_RIGHT and opens the chooser, with no ConfigSpinnerActivity in between.
        tap(widgets, 2, R.id.rowbutton_picker_button);
        assertEquals(8, config().getInt("WIDGET_RIGHT"));
        assertProviderChooser(widgets);
    }

    @Test
    public void colourRowsWriteTheColourPickedInThePalette() {
        SettingsDisplayActivity display = open(SettingsDisplayActivity.class);
        tap(display, 1, R.id.color_picker_button);
        // The picker lives in the support fragment manager under the tag "colorpicker", and its
        // swatches are the grid's children in order.
        GridLayout palette = ((DialogFragment) display.getSupportFragmentManager().findFragmentByTag("colorpicker"))
                .getDialog().findViewById(R.id.color_picker_palette);
        // Swatch 1 is marked selected because it is the current BGSEC_COLOR, shown as ffffb300;
        // swatch 2 is red.
        assertTrue(palette.getChildAt(1).isSelected());
        palette.getChildAt(2).performClick();
        // Lets the click's write and the row refresh run before the checks.
        idle();

        assertEquals(RED, config().getInt("BGSEC_COLOR"));
        assertEquals(asList("ffe53935", "ffe53935", "ffffffff"), shown(display));
    }

    @Test
    public void switchesWriteOnlyTheirOwnKey() {
        SettingsGeneralActivity general = open(SettingsGeneralActivity.class);
        // Scrolling down and back up binds rows to holders that other rows had.
        shown(general);
        // The second reading must match the first, so a holder reused for another row shows that
        // row's value and not the old one.
        assertEquals(asList("locked", "10 seconds", "text", "off", "off", "off", "on", "off", "off"), shown(general));
        tap(general, 8, R.id.switch_picker_button);
        // Row 8 is tapped before row 6, so a write through a stale holder would show up as the
        // wrong row changing.
        tap(general, 6, R.id.switch_picker_button);

        // Only rows 6 and 8 changed: 6 turned off and 8 turned on.
        assertEquals(asList("locked", "10 seconds", "text", "off", "off", "off", "off", "off", "on"), shown(general));
        assertEquals(1, config().getInt("VIBRATE"));
        assertEquals(0, config().getInt("TWELVE_MODE"));
        // Seven seeded keys plus VIBRATE make 8, so no other switch wrote a key of its own.
        assertEquals(8, config().keySet().size());
    }
}
