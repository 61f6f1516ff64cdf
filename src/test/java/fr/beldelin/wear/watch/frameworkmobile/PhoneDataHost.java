package fr.beldelin.wear.watch.frameworkmobile;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataLayer;
import com.google.android.gms.wearable.DataMap;
import com.sun.net.httpserver.HttpServer;

import fr.beldelin.wear.watch.framework.BaseConfig;
import fr.beldelin.wear.watch.frameworkmobile.service.UpdateWidgetService;
import fr.beldelin.wear.watch.frameworkmobile.widget.WatchFaceWidget;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import servers.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the phone tests share: the stand-in server for the weather and the faces, an empty
 * data layer, system properties put back after each test, the phone's last known location, a
 * home-screen widget, and waits for the collectors' threads.
 */
public abstract class PhoneDataHost {

    protected Application app;
    protected SharedPreferences prefs;
    private HttpServer mServer;
    private final Map<String, String> mSavedProperties = new HashMap<>();

    @Before
    public void startHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        DataLayer.reset();
        mServer = StandInServer.start(0, new File("stubs/data"));
        setProperty("weather.host", "http://localhost:" + mServer.getAddress().getPort());
        setProperty("faces.host", "http://localhost:" + mServer.getAddress().getPort());
    }

    @After
    public void stopHost() {
        mServer.stop(0);
        for (Map.Entry<String, String> saved : mSavedProperties.entrySet()) {
            if (saved.getValue() == null) {
                System.clearProperty(saved.getKey());
            } else {
                System.setProperty(saved.getKey(), saved.getValue());
            }
        }
    }

    /** Sets the system property, or clears it when value is null, until the test ends. */
    protected void setProperty(String key, String value) {
        String old = value == null ? System.clearProperty(key) : System.setProperty(key, value);
        if (!mSavedProperties.containsKey(key)) {
            mSavedProperties.put(key, old);
        }
    }

    /** Gives the phone a last known location from GPS. */
    protected void locate(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    protected void placeWidget() {
        shadowOf(AppWidgetManager.getInstance(app)).createWidget(WatchFaceWidget.class, R.layout.widget);
    }

    /** What the phone put for the watch at the feature path + endpoint, or null. */
    protected static DataMap watchData(String endpoint) {
        DataItem item = DataLayer.getDataItem(AbstractMobileApplication.getInstance().getFeaturePath() + endpoint);
        return item == null ? null : DataMap.fromByteArray(item.getData());
    }

    /** Runs the main looper until the condition holds, for at most 20 s. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Waits until no thread of the class runs. */
    protected static void waitForThreads(final Class<?> threadClass) throws InterruptedException {
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(threadClass::isInstance));
    }

    /**
     * The weather is stored and the widget service told (the collector tells it just after storing,
     * so that is waited for); put is the detail expected for the watch, or null.
     */
    protected void assertWeather(int value, String put) throws InterruptedException {
        assertEquals(value, prefs.getInt("WEATHER_LAST_RESULT", 0));
        assertTrue(System.currentTimeMillis() - prefs.getLong("WEATHER_LAST_UPDATE", 0) < 60000);
        AtomicBoolean told = new AtomicBoolean();
        waitFor(() -> {
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                if (UpdateWidgetService.getWidgetUpdateWeatherAction().equals(intent.getAction())) {
                    told.set(true);
                }
            }
            return told.get();
        });
        if (put != null) {
            DataMap data = watchData(BaseConfig.PATH_ENDPOINT_PHONE_WEATHER);
            assertEquals(value, data.getInt("value"));
            assertEquals(put, data.get("detail"));
        }
    }
}
