/*
 * Renders the watch face through WatchFaceHost on a 454-pixel square and checks its pixels, the
 * activities that taps start and the messages sent on the data layer. setUp fixes the battery at
 * 50 of 100, the time zone and the clock before it builds the host, so the face's first config
 * fetch and first frame see them. Helpers write config as the settings screens do and put phone
 * data items under the face's path. They also count or crop pixels in rectangles given as
 * fractions of the side, tap at fractional points and let time pass in ambient mode.
 */
package fr.beldelin.wear.watch.venom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataLayer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;

import fr.beldelin.wear.watch.frameworkwear.activity.BatteryActivity;
import fr.beldelin.wear.watch.frameworkwear.activity.ComplicationRequestActivity;
import fr.beldelin.wear.watch.frameworkwear.activity.EmailsActivity;
import fr.beldelin.wear.watch.frameworkwear.activity.InteractiveActivity;
import fr.beldelin.wear.watch.frameworkwear.activity.LiquidActivity;
import fr.beldelin.wear.watch.frameworkwear.activity.RequestPermissionOnPhoneActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.SettingsCustomShortcutActivity;
import fr.beldelin.wear.watch.frameworkwear.utils.WatchFaceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.TimeZone;

/**
 * NATIVE graphics mode makes Canvas draw real pixels into the bitmap, which the getPixel and
 * sameAs checks need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchFaceServiceTest {

    private static final String PATH = "/watch_face_config/themavenom";
    private static final int SIZE = 454;
    /**
     * TEAL is the background found at pixel (45, 204) before any config is written. AMBER fills
     * the left and right widget areas in the interactive frame and is absent from the ambient one.
     */
    private static final int TEAL = 0xFF00897B;
    private static final int AMBER = 0xFFFFB300;

    private Application mApp;
    private WatchFaceHost mHost;

    @Before
    public void setUp() {
        DataLayer.reset();
        mApp = RuntimeEnvironment.getApplication();
        // The battery broadcast is sticky, so a later registration for ACTION_BATTERY_CHANGED
        // receives level 50 of 100. The battery tap test expects its detail to begin with these
        // values.
        mApp.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // 15:20 UTC, so that the twelve-hour mode shows.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // The clock is set before the host is built, so the first frame already shows this time.
        SystemClock.setCurrentTimeMillis(1704208800000L);
        mHost = new WatchFaceHost(SIZE);
    }

    /**
     * @return how many pixels of the colour lie in the rectangle, given in fractions of the side
     */
    private static int count(Bitmap bitmap, int color, float left, float top, float right, float bottom) {
        int count = 0;
        // The start is truncated and the end is exclusive. For example, 0.1 to 0.9 gives x from
        // (int) 45.4 = 45 up to and including 408, because the loop runs while x < 408.6.
        for (int x = (int) (left * SIZE); x < right * SIZE; x++) {
            for (int y = (int) (top * SIZE); y < bottom * SIZE; y++) {
                count += bitmap.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return count;
    }

    /**
     * Writes config keys as the watch's settings screens do.
     */
    private void writeConfig(String key, int value, Object... moreKeysAndValues) {
        DataMap keys = new DataMap();
        keys.putInt(key, value);
        for (int i = 0; i < moreKeysAndValues.length; i += 2) {
            keys.putInt((String) moreKeysAndValues[i], (Integer) moreKeysAndValues[i + 1]);
        }
        // A new client is built on each call, and the idle below lets the face pick up the changed
        // DataItem before the next frame.
        WatchFaceUtil.overwriteKeysInConfigDataMap(new GoogleApiClient.Builder(mApp).addApi(Wearable.API).build(), PATH, keys);
        WatchFaceHost.idle();
    }

    /**
     * Puts a widget's data as the phone does.
     */
    private void putPhoneData(String endpoint, int value, String detail) {
        DataMap data = new DataMap();
        data.putInt("value", value);
        data.putString("detail", detail);
        // The item is written from a node other than the local one, which is how items from the
        // phone arrive, under PATH followed by the endpoint.
        DataLayer.putDataItem("peer", PATH + endpoint, data.toByteArray());
        WatchFaceHost.idle();
    }

    /**
     * @return the part of the frame in the rectangle, given in fractions of the side
     */
    private static Bitmap crop(Bitmap bitmap, float left, float top, float right, float bottom) {
        // Offsets and sizes are truncated. The left widget area 0.21 to 0.37 gives x = 95 and
        // width (int) 72.64 = 72.
        return Bitmap.createBitmap(bitmap, (int) (left * SIZE), (int) (top * SIZE), (int) ((right - left) * SIZE), (int) ((bottom - top) * SIZE));
    }

    /**
     * Lets the minutes pass with the face in ambient mode, where it redraws on time ticks only.
     */
    private void elapse(int minutes) {
        // Ambient mode is set first so that only time ticks redraw, and idleFor moves the clock
        // forward while running every task that falls due in that span.
        mHost.engine.setAmbientMode(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
    }

    private Intent tap(float x, float y) {
        mHost.tap(x * SIZE, y * SIZE);
        // getNextStartedActivity consumes the intent it returns, so each tap yields only the
        // activity that tap started, or null if it started none.
        return shadowOf(mApp).getNextStartedActivity();
    }

    @Test
    public void drawsTimeDateBatteryWidgetsShortcutsAndTheAmbientForm() {
        Bitmap face = mHost.frame(false);
        // More than 3000 white pixels in the middle band means the time digits were drawn. The
        // thin band above them must hold over 100 white pixels here and none in ambient mode.
        assertTrue(count(face, Color.WHITE, 0.1f, 0.35f, 0.9f, 0.56f) > 3000);
        assertTrue(count(face, Color.WHITE, 0.3f, 0.24f, 0.7f, 0.29f) > 100);
        // The watch battery's arc and level, and the phone battery and weather slots.
        assertTrue(count(face, Color.WHITE, 0.44f, 0.81f, 0.56f, 0.93f) > 40);
        assertTrue(count(face, AMBER, 0.21f, 0.61f, 0.37f, 0.77f) > 1000);
        assertTrue(count(face, AMBER, 0.63f, 0.61f, 0.79f, 0.77f) > 1000);
        for (float[] corner : new float[][]{{0.27f, 0.16f}, {0.73f, 0.16f}, {0.27f, 0.84f}, {0.73f, 0.84f}}) {
            // Each box lies just above a corner point. Fewer than 100 teal pixels there means the
            // shortcut drawn at that corner covers most of the background.
            assertTrue(count(face, TEAL, corner[0] - 0.02f, corner[1] - 0.04f, corner[0] + 0.02f, corner[1]) < 100);
        }

        Bitmap ambient = mHost.frame(true);
        assertTrue(count(ambient, Color.WHITE, 0.1f, 0.35f, 0.9f, 0.56f) > 3000);
        assertEquals(0, count(ambient, Color.WHITE, 0.3f, 0.24f, 0.7f, 0.29f));
        assertEquals(0, count(ambient, AMBER, 0, 0, 1, 1));
        // In ambient mode the frame is mostly black: more than 0.8 × 454 × 454 ≈ 164,893 pixels.
        assertTrue(count(ambient, Color.BLACK, 0, 0, 1, 1) > SIZE * SIZE * 0.8);
    }

    @Test
    public void configChangesReachThePainter() {
        Bitmap before = mHost.frame(false);
        // One overwrite changes three keys at once: the background colour, the left widget (7,
        // whose area shows no amber afterwards) and the twelve-hour mode.
        writeConfig("BG_COLOR", Color.BLUE, "WIDGET_LEFT", 7, "TWELVE_MODE", 1);
        Bitmap after = mHost.frame(false);

        assertEquals(TEAL, before.getPixel(45, 204));
        assertEquals(Color.BLUE, after.getPixel(45, 204));
        assertTrue(count(before, AMBER, 0.21f, 0.61f, 0.37f, 0.77f) > 1000);
        assertEquals(0, count(after, AMBER, 0.21f, 0.61f, 0.37f, 0.77f));
        // "15" becomes "3", and the minutes stay.
        assertTrue(count(after, Color.WHITE, 0.05f, 0.35f, 0.47f, 0.56f) < count(before, Color.WHITE, 0.05f, 0.35f, 0.47f, 0.56f) - 500);
        assertEquals(count(before, Color.WHITE, 0.53f, 0.35f, 0.95f, 0.56f), count(after, Color.WHITE, 0.53f, 0.35f, 0.95f, 0.56f));
    }

    @Test
    public void tapOnAWidgetOpensItsScreen() {
        // The three slots get the widgets whose taps are checked below. Their data arrives first,
        // as two phone items and a local liquid broadcast with value 3.
        writeConfig("WIDGET_LEFT", 3, "WIDGET_CENTER", 4, "WIDGET_RIGHT", 12);
        putPhoneData("/phoneunreadsms", 1, "1__Ann__1704200000000__Hello");
        putPhoneData("/phonegmail", 2, "2__news");
        Intent liquid = new Intent(LiquidActivity.LIQUID_CHANGE_INTENT_KEY)
                .putExtra(LiquidActivity.LIQUID_CHANGE_DATA_KEY, LiquidActivity.COFFEE_DATA)
                .putExtra(LiquidActivity.LIQUID_CHANGE_VALUE_KEY, 3);
        LocalBroadcastManager.getInstance(mApp).sendBroadcast(liquid);
        WatchFaceHost.idle();

        // Points are fractions of the side. (0.29, 0.69) becomes (131.66, 313.26), which
        // WatchFaceHost.tap truncates to (131, 313).
        Intent sms = tap(0.29f, 0.69f);
        assertEquals(InteractiveActivity.class.getName(), sms.getComponent().getClassName());
        assertEquals(0, sms.getIntExtra("screenType", -1));
        assertEquals("1__Ann__1704200000000__Hello", sms.getStringExtra("screenDetail"));
        Intent emails = tap(0.5f, 0.69f);
        assertEquals(EmailsActivity.class.getName(), emails.getComponent().getClassName());
        assertEquals("2__news", emails.getStringExtra("screenDetail"));
        Intent coffee = tap(0.71f, 0.69f);
        assertEquals(LiquidActivity.class.getName(), coffee.getComponent().getClassName());
        assertEquals(3, coffee.getIntExtra(LiquidActivity.LIQUID_CHANGE_VALUE_KEY, -1));
        Intent battery = tap(0.5f, 0.87f);
        assertEquals(BatteryActivity.class.getName(), battery.getComponent().getClassName());
        // The battery screen's detail comes from the sticky broadcast sent in setUp.
        assertTrue(battery.getStringExtra("screenDetail").startsWith("50__50__"));
    }

    @Test
    public void tapOnASlotWithoutDataOrProviderAsksForThem() {
        // Widget 0 in the left slot has no phone data and widget 8 in the centre slot has no
        // provider. Tapping each must ask for what is missing.
        writeConfig("WIDGET_LEFT", 0, "WIDGET_CENTER", 8);

        Intent permission = tap(0.29f, 0.69f);
        assertEquals(RequestPermissionOnPhoneActivity.class.getName(), permission.getComponent().getClassName());
        assertEquals(0, permission.getIntExtra(RequestPermissionOnPhoneActivity.EXTRA_WIDGET_ID, -1));
        Intent provider = tap(0.5f, 0.69f);
        assertEquals(ComplicationRequestActivity.class.getName(), provider.getComponent().getClassName());
        // The centre slot is complication id 1 in the intent sent to the provider chooser.
        assertEquals(1, provider.getIntExtra("COMPLICATION_ID", -1));
    }

    @Test
    public void tapOnAShortcutStartsItsAppOrTheChooser() {
        ComponentName stopwatch = new ComponentName("com.google.android.deskclock", "com.google.android.deskclock.StopwatchActivity");
        shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(stopwatch);
        // The bottom-right corner opens the stopwatch activity once the package manager knows it.
        assertEquals(stopwatch, tap(0.73f, 0.84f).getComponent());

        // Shortcut value 10 with no app picked makes the top-left tap open the custom shortcut
        // picker, with the config key passed as an extra.
        writeConfig("SHORTCUT_TLEFT", 10);
        Intent chooser = tap(0.27f, 0.16f);
        assertEquals(SettingsCustomShortcutActivity.class.getName(), chooser.getComponent().getClassName());
        assertEquals("SHORTCUT_TLEFT", chooser.getStringExtra("key"));
    }

    @Test
    public void aHeartRateWidgetShowsTheSensorReadingOncePerChosenPeriod() {
        SensorManager sensors = (SensorManager) mApp.getSystemService(Context.SENSOR_SERVICE);
        Sensor heart = ShadowSensor.newInstance(Sensor.TYPE_HEART_RATE);
        shadowOf(sensors).addSensor(heart);
        // The sensor is registered with the shadow manager before the config names the heart
        // widget, so the face can find it when it starts listening.
        writeConfig("WIDGET_LEFT", 6, "HEART_REFRESH", 1);
        Bitmap none = crop(mHost.frame(false), 0.21f, 0.61f, 0.37f, 0.77f);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(heart, new float[]{72}).build());
        Bitmap first = crop(mHost.frame(false), 0.21f, 0.61f, 0.37f, 0.77f);
        assertFalse(first.sameAs(none));
        // After one reading no listener is left, so the sensor is read once per period and not
        // continuously.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());

        // HEART_REFRESH 1 is 30 minutes.
        elapse(29);
        // At 29 minutes no listener has been registered again. One more minute completes the
        // period, so the reading of 80 below reaches a listener and changes the slot once more.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        elapse(1);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(heart, new float[]{80}).build());
        Bitmap second = crop(mHost.frame(false), 0.21f, 0.61f, 0.37f, 0.77f);
        assertFalse(second.sameAs(first) || second.sameAs(none));
    }

    @Test
    public void aWeatherWidgetAsksThePhoneOncePerChosenPeriodAndShowsItsAnswer() {
        // The right slot shows the weather: asked for at start, and at once for a new period.
        writeConfig("WEATHER_REFRESH", 1);
        // Two requests so far: one sent at start and one sent at once when the new period was
        // written.
        assertEquals(2, weatherRequests());
        // WEATHER_REFRESH 1 is an hour.
        elapse(59);
        assertEquals(2, weatherRequests());
        elapse(1);
        // The third request comes exactly when the hour is complete, not a minute earlier.
        assertEquals(3, weatherRequests());

        Bitmap none = crop(mHost.frame(false), 0.63f, 0.61f, 0.79f, 0.77f);
        putPhoneData("/phoneweather", 32 * 1000 + 20 + 500, "New York");
        // The phone's answer arrives as a data item on the weather path, and the right widget area
        // must look different from the frame drawn before it.
        assertFalse(crop(mHost.frame(false), 0.63f, 0.61f, 0.79f, 0.77f).sameAs(none));
    }

    private int weatherRequests() {
        int count = 0;
        for (MessageEvent message : DataLayer.outbox()) {
            // Only messages on the weather path count; the face may send others on the same data
            // layer.
            count += (PATH + "/phoneweather").equals(message.getPath()) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void aCustomShortcutShowsTheNameOfTheAppPicked() {
        ActivityInfo notes = new ActivityInfo();
        notes.packageName = "com.example.notes";
        notes.name = "com.example.notes.Main";
        notes.nonLocalizedLabel = "Notes";
        shadowOf(mApp.getPackageManager()).addOrUpdateActivity(notes);
        writeConfig("SHORTCUT_TLEFT", 10);
        Bitmap custom = crop(mHost.frame(false), 0.17f, 0.06f, 0.37f, 0.26f);

        Intent chooser = tap(0.27f, 0.16f);
        // itemSelected acts as the user's pick in the picker that the tap opened. The idle lets
        // the resulting config write reach the face before the top-left corner is drawn again.
        Robolectric.buildActivity(SettingsCustomShortcutActivity.class, chooser).setup().get().itemSelected("com.example.notes", "com.example.notes.Main");
        WatchFaceHost.idle();
        assertFalse(crop(mHost.frame(false), 0.17f, 0.06f, 0.37f, 0.26f).sameAs(custom));
    }
}
