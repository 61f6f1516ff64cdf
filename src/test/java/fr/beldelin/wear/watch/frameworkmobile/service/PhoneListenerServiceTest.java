/*
 * Drives the phone's listener service through the stubbed data layer. Messages from the node
 * "peer" go to the feature path plus an endpoint, and each result is read from what the
 * application started, from the shared preferences, or from what the service put for the watch.
 * The application, preferences, location, widget and wait helpers come from PhoneDataHost and are
 * shared by both tests. The service is created before any message, and the location permission is
 * granted between two identical requests so that the same message is tried with and without it.
 */
package fr.beldelin.wear.watch.frameworkmobile.service;

import android.Manifest;
import android.content.Intent;

import com.google.android.gms.wearable.DataLayer;
import com.google.android.gms.wearable.DataMap;

import fr.beldelin.wear.watch.frameworkmobile.AbstractMobileApplication;
import fr.beldelin.wear.watch.frameworkmobile.PhoneDataHost;
import fr.beldelin.wear.watch.frameworkmobile.activity.FitRequestActivity;
import fr.beldelin.wear.watch.frameworkmobile.activity.PermissionRequestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static fr.beldelin.wear.watch.framework.BaseConfig.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The watch's permission message opens the phone screen for the widget, its weather request is
 * answered, and the battery the watch puts is kept for the home-screen widget.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneListenerServiceTest extends PhoneDataHost {

    @Test
    public void watchOpensTheScreenAndPutsItsBattery() throws Exception {
        // Created first, so a listener exists before the data layer delivers the first message.
        Robolectric.buildService(PhoneListenerService.class).create();
        // Without the location permission, the weather widget's request opens the permission
        // screen.
        assertEquals(PermissionRequestActivity.class.getName(), ask(WIDGET_TYPE_WEATHER).getComponent().getClassName());
        // The calories widget opens the Fit screen instead, whatever the location permission is.
        Intent fit = ask(WIDGET_TYPE_CALORIES);
        assertEquals(FitRequestActivity.class.getName(), fit.getComponent().getClassName());
        // The default of -1 fails the check if the widget id extra never reached the started
        // screen.
        assertEquals(WIDGET_TYPE_CALORIES, fit.getIntExtra(PermissionRequestActivity.EXTRA_WIDGET_ID, -1));
        // Once granted, nothing is left to ask.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With the permission granted, no screen starts, so the next started activity is null.
        assertNull(ask(WIDGET_TYPE_WEATHER));

        // The watch sends its level as a whole percent under "value"; the phone keeps it as a
        // fraction, so 42 becomes 0.42.
        DataMap battery = new DataMap();
        battery.putInt("value", 42);
        DataLayer.putDataItem("peer", AbstractMobileApplication.getInstance().getFeaturePath() + PATH_ENDPOINT_WATCH_BATTERY, battery.toByteArray());
        // The write may happen later, so this polls. The -1 default can never equal 0.42, so the
        // wait only ends once the value is stored.
        waitFor(() -> prefs.getFloat("WATCH_BATTERY", -1) == 0.42f);
    }

    @Test
    public void watchWeatherRequestIsAnsweredOnceTheLocationIsGranted() throws Exception {
        // A location and a placed widget come first, so the only missing condition for an answer
        // is the permission.
        Robolectric.buildService(PhoneListenerService.class).create();
        locate(40.7128, -74.0060);
        placeWidget();
        String path = AbstractMobileApplication.getInstance().getFeaturePath() + PATH_ENDPOINT_PHONE_WEATHER;
        // The weather request carries no payload; the empty array is its whole body.
        DataLayer.receiveMessage("peer", path, new byte[0]);
        assertEquals(PermissionRequestActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Denied: nothing is put at the weather endpoint for the watch.
        assertNull(watchData(PATH_ENDPOINT_PHONE_WEATHER));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The same empty request again, now with the location granted.
        DataLayer.receiveMessage("peer", path, new byte[0]);
        // New York: "Sunny" (32), 68 °F = 20 °C, put where the watch's weather widget reads it.
        assertWeather(32 * 1000 + 20 + 500, "New York");
    }

    /** The watch asks for the widget's data; returns the screen opened, or null. */
    private Intent ask(int widgetId) {
        // The request names the widget under the same key the phone screens read it from.
        DataMap request = new DataMap();
        request.putInt(PermissionRequestActivity.EXTRA_WIDGET_ID, widgetId);
        DataLayer.receiveMessage("peer", AbstractMobileApplication.getInstance().getFeaturePath() + PATH_ENDPOINT_PERMISSION, request.toByteArray());
        // Returns null when the message started nothing.
        return shadowOf(app).getNextStartedActivity();
    }
}
