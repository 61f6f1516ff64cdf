/*
 * Finds the phone's freshest last known location, fetches the weather there and packs it into one
 * int. It saves that int with a timestamp, starts the widget update service when a widget is
 * placed, and then hands the value and the place to putData unless the sequence was built for
 * widgets only. All of it runs in collect(), in that order. A missing location or missing weather
 * ends the run early, with nothing stored, refreshed or sent, so the last saved result stays.
 */
package fr.beldelin.wear.watch.frameworkmobile.data;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import fr.beldelin.wear.watch.framework.BaseConfig;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkmobile.service.UpdateWidgetService;
import fr.beldelin.wear.watch.frameworkmobile.weather.yahoo.YahooWeather;
import fr.beldelin.wear.watch.frameworkmobile.weather.yahoo.YahooWeatherData;
import fr.beldelin.wear.watch.frameworkmobile.widget.WatchFaceWidget;

import java.util.Locale;

/**
 * The weather at the phone's last known location: value is condition * 1000 + (temperature in
 * Celsius + 500), detail the place's city. It is also stored in the default preferences as
 * WEATHER_LAST_RESULT with WEATHER_LAST_UPDATE (ms), and the home-screen widgets are told.
 */
public class WeatherSequence extends AbstractDataSequence {

    private static final String TAG = "WeatherSequence";

    private final boolean mOnlyWidget;

    public WeatherSequence(Context context) {
        this(context, false);
    }

    /**
     * @param onlyWidget true to refresh the stored weather and the widgets only, without putting it
     *                   for the watch (no watch known)
     */
    public WeatherSequence(Context context, boolean onlyWidget) {
        super(context);
        mOnlyWidget = onlyWidget;
    }

    @Override
    protected void collect() {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        // Only enabled providers are asked. Among their last fixes the one with the latest time
        // wins; on equal times the fix seen first is kept.
        for (String provider : locationManager.getProviders(true)) {
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null && (location == null || last.getTime() > location.getTime())) {
                location = last;
            }
        }
        if (location == null) {
            Logger.d(TAG, "collect: no location yet");
            return;
        }

        // Locale.US keeps a dot as the decimal separator whatever the phone's language, e.g.
        // 48.8566 and never 48,8566.
        YahooWeatherData weather = YahooWeather.getWeatherDataForLocation(String.format(Locale.US, "%.4f", location.getLatitude()),
                String.format(Locale.US, "%.4f", location.getLongitude()));
        if (weather == null) {
            Logger.d(TAG, "collect: no weather");
            return;
        }
        // E.g. condition 32 at -5 °C gives 32000 - 5 + 500 = 32495. The +500 keeps the temperature
        // part non-negative, so value / 1000 and value % 1000 - 500 give both back while the
        // temperature stays within -500..499.
        int value = weather.conditionCode * 1000 + weather.temperatureCelsius + 500;
        Logger.d(TAG, "collect: weather " + value + " at " + weather.place);

        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putInt("WEATHER_LAST_RESULT", value)
                .putLong("WEATHER_LAST_UPDATE", System.currentTimeMillis())
                .apply();

        // The service is started only when at least one widget is placed.
        if (WatchFaceWidget.isAnyWidgetActive(mContext)) {
            Intent serviceIntent = new Intent(mContext, UpdateWidgetService.class);
            serviceIntent.setAction(UpdateWidgetService.getWidgetUpdateWeatherAction());
            mContext.startService(serviceIntent);
        }

        // With onlyWidget true the result stops at the preferences and the widgets.
        if (!mOnlyWidget) {
            putData(BaseConfig.PATH_ENDPOINT_PHONE_WEATHER, value, weather.place);
        }
    }
}
