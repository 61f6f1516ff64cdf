package fr.beldelin.wear.watch.frameworkmobile.service;

import android.preference.PreferenceManager;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

import fr.beldelin.wear.watch.framework.BaseConfig;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkmobile.AbstractMobileApplication;
import fr.beldelin.wear.watch.frameworkmobile.activity.FitRequestActivity;
import fr.beldelin.wear.watch.frameworkmobile.activity.PermissionRequestActivity;
import fr.beldelin.wear.watch.frameworkmobile.data.WeatherSequence;

/**
 * What the watch asks of the phone: the screen that grants a widget its data (a permission, or the
 * Fit connection), the weather, and the watch battery, kept for the home-screen widget.
 */
public class PhoneListenerService extends WearableListenerService {
    private static final String TAG = "PhoneListenerService";

    /**
     * The watch's message on the feature path + "/permission" carries the widget type as
     * "widget_id"; steps, calories and distance come from Fit, the others need permissions. Its
     * message on the weather widget's path asks for the weather, which is put for it once the
     * location permission is granted. Play services calls this outside the main thread.
     */
    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        if (messageEvent.getPath().equals(AbstractMobileApplication.getInstance().getFeaturePath() + BaseConfig.PATH_ENDPOINT_PERMISSION)) {
            int widgetId = DataMap.fromByteArray(messageEvent.getData()).getInt(PermissionRequestActivity.EXTRA_WIDGET_ID, BaseConfig.WIDGET_TYPE_NONE);
            Logger.d(TAG, "onMessageReceived: permission for widget " + widgetId);
            switch (widgetId) {
                case BaseConfig.WIDGET_TYPE_RUNNER:
                case BaseConfig.WIDGET_TYPE_CALORIES:
                case BaseConfig.WIDGET_TYPE_DISTANCE:
                    FitRequestActivity.askForConnection(this, widgetId);
                    break;
                default:
                    PermissionRequestActivity.checkAndAskIfNeeded(this, widgetId);
            }
        } else if (messageEvent.getPath().equals(AbstractMobileApplication.getInstance().getFeaturePath() + BaseConfig.PATH_ENDPOINT_PHONE_WEATHER)) {
            if (PermissionRequestActivity.checkPermissionForWidget(this, BaseConfig.WIDGET_TYPE_WEATHER).isEmpty()) {
                new WeatherSequence(this).execute();
            } else {
                PermissionRequestActivity.checkAndAskIfNeeded(this, BaseConfig.WIDGET_TYPE_WEATHER);
            }
        }
    }

    /**
     * The watch puts its battery percent as "value"; it is kept as the fraction WATCH_BATTERY in the
     * default preferences, where the widget service reads it.
     */
    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        String batteryPath = AbstractMobileApplication.getInstance().getFeaturePath() + BaseConfig.PATH_ENDPOINT_WATCH_BATTERY;
        for (DataEvent event : dataEvents) {
            if (event.getType() == DataEvent.TYPE_CHANGED && batteryPath.equals(event.getDataItem().getUri().getPath())) {
                int percent = DataMapItem.fromDataItem(event.getDataItem()).getDataMap().getInt("value");
                Logger.d(TAG, "onDataChanged: watch battery " + percent);
                PreferenceManager.getDefaultSharedPreferences(this).edit().putFloat("WATCH_BATTERY", percent / 100f).apply();
            }
        }
    }
}
