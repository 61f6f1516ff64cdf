/*
 * Decides what a tap on a wear widget area does, based on the widget type. Some types open a
 * system or store app through executeShortcut with package and class pairs. Others start this
 * module's own detail activities, which get the widget's current data from mBridge as intent
 * extras. Battery widgets ignore the tap when the config hides that battery, and types not listed
 * here also ignore it.
 */
package fr.beldelin.wear.watch.frameworkwear.interactivearea;

import android.content.Context;
import android.content.Intent;

import fr.beldelin.wear.watch.framework.BaseConfig;
import fr.beldelin.wear.watch.framework.PathGiver;
import fr.beldelin.wear.watch.framework.interactivearea.IInteractiveAreaUser;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveAreaWidget;
import fr.beldelin.wear.watch.frameworkwear.activity.BatteryActivity;
import fr.beldelin.wear.watch.frameworkwear.activity.EmailsActivity;
import fr.beldelin.wear.watch.frameworkwear.activity.InteractiveActivity;
import fr.beldelin.wear.watch.frameworkwear.activity.LiquidActivity;

public class InteractiveAreaWidgetWear extends InteractiveAreaWidget {

    /**
     * Constructor, which just calls super.
     */
    public InteractiveAreaWidgetWear(Context context, IInteractiveAreaUser interactiveAreaUser, String areaName, int type, PathGiver pathGiver) {
        super(context, interactiveAreaUser, areaName, type, pathGiver);
    }

    /**
     * Executing action for known widgets.
     */
    @Override
    public void executeInteractivity() {
        switch (mType) {
            case BaseConfig.WIDGET_TYPE_WEATHER:
                // Weather passes three package and class pairs to executeShortcut.
                executeShortcut("com.google.android.wearable.app",
                        "com.google.android.clockwork.home.weather.WeatherActivity",
                        "com.google.android.googlequicksearchbox",
                        "com.google.android.apps.gsa.binaries.clockwork.weather.WeatherActivity2",
                        "com.google.android.wearable.app",
                        "com.google.android.clockwork.home.search.apps.weather.WeatherActivity");
                break;
            case BaseConfig.WIDGET_TYPE_MOBILE:
                // A hidden battery widget ignores the tap entirely.
                if(!mConfig.getHideBattM()){
                    startBatteryActivity(BatteryActivity.BATTERY_SCREEN_MOBILE);
                }
                break;
            case BaseConfig.WIDGET_TYPE_RUNNER:
            case BaseConfig.WIDGET_TYPE_HEART:
            case BaseConfig.WIDGET_TYPE_CALORIES:
            // All four fitness widget types open the same fitness app pair.
            case BaseConfig.WIDGET_TYPE_DISTANCE: // fitness
                executeShortcut("com.google.android.apps.fitness",
                        "com.google.android.wearable.fitness.summary.SummaryActivity",
                        "com.google.android.apps.fitness",
                        "com.google.android.wearable.fitness.passive.ui.PassiveActivity");
                break;
            case BaseConfig.WIDGET_TYPE_UNREAD_SMS:
                // SMS and missed calls share InteractiveActivity and differ only in the screen
                // type extra.
                startInteractiveActivity(InteractiveActivity.INTERACTIVE_SCREEN_SMS);
                break;
            case BaseConfig.WIDGET_TYPE_GMAIL:
                startEmailActivity();
                break;
            case BaseConfig.WIDGET_TYPE_MISSED_CALLS:
                startInteractiveActivity(InteractiveActivity.INTERACTIVE_SCREEN_CALLS);
                break;
            case BaseConfig.WIDGET_TYPE_WEEK_OF_YEAR: // agenda
                executeShortcut("com.google.android.wearable.app",
                        "com.google.android.clockwork.home.calendar.AgendaActivity");
                break;
            case BaseConfig.WIDGET_TYPE_COFFEE:
                startLiquidActivity(LiquidActivity.COFFEE_DATA);
                break;
            case BaseConfig.WIDGET_TYPE_WATER:
                startLiquidActivity(LiquidActivity.WATER_DATA);
                break;
            case BaseConfig.WIDGET_TYPE_WATCH:
                if(!mConfig.getHideBattW()){
                    startBatteryActivity(BatteryActivity.BATTERY_SCREEN_WATCH);
                }
                break;
        }
    }

    /**
     * Opens LiquidActivity for one drink counter. dataKey names the counter, and the widget's
     * current value is read from mBridge and sent as an int.
     */
    private void startLiquidActivity(String dataKey) {
        Intent myIntent = new Intent(mContext, LiquidActivity.class);
        myIntent.putExtra(LiquidActivity.LIQUID_CHANGE_DATA_KEY, dataKey);
        myIntent.putExtra(LiquidActivity.LIQUID_CHANGE_VALUE_KEY, mBridge.get().intValue());
        // FLAG_ACTIVITY_NEW_TASK is needed because mContext is not necessarily an activity. Each
        // starter below sets the same flag.
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(myIntent);
    }

    /**
     * Start InteractiveActivity with the given screen type
     *
     * @param screenType the type of screen to create
     */
    private void startInteractiveActivity(int screenType) {
        Intent myIntent = new Intent(mContext, InteractiveActivity.class);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myIntent.putExtra("screenType", screenType);
        // The widget's data is sent in its toString form under "screenDetail", the same extra that
        // the email and battery starters use.
        myIntent.putExtra("screenDetail", mBridge.getData().toString());
        mContext.startActivity(myIntent);
    }

    /**
     * Start EmailsActivity for details on email
     */
    private void startEmailActivity() {
        // Unlike the other starters, this one sends no screen type, only the data string.
        Intent myIntent = new Intent(mContext, EmailsActivity.class);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myIntent.putExtra("screenDetail", mBridge.getData().toString());
        mContext.startActivity(myIntent);
    }

    /**
     * Start BatteryActivity for details on battery
     */
    private void startBatteryActivity(int placement) {
        Intent myIntent = new Intent(mContext, BatteryActivity.class);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // BATTERY_SCREEN_MOBILE or BATTERY_SCREEN_WATCH from executeInteractivity goes under the
        // same "screenType" key that InteractiveActivity receives.
        myIntent.putExtra("screenType", placement);
        myIntent.putExtra("screenDetail", mBridge.getData().toString());
        mContext.startActivity(myIntent);
    }
}
