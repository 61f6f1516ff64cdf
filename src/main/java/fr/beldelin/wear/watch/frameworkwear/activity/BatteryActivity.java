/*
 * Shows one battery reading, for the phone or the watch, picked by the int extra "screenType". The
 * string extra "screenDetail" holds the remaining percent, the initial percent and a start time in
 * milliseconds, separated by "__". onCreate does all the work in one pass. It finishes at once
 * when the type is none or the detail is empty or null; otherwise it sets the icon, the percent
 * text and a time-left estimate.
 */
package fr.beldelin.wear.watch.frameworkwear.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkwear.R;

public class BatteryActivity extends Activity {

    private static final String TAG = "BatteryActivity";

    public static final int BATTERY_SCREEN_NONE = 0;
    public static final int BATTERY_SCREEN_MOBILE = 1;
    public static final int BATTERY_SCREEN_WATCH = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int screenType = getIntent().getIntExtra("screenType", BATTERY_SCREEN_NONE);
        String screenDetail = getIntent().getStringExtra("screenDetail");
        Logger.d(TAG, "onCreate: screenType=" + screenType + " screenDetail=" + screenDetail);
        setContentView(R.layout.w_activity_battery);

        ImageView icon = (ImageView)findViewById(R.id.icon);
        TextView batteryText = (TextView)findViewById(R.id.batteryText);
        TextView batteryEstimated = (TextView)findViewById(R.id.batteryEstimated);

        // With no type or no detail there is nothing to show, so the activity finishes and the
        // widgets keep their layout defaults.
        if (screenType == BATTERY_SCREEN_NONE || "".equals(screenDetail) || screenDetail == null) {
            finishAfterTransition();
        } else {
            if (screenType == BATTERY_SCREEN_MOBILE) {
                icon.setImageResource(R.drawable.phone);
            } else if (screenType == BATTERY_SCREEN_WATCH) {
                icon.setImageResource(R.drawable.watch);
            }
            // Detail format: remaining__initial__timestamp
            String[] splitted = screenDetail.split("__");
            // -1 marks an unreadable remaining percent. It is shown as "--%" and also blocks the
            // estimate below.
            int batteryRemaining = -1;
            try {
                batteryRemaining = Integer.parseInt(splitted[0]);
            } catch (NumberFormatException e) {
                Logger.e(TAG, "onCreate: Not initialised", e);
            }
            if (batteryRemaining == -1) {
                batteryText.setText("--%");
            } else {
                batteryText.setText("" + batteryRemaining + "%");
            }

            long now = System.currentTimeMillis();
            // Percent used since the start time: for "40__80__t" this is 80 - 40 = 40. It is zero
            // or negative when the level has not dropped or has risen.
            int batteryUsed = Integer.parseInt(splitted[1]) - batteryRemaining;
            // No estimate without the remaining percent, or until more than 2 percent has been used.
            if (batteryRemaining == -1 || batteryUsed <= 2) {
                batteryEstimated.setText(getResources().getString(R.string.int_no_data_battery));
            } else {
                // Linear extrapolation: elapsed ms per percent used, times percent left. Example:
                // 4,000,000 ms elapsed for 40 used gives 100,000 ms per percent; times 40 left,
                // that is 4,000,000 ms, or 4000 s and 66 min, shown as "1h06". The leftover
                // seconds are dropped.
                float delay = (now - Long.parseLong(splitted[2]));
                float percentDuration = delay / (float)batteryUsed;
                int remaining = (int)(percentDuration * batteryRemaining);
                int seconds = remaining / 1000;
                int remSeconds = seconds % 60;
                int minutes = (seconds - remSeconds ) / 60;
                int remMinutes = minutes % 60;
                int hours = (minutes - remMinutes) / 60;
                batteryEstimated.setText(getResources().getString(R.string.int_data_battery) + hours + "h" +
                                         String.format("%02d", remMinutes));
            }
        }
    }
}
