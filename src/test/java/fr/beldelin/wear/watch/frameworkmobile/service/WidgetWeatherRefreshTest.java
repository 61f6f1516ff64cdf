package fr.beldelin.wear.watch.frameworkmobile.service;

import android.content.Intent;

import fr.beldelin.wear.watch.frameworkmobile.PhoneDataHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The widget service refreshes the weather at the phone's location when the stored one is older
 * than two hours, and redraws the widget with it.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetWeatherRefreshTest extends PhoneDataHost {

    @Test
    public void oldWeatherIsRefreshed() throws Exception {
        locate(40.7128, -74.0060);
        placeWidget();
        prefs.edit().putLong("WEATHER_LAST_UPDATE", System.currentTimeMillis() - 3 * 3600 * 1000).apply();
        UpdateWidgetService service = Robolectric.buildService(UpdateWidgetService.class).create().get();
        service.onStartCommand(new Intent(app, UpdateWidgetService.class).setAction(UpdateWidgetService.getWidgetWakeupAction()), 0, 1);
        waitFor(() -> prefs.getInt("WEATHER_LAST_RESULT", 0) != 0);
        // New York: "Sunny" (32), 68 °F = 20 °C, for the widget only.
        assertWeather(32 * 1000 + 20 + 500, null);
    }
}
