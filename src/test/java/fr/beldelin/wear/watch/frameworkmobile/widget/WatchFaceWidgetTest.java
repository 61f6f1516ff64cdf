package fr.beldelin.wear.watch.frameworkmobile.widget;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import fr.beldelin.wear.watch.frameworkmobile.R;
import fr.beldelin.wear.watch.frameworkmobile.service.UpdateWidgetService;
import fr.beldelin.wear.watch.venom.mobile.ConfigActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home-screen widget as the launcher places, resizes and removes it; the host runs the update
 * service for the commands the widget starts. At xhdpi a size in dp gives twice as many pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xhdpi")
public class WatchFaceWidgetTest {

    private static final int RED = 0xFFE53935;

    private final Application mApp = RuntimeEnvironment.getApplication();
    private UpdateWidgetService mService;
    private int mStartId;

    @Test
    public void widgetDrawsTheFaceAndFollowsItsHost() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putString("CURRENT_DATA", "BG_COLOR=i|" + RED + ";WIDGET_LEFT=i|0;WIDGET_CENTER=i|1;WIDGET_RIGHT=i|7;")
                .putInt("WEATHER_LAST_RESULT", 800521).putFloat("WATCH_BATTERY", 0.5f)
                .putLong("WEATHER_LAST_UPDATE", System.currentTimeMillis()).commit();
        battery(76);
        AppWidgetManager manager = AppWidgetManager.getInstance(mApp);
        ShadowAppWidgetManager host = shadowOf(manager);

        // Placed: enabled, then updated before the launcher knows its size (0: nothing drawn); the
        // size of 200 dp comes with the options.
        int first = host.createWidget(WatchFaceWidget.class, R.layout.widget);
        runService();
        assertNotNull(mService);
        ImageView clock = (ImageView) host.getViewFor(first).findViewById(R.id.clock);
        options(manager, first, 200);
        Bitmap face = face(clock, 400);
        assertEquals(RED, face.getPixel(200, 60));
        assertEquals(0, face.getPixel(0, 0));
        // Centre slot: phone battery 76 %, its arc passes the bottom; watch battery 50 %: right
        // half only.
        assertTrue(arc(face, 200, 276, 34, 180));
        assertTrue(arc(face, 200, 348, 24, 90));
        assertFalse(arc(face, 200, 348, 24, 270));

        // The minute tick shows the new weather in the left slot while the screen is on only.
        int[] weather = slot(face);
        weather(-12);
        tick();
        int[] ticked = slot(face);
        assertFalse(Arrays.equals(weather, ticked));
        PowerManager power = (PowerManager) mApp.getSystemService(Context.POWER_SERVICE);
        shadowOf(power).setIsInteractive(false);
        weather(30);
        tick();
        // Unchanged with the screen off.
        assertArrayEquals(ticked, slot(face));
        shadowOf(power).setIsInteractive(true);

        // A second widget, its size 0 refused: the face stays and a battery change redraws it.
        int second = host.createWidget(WatchFaceWidget.class, R.layout.widget);
        runService();
        // Time for a drawing thread, were one started for the size 0.
        Thread.sleep(300);
        battery(40);
        assertFalse(arc(face(clock, 400), 200, 276, 34, 180));
        // Resized to 150 dp, the face follows; the host's next update draws at the first widget's
        // 200 dp again, resizing the existing face.
        options(manager, second, 150);
        face(clock, 300);
        host.getAppWidgetProviderFor(first).onUpdate(mApp, manager, new int[]{first, second});
        runService();
        assertEquals(RED, face(clock, 400).getPixel(200, 60));

        clock.performClick();
        assertEquals(ConfigActivity.class.getName(), shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());

        // Both removed: the host tells the provider the last one is gone; the service stops and
        // the tick receiver is unregistered.
        ReflectionHelpers.<Map<?, ?>>getField(host, "widgetInfos").clear();
        new WatchFaceWidget().onReceive(mApp, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertEquals(UpdateWidgetService.class.getName(), shadowOf(mApp).getNextStoppedService().getComponent().getClassName());
        assertFalse(shadowOf(mApp).hasReceiverForIntent(new Intent(WatchFaceWidget.getWidgetClockTickAction())));
    }

    private void runService() {
        Intent command;
        while ((command = shadowOf(mApp).getNextStartedService()) != null) {
            if (mService == null) {
                mService = Robolectric.buildService(UpdateWidgetService.class, command).create().get();
            }
            mService.onStartCommand(command, 0, ++mStartId);
        }
    }

    private void options(AppWidgetManager manager, int id, int dp) {
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, dp);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, dp);
        manager.updateAppWidgetOptions(id, options);
        runService();
    }

    /** The face the widget shows once it is the given width; the service draws on its own thread. */
    private static Bitmap face(ImageView clock, int width) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Drawable drawable = clock.getDrawable();
            if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getWidth() == width) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no face " + width + " wide");
    }

    /** True if the white arc of the slot centred there covers the ring at that angle from the top. */
    private static boolean arc(Bitmap face, int x, int y, int radius, int degrees) {
        double a = Math.toRadians(degrees);
        int max = 0;
        for (float r = 0.85f; r <= 1f; r += 0.02f) {
            int c = face.getPixel((int) (x + r * radius * Math.sin(a)), (int) (y - r * radius * Math.cos(a)));
            max = Math.max(max, c & 0xff);
        }
        return max > 128;
    }

    /** The left slot's text (weather) pixels. */
    private static int[] slot(Bitmap face) {
        int[] pixels = new int[60 * 20];
        face.getPixels(pixels, 0, 60, 86, 286, 60, 20);
        return pixels;
    }

    private void weather(int celsius) {
        PreferenceManager.getDefaultSharedPreferences(mApp).edit().putInt("WEATHER_LAST_RESULT", 800000 + celsius + 500).commit();
    }

    private void tick() {
        mApp.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void battery(int level) {
        mApp.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
