/*
 * Keeps home-screen widgets redrawn about once a minute through a chain of one-shot alarms. A
 * receiver registered on the application context listens for an app-specific tick action; each
 * tick starts UpdateWidgetService with the wakeup action and schedules the next alarm 60 seconds
 * later. onEnabled starts the service and the chain, while onUpdate and onAppWidgetOptionsChanged
 * send draw or resize requests sized by the smaller widget dimension. onDisabled tears everything
 * down only once no registered provider class has any widget left. The provider list and the
 * receiver are static, so they are shared across provider instances and subclasses.
 */
package fr.beldelin.wear.watch.frameworkmobile.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkmobile.AbstractMobileApplication;
import fr.beldelin.wear.watch.frameworkmobile.service.UpdateWidgetService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WatchFaceWidget extends AppWidgetProvider {
    private static final String TAG = "WatchFaceWidget";

    /**
     * Provider classes checked by isAnyWidgetActive(); the static block adds this class, and
     * subclasses add their own through registerWidget() so that one shared tick chain serves all
     * of them.
     */
    private static final List<Class<? extends AppWidgetProvider>>  WIDGET_PROVIDERS = new ArrayList<>();
    static {
        registerWidget(WatchFaceWidget.class);
    }

    public static String getWidgetClockTickAction() {

        // The action includes the application's short package name, so apps built on this code use
        // distinct actions; the receiver's filter and the alarm intent both use this string and
        // must stay identical.
        return "fr.beldelin.wear.watch." + AbstractMobileApplication.getInstance().getShortPackageName() +
                ".CLOCK_TICK_ACTION";
    }

    protected static void registerWidget(Class<? extends  AppWidgetProvider> widget) {
        WIDGET_PROVIDERS.add(widget);
    }
    
    /**
     * Stops at the first provider with at least one widget id; with an empty provider list the
     * result is false.
     */
    public static boolean isAnyWidgetActive(Context ctx) {
        AppWidgetManager aw = AppWidgetManager.getInstance(ctx);
        boolean anyWidgetActive = false;

        for (Class<? extends AppWidgetProvider> provider : WIDGET_PROVIDERS) {
            ComponentName thisWidget = new ComponentName(ctx, provider);

            int[] ids = aw.getAppWidgetIds(thisWidget);
            if (ids.length > 0) {
                anyWidgetActive = true;
                break;
            }
        }
        return anyWidgetActive;
    }
    
    /**
     * Static, because the system may create a new provider object for each broadcast. It is null
     * only before the first registration, after onDisabled() or in a new process; onUpdate()
     * registers again in that case.
     */
    private static BroadcastReceiver mClockTickReceiver = null;

    @Override
    public void onEnabled(Context context) {
        Logger.d(TAG, "onEnabled: ");
        super.onEnabled(context);
        enableUpdateService(context);
        registerReceiverAndStart(context);
    }

    private void registerReceiverAndStart(Context context) {
        // Alarms set by startTicking() fire only once, so each received tick asks the service to
        // wake up and then schedules the following tick.
        mClockTickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.d(TAG, "onReceive: " + intent.getAction());
                if (getWidgetClockTickAction().equals(intent.getAction())) {
                    Intent update = new Intent(context, UpdateWidgetService.class);
                    update.setAction(UpdateWidgetService.getWidgetWakeupAction());
                    ContextCompat.startForegroundService(context, update);
                    startTicking(context);
                }
            }
        };
        // Registering on the application context keeps the receiver bound to the process rather
        // than to the short-lived context passed to this callback; onDisabled() unregisters it
        // from the same context.
        context.getApplicationContext().registerReceiver(mClockTickReceiver, new IntentFilter(getWidgetClockTickAction()));
        startTicking(context);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle widgetInfo) {
        Logger.d(TAG, "onAppWidgetOptionsChanged: ");
        // The maximum width and height are in dp; the smaller one is sent as the drawing size, so
        // a 250 by 180 widget is drawn at 180.
        int widthDP = widgetInfo.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
        int heightDP = widgetInfo.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

        Logger.d(TAG, "onAppWidgetOptionsChanged: >>>>width="+widthDP);
        Logger.d(TAG, "onAppWidgetOptionsChanged: >>>>height="+heightDP);

        
        Intent resize = new Intent(context, UpdateWidgetService.class);
        resize.putExtra(UpdateWidgetService.WIDGET_MAX_SIZE_EXTRA, Math.min(heightDP, widthDP));
        resize.setAction(UpdateWidgetService.getWidgetResizeAction());
        ContextCompat.startForegroundService(context, resize);
    }


    @Override
    public void onDisabled(Context context) {
        Logger.d(TAG, "onDisabled: ");
        super.onDisabled(context);
        // onDisabled() runs when the last widget of this provider goes, but widgets of another
        // registered provider may remain, and they still need the alarm, receiver and service.
        if (!isAnyWidgetActive(context)) {
            Logger.d(TAG, "onDisabled: No widget active...");
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // cancel() matches on an equal PendingIntent, which createClockTickIntent() rebuilds
            // with the same action and request code 0.
            alarmManager.cancel( createClockTickIntent(context));
            if (mClockTickReceiver != null) {
                context.getApplicationContext().unregisterReceiver(mClockTickReceiver);
                mClockTickReceiver = null;
            }
            disableUpdateService(context);
            
        }
        
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Logger.d(TAG, "onUpdate: ");

        if (mClockTickReceiver == null) {
            Logger.d(TAG, "onUpdate: ClockReceiver was disposed... register again!");
            registerReceiverAndStart(context);
        }
        
        // Only the first id's options are read, so all widgets receive one shared size; this needs
        // appWidgetIds to be non-empty.
        Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetIds[0]);
        int widthDP = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
        int heightDP = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

        Logger.d(TAG, "onUpdate: >>>>width="+widthDP);
        Logger.d(TAG, "onUpdate: >>>>height="+heightDP);

        Intent update = new Intent(context, UpdateWidgetService.class);
        update.setAction(UpdateWidgetService.getWidgetDrawAction());
        update.putExtra(UpdateWidgetService.WIDGET_MAX_SIZE_EXTRA, Math.min(heightDP, widthDP));
        ContextCompat.startForegroundService(context, update);
    }

    private void enableUpdateService(Context context) {
        Logger.d(TAG, "enableUpdateService: ");
        Intent update = new Intent(context, UpdateWidgetService.class);
        update.setAction(UpdateWidgetService.getWidgetDrawAction());
        ContextCompat.startForegroundService(context, update);
    }

    private void disableUpdateService(Context context) {
        Logger.d(TAG, "disableUpdateService: ");
        context.stopService(new Intent(context, UpdateWidgetService.class));
    }

    private PendingIntent createClockTickIntent(Context context) {
        Intent intent = new Intent(getWidgetClockTickAction());
        // Request code 0, flag 0 and the same action give an equal PendingIntent on every call,
        // which is what lets startTicking() replace the alarm and onDisabled() cancel it.
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    private void startTicking(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Set the alarm here.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The next tick is 60 seconds from now and not aligned to a minute boundary, so redraws
        // drift relative to the clock's minute change.
        calendar.add(Calendar.SECOND, 60);

        // Before KitKat only set() exists; KitKat to Lollipop use setExact(); from Marshmallow
        // setExactAndAllowWhileIdle() lets the tick fire during Doze. RTC does not wake the
        // device, so a tick due while asleep arrives at the next wake-up.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC, calendar.getTimeInMillis(), createClockTickIntent(context));
            } else {
                alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), createClockTickIntent(context));
            }
        } else {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC, calendar.getTimeInMillis(), createClockTickIntent(context));
        }
    }
}
