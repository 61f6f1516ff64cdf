package fr.beldelin.wear.watch.frameworkmobile.activity.config;

import android.app.Activity;

import fr.beldelin.wear.watch.frameworkmobile.PhoneDataHost;
import fr.beldelin.wear.watch.frameworkmobile.R;
import fr.beldelin.wear.watch.frameworkmobile.activity.welcome.WelcomeSession;
import fr.beldelin.wear.watch.venom.mobile.ConfigActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The configuration screen's "update weather now" button fetches the weather at the phone's
 * location and puts it for the watch found on the data layer.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateWeatherNowTest extends PhoneDataHost {

    @Test
    public void updateWeatherNowPutsTheWeather() throws Exception {
        locate(48.8566, 2.3522);
        placeWidget();
        new WelcomeSession(app).setFirstTimeLaunch(false);
        final Activity activity = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.theButton) != null);
        activity.findViewById(R.id.theButton).performClick();
        waitForThreads(AbstractWatchFaceCompanionConfigActivity.UpdateWeatherThread.class);
        // Paris: "Mostly Cloudy" (28), 46 °F = 8 °C.
        assertWeather(28 * 1000 + 8 + 500, "Paris");
    }
}
