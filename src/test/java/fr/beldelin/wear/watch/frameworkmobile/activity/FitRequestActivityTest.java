/*
 * Drives the Fit request screen through FitRequestActivity.askForConnection and then checks what
 * reaches the data layer. Before Fit is installed, the next button is hidden, connect is disabled,
 * and install opens Fit's store page. After a package with Fit's name is installed, each of three
 * widget types is walked in turn. For each one, a data point goes into the Fit history, the screen
 * is reopened for that widget and next is clicked. The test then waits until the matching endpoint
 * carries the rounded daily total.
 */
package fr.beldelin.wear.watch.frameworkmobile.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;

import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Value;

import fr.beldelin.wear.watch.frameworkmobile.PhoneDataHost;
import fr.beldelin.wear.watch.frameworkmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import static fr.beldelin.wear.watch.framework.BaseConfig.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Fit screen offers to install Fit when it is missing, and once connected puts today's steps,
 * calories or distance from the Fit history for the watch.
 */
@RunWith(RobolectricTestRunner.class)
public class FitRequestActivityTest extends PhoneDataHost {

    /**
     * Fit's package name serves both for the expected store link and for the package installed to
     * make Fit present.
     */
    private static final String FIT = "com.google.android.apps.fitness";

    @Test
    public void connectedFitPutsTheWidgetsValue() throws Exception {
        Activity activity = open(WIDGET_TYPE_RUNNER);
        assertEquals(View.GONE, activity.findViewById(R.id.btn_next).getVisibility());
        assertFalse(activity.findViewById(R.id.btn_connect).isEnabled());
        activity.findViewById(R.id.btn_install).performClick();
        assertEquals(Uri.parse("market://details?id=" + FIT), shadowOf(app).getNextStartedActivity().getData());

        PackageInfo fit = new PackageInfo();
        fit.packageName = FIT;
        shadowOf(app.getPackageManager()).installPackage(fit);
        // These arrays are indexed together: for the same i they hold the widget type, the Fit
        // data type and the watch endpoint.
        int[] ids = {WIDGET_TYPE_RUNNER, WIDGET_TYPE_CALORIES, WIDGET_TYPE_DISTANCE};
        DataType[] types = {DataType.TYPE_STEP_COUNT_DELTA, DataType.TYPE_CALORIES_EXPENDED, DataType.TYPE_DISTANCE_DELTA};
        String[] endpoints = {PATH_ENDPOINT_PHONE_STEPS, PATH_ENDPOINT_PHONE_CALORIES, PATH_ENDPOINT_PHONE_DISTANCE};
        // Steps are an int count, so index 0 is cast and set with setIntValues; calories and
        // distance go in as floats.
        float[] added = {1200, 85.6f, 2345.5f};
        for (int i = 0; i < ids.length; i++) {
            long now = System.currentTimeMillis();
            DataSet set = DataSet.create(new DataSource.Builder().setDataType(types[i]).setType(DataSource.TYPE_RAW).build());
            DataPoint point = set.createDataPoint().setTimeInterval(now - 60000, now, TimeUnit.MILLISECONDS);
            set.add(i == 0 ? point.setIntValues((int) added[i]) : point.setFloatValues(added[i]));
            // The total already in the history is read before the insert, and the new point is
            // added to it before rounding. With an empty history, 85.6 rounds to 86 and 2345.5 to
            // 2346.
            final int expected = Math.round(total(types[i]) + added[i]);
            Fitness.HistoryApi.insertData(null, set);

            activity = open(ids[i]);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_next).getVisibility());
            activity.findViewById(R.id.btn_next).performClick();
            final String endpoint = endpoints[i];
            // Polls the main looper until the endpoint exists and holds exactly the expected
            // value, and fails once waitFor's limit runs out.
            waitFor(() -> watchData(endpoint) != null && watchData(endpoint).getInt("value") == expected);
        }
    }

    /**
     * askForConnection starts the screen with an intent; that intent is taken back to build and
     * set up the activity, so the activity receives whatever extras the call put.
     */
    private Activity open(int widgetId) {
        FitRequestActivity.askForConnection(app, widgetId);
        return Robolectric.buildActivity(FitRequestActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /** Today's total in the Fit history so far. */
    private static float total(DataType type) {
        DataSet total = Fitness.HistoryApi.readDailyTotal(null, type).await().getTotal();
        // An empty daily total means nothing has been recorded yet, and it counts as 0.
        if (total.isEmpty()) {
            return 0;
        }
        Value value = total.getDataPoints().get(0).getValue(type.getFields().get(0));
        // Step counts are held as ints and the other types as floats, so the first field's value
        // is read in the matching form.
        return type == DataType.TYPE_STEP_COUNT_DELTA ? value.asInt() : value.asFloat();
    }
}
