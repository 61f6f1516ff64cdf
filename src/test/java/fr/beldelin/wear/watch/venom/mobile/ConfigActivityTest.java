/*
 * Drives the companion ConfigActivity under Robolectric, with the watch, the data layer and the
 * preferences supplied by the inherited PhoneDataHost members. Each test seeds the watch's config
 * with DataLayer.putDataItem or a saved preset, opens the screen through open(), then acts on one
 * settings row, found by its "layout_" tag. assertChanged checks a change in three places: the
 * message in DataLayer.outbox(), the live preview's face read by reflection, and the preset saved
 * in CURRENT_DATA. Work runs off the main thread, so until() polls with idle(long), which sleeps
 * for real and then advances the main looper by the same time.
 */
package fr.beldelin.wear.watch.venom.mobile;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.wearable.DataLayer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;

import fr.beldelin.wear.watch.framework.BaseConfig;
import fr.beldelin.wear.watch.framework.color.ColorPanelView;
import fr.beldelin.wear.watch.frameworkmobile.AbstractMobileApplication;
import fr.beldelin.wear.watch.frameworkmobile.AbstractWatchFaceView;
import fr.beldelin.wear.watch.frameworkmobile.PhoneDataHost;
import fr.beldelin.wear.watch.frameworkmobile.activity.PermissionRequestActivity;
import fr.beldelin.wear.watch.frameworkmobile.activity.welcome.WelcomeActivity;
import fr.beldelin.wear.watch.frameworkmobile.activity.welcome.WelcomeSession;
import fr.beldelin.wear.watch.frameworkmobile.preset.Preset;
import fr.beldelin.wear.watch.frameworkmobile.preview.WatchFacePreviewView;
import fr.beldelin.wear.watch.venom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The companion configuration screen as the phone starts it: welcome first, then the watch's
 * config read from the data layer, each kind of row sending its one-key change, and the fallbacks
 * without a watch.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest extends PhoneDataHost {

    /**
     * Read once per test instance from the application singleton; every data item seeded and every
     * message checked uses this path.
     */
    private final String mPath = AbstractMobileApplication.getInstance().getFeaturePath();

    @Test
    public void firstLaunchGoesToTheWelcomeScreenAndItsButtonToTheConfigScreen() {
        // No WelcomeSession is set here, so this is a first launch: create() alone is enough for
        // the activity to finish and start the welcome screen.
        Activity launcher = Robolectric.buildActivity(ConfigActivity.class).create().get();
        assertTrue(launcher.isFinishing());
        Intent welcome = shadowOf(app).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());

        Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get().findViewById(R.id.btn_next).performClick();
        Intent config = shadowOf(app).getNextStartedActivity();
        assertEquals(ConfigActivity.class.getName(), config.getComponent().getClassName());
        // The activity started by the welcome button stays open, unlike the first one.
        assertFalse(Robolectric.buildActivity(ConfigActivity.class, config).create().get().isFinishing());
    }

    @Test
    public void readsTheWatchConfigAndBuildsTheCardsWithItsValues() {
        DataMap config = new DataMap();
        config.putInt("BG_COLOR", 0xFFE53935);
        config.putInt("WIDGET_LEFT", BaseConfig.WIDGET_TYPE_UNREAD_SMS);
        config.putInt("TWELVE_MODE", 1);
        config.putInt("SCREEN_ON_DURATION", 2);
        config.putInt("VIBRATE_FROM", 22);
        // Seeded before open(), so the screen reads these values on start; keys left out, such as
        // BGSEC_COLOR and SMALL_DATE, show their defaults.
        DataLayer.putDataItem("peer", mPath, config.toByteArray());
        ConfigActivity activity = open();

        // The rows are split between the two containers, so the count is their sum.
        assertEquals(6, ((ViewGroup) activity.findViewById(R.id.settingsContainerTop)).getChildCount()
                + ((ViewGroup) activity.findViewById(R.id.settingsContainer)).getChildCount());
        assertEquals(0xFFE53935, ((ColorPanelView) row(activity, "BG_COLOR", R.id.theColor)).getColor());
        assertEquals(app.getResources().getColor(R.color.amber600_color_widgets_center),
                ((ColorPanelView) row(activity, "BGSEC_COLOR", R.id.theColor)).getColor());
        assertTrue(((CompoundButton) row(activity, "TWELVE_MODE", R.id.theSwitch)).isChecked());
        assertFalse(((CompoundButton) row(activity, "SMALL_DATE", R.id.theSwitch)).isChecked());
        // WIDGET_TYPE_UNREAD_SMS is shown at spinner position 8, the same position the widget test
        // selects to send that type; its row also shows the permission hint.
        assertEquals(8, ((Spinner) row(activity, "WIDGET_LEFT", R.id.theSpinner)).getSelectedItemPosition());
        assertEquals(View.VISIBLE, row(activity, "WIDGET_LEFT", R.id.perm).getVisibility());
        assertEquals(2, ((Spinner) row(activity, "SCREEN_ON_DURATION", R.id.theSpinner)).getSelectedItemPosition());
        // Hour 22 reads "22:00", while hour 7 reads "7:00" later, with no leading zero.
        assertEquals("22:00", ((TextView) row(activity, "VIBRATE_FROM", R.id.buttonFrom)).getText().toString());
        assertEquals(0xFFE53935, preview(activity, "BG_COLOR"));
        // Building the screen from the watch's config sends nothing back.
        assertEquals(Collections.emptyList(), DataLayer.outbox());
    }

    @Test
    public void eachRowChangesItsValueThePreviewTheSavedConfigAndSendsOneKey() {
        ConfigActivity activity = open();

        row(activity, "SMALL_DATE", R.id.theSwitch).performClick();
        // The last argument is the running message count: 1 here, then 2, 3 and 4 after each later
        // change.
        assertChanged(activity, "SMALL_DATE", 1, 1);

        // Palette index 3 is expected to give 0xFFD81B60.
        pickColor(activity, 3);
        assertEquals(0xFFD81B60, ((ColorPanelView) row(activity, "BG_COLOR", R.id.theColor)).getColor());
        assertChanged(activity, "BG_COLOR", 0xFFD81B60, 2);
        // The colour already held sends nothing.
        pickColor(activity, 3);
        // Still two messages after the same colour is picked again.
        assertEquals(2, DataLayer.outbox().size());

        ((Spinner) row(activity, "SCREEN_ON_DURATION", R.id.theSpinner)).setSelection(2);
        // Spinner position 2 is sent as the value 2.
        assertChanged(activity, "SCREEN_ON_DURATION", 2, 3);

        // The "to" button sits in the row tagged VIBRATE_FROM but sets VIBRATE_TO, so the message
        // and the saved key are VIBRATE_TO.
        row(activity, "VIBRATE_FROM", R.id.buttonTo).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        picker.updateTime(7, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's listener posts its work, so the looper is run before the label is
        // read.
        idle();
        assertEquals("7:00", ((TextView) row(activity, "VIBRATE_FROM", R.id.buttonTo)).getText().toString());
        // A null activity skips the preview check, which reads the preview under the key
        // VIBRATE_TO.
        assertChanged(null, "VIBRATE_TO", 7, 4);
        // The picker opens again at the hour picked.
        row(activity, "VIBRATE_FROM", R.id.buttonTo).performClick();
        assertEquals(7, shadowOf((TimePickerDialog) ShadowAlertDialog.getLatestAlertDialog()).getHourOfDay());
    }

    @Test
    public void aWidgetSpinnerSendsTheWidgetTypeShowsItsPermissionHintAndAsksForThePermissions() {
        ConfigActivity activity = open();
        // With no type chosen yet, the permission hint is hidden.
        assertEquals(View.GONE, row(activity, "WIDGET_LEFT", R.id.perm).getVisibility());

        ((Spinner) row(activity, "WIDGET_LEFT", R.id.theSpinner)).setSelection(8);
        assertChanged(activity, "WIDGET_LEFT", BaseConfig.WIDGET_TYPE_UNREAD_SMS, 1);
        String sms = app.getResources().getStringArray(R.array.widget_arrays)[8];
        // The hint puts the widget's display name, taken at the same index 8, into the permission
        // text.
        assertEquals(app.getString(R.string.slide_perm_desc, sms), ((TextView) row(activity, "WIDGET_LEFT", R.id.perm)).getText().toString());
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionRequestActivity.class.getName(), ask.getComponent().getClassName());
        // Choosing the type also starts the permission screen, with the widget type passed as an
        // extra.
        assertEquals(BaseConfig.WIDGET_TYPE_UNREAD_SMS, ask.getIntExtra(PermissionRequestActivity.EXTRA_WIDGET_ID, -1));
    }

    @Test
    public void updateWeatherNowPutsTheWeatherAndASecondTapWithinAMinuteOnlyToasts() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locate(48.8566, 2.3522);
        // Location permission, a position and a placed widget are set up before the tap, using the
        // inherited helpers.
        placeWidget();
        View button = open().findViewById(R.id.theButton);

        button.performClick();
        // Both the weather data sent to the watch and the time of the update must be in place
        // before the values are checked.
        until(() -> watchData(BaseConfig.PATH_ENDPOINT_PHONE_WEATHER) != null && prefs.contains("WEATHER_LAST_UPDATE"));
        // Paris: "Mostly Cloudy" (28), 46 °F = 8 °C.
        assertWeather(28 * 1000 + 8 + 500, "Paris");
        // With the saved time removed, the second tap is still refused and only toasts, and a
        // second later the key has not come back, so no second update ran.
        prefs.edit().remove("WEATHER_LAST_UPDATE").commit();
        button.performClick();
        assertEquals(app.getString(R.string.updateWeatherToast), ShadowToast.getTextOfLatestToast());
        sleep(1000);
        assertFalse(prefs.contains("WEATHER_LAST_UPDATE"));
    }

    @Test
    public void withNoWatchTheSavedConfigIsShownChangesAreSavedOnlyAndTheNoDeviceAlertShows() {
        // An empty node list means no watch is connected.
        setProperty("stub.wearable.nodes", "");
        Preset saved = new Preset();
        saved.setIntValue("BG_COLOR", 0xFF8E24AA);
        saved.setIntValue("TWELVE_MODE", 1);
        prefs.edit().putString("CURRENT_DATA", saved.saveToData()).commit();
        ConfigActivity activity = open();
        // Gives the no-device alert time to appear.
        idle(600);

        assertEquals(0xFF8E24AA, ((ColorPanelView) row(activity, "BG_COLOR", R.id.theColor)).getColor());
        assertTrue(((CompoundButton) row(activity, "TWELVE_MODE", R.id.theSwitch)).isChecked());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(app.getString(R.string.title_no_device_connected) + " (50000)", shadowOf(alert).getMessage().toString());

        row(activity, "SMALL_DATE", R.id.theSwitch).performClick();
        // The change is saved while the colour from the saved preset stays, and nothing is sent,
        // as the outbox shows.
        until(() -> savedInt("SMALL_DATE") == 1);
        assertEquals(0xFF8E24AA, savedInt("BG_COLOR"));
        assertEquals(Collections.emptyList(), DataLayer.outbox());
    }

    @Test
    public void aDataLayerFailureShowsTheNoWatchQuestionsUntilTheUserAsksNotToSeeThemAgain() {
        Preset saved = new Preset();
        saved.setIntValue("BG_COLOR", 0xFF8E24AA);
        prefs.edit().putString("CURRENT_DATA", saved.saveToData()).commit();
        ConfigActivity activity = open();

        // The saved colour is still shown after the failure.
        View questions = fail(activity);
        assertEquals(0xFF8E24AA, ((ColorPanelView) row(activity, "BG_COLOR", R.id.theColor)).getColor());
        assertEquals(View.VISIBLE, questions.findViewById(R.id.nowatchquestion).getVisibility());
        questions.findViewById(R.id.buttonHasWatch).performClick();
        assertEquals(View.VISIBLE, questions.findViewById(R.id.whichwatchquestion).getVisibility());
        questions.findViewById(R.id.buttonSamsung).performClick();
        assertEquals(View.VISIBLE, questions.findViewById(R.id.samsungquestion).getVisibility());
        questions.findViewById(R.id.buttonGoSamsung).performClick();
        // The Samsung path ends by starting a view intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());

        // A second failure shows the questions again, since the user has not yet opted out.
        questions = fail(activity);
        questions.findViewById(R.id.buttonNoWatch).performClick();
        assertEquals(View.VISIBLE, questions.findViewById(R.id.widgetquestion).getVisibility());
        questions.findViewById(R.id.checkboxWidget).performClick();
        questions.findViewById(R.id.buttonWidget).performClick();
        // After the box is ticked and confirmed, a further failure shows no questions.
        assertNull(fail(activity));
    }

    /** The configuration screen after the welcome, once its cards are built. */
    private ConfigActivity open() {
        // Marks the welcome as seen so that the screen does not hand over to WelcomeActivity.
        new WelcomeSession(app).setFirstTimeLaunch(false);
        ConfigActivity activity = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        // The cards container turns visible once the cards are built, which is the sign that the
        // screen is ready.
        until(() -> activity.findViewById(R.id.cardsContainer).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** The host reports a data-layer failure (code 8); returns the no-watch questions shown, or null. */
    private View fail(ConfigActivity activity) {
        activity.onConnectionFailed(new ConnectionResult(8, null));
        idle(600);
        // The no-watch dialog is a framework fragment, unlike the colour picker, which is found
        // through the support manager.
        android.app.DialogFragment questions = (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("dialogNoWatch");
        // A fragment that exists but is not visible counts as absent.
        return questions == null || !questions.isVisible() ? null : questions.getView();
    }

    private void pickColor(ConfigActivity activity, int index) {
        row(activity, "BG_COLOR", R.id.colorlayout).performClick();
        idle();
        // Tapping the colour row opens the picker as a support DialogFragment tagged
        // "colorpicker".
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("colorpicker");
        ((ViewGroup) picker.getDialog().findViewById(R.id.color_picker_palette)).getChildAt(index).performClick();
        idle();
    }

    /**
     * The change made the count-th message: one key to the watch at the feature path, shown by the
     * preview (when given) and saved in CURRENT_DATA.
     */
    private void assertChanged(ConfigActivity activity, String key, int value, int count) {
        // Waits for exactly count messages, so an extra message sent by one change makes a later
        // count wrong.
        until(() -> DataLayer.outbox().size() == count);
        MessageEvent sent = DataLayer.outbox().get(count - 1);
        assertEquals(mPath, sent.getPath());
        DataMap map = DataMap.fromByteArray(sent.getData());
        // The message must carry this one key and nothing else.
        assertEquals(Collections.singleton(key), map.keySet());
        assertEquals(value, map.getInt(key));
        if (activity != null) {
            assertEquals(value, preview(activity, key));
        }
        // Saving runs apart from sending, so it is polled for as well.
        until(() -> savedInt(key) == value);
    }

    private int savedInt(String key) {
        Preset preset = new Preset();
        // With nothing saved, an empty string is loaded and every key reads as -1.
        preset.loadFromData("CURRENT_DATA", prefs.getString("CURRENT_DATA", ""));
        return preset.getDataMap().getInt(key, -1);
    }

    /** The value that the live preview's face got for the key. */
    private static int preview(Activity activity, String key) {
        try {
            ViewGroup container = (ViewGroup) activity.findViewById(R.id.previewContainer);
            // The preview view is taken to be the container's last child.
            View view = container.getChildAt(container.getChildCount() - 1);
            // The face is held in a private field, so it is read by reflection.
            Field face = WatchFacePreviewView.class.getDeclaredField("mPreview");
            face.setAccessible(true);
            return ((AbstractWatchFaceView) face.get(view)).getConfig().getInt(key, -1);
        } catch (ReflectiveOperationException e) {
            // A missing field or a denied access fails the test rather than returning a value.
            throw new AssertionError(e);
        }
    }

    private static View row(Activity activity, String key, int id) {
        // Looks inside the scroll view only, so a key's row has to be in there.
        return activity.findViewById(R.id.mainScrollView).findViewWithTag("layout_" + key).findViewById(id);
    }

    private static void until(BooleanSupplier condition) {
        // At most 500 rounds of 20 ms, about ten seconds of real time plus the same on the looper
        // clock.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle(20);
        }
        // Checked once more after the loop, so a timeout fails here.
        assertTrue(condition.getAsBoolean());
    }

    private static void idle() {
        // Runs only what is already due, without moving the looper clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background work run and the main looper run what falls due meanwhile. */
    private static void idle(long millis) {
        // The real sleep lets background threads progress; the looper is then advanced by the same
        // time so that delayed posts fall due.
        sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupted sleep fails the test.
            throw new AssertionError(e);
        }
    }
}
