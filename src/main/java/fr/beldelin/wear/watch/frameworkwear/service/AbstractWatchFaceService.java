package fr.beldelin.wear.watch.frameworkwear.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.text.format.Time;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.wearable.playstore.PlayStoreAvailability;

import fr.beldelin.wear.watch.framework.AbstractApplication;
import fr.beldelin.wear.watch.framework.AbstractWatchFacePainter;
import fr.beldelin.wear.watch.framework.BaseConfig;
import fr.beldelin.wear.watch.framework.PathGiver;
import fr.beldelin.wear.watch.framework.bridge.BridgeConfig;
import fr.beldelin.wear.watch.framework.bridge.BridgeValue;
import fr.beldelin.wear.watch.framework.interactivearea.IInteractiveAreaUser;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveAreaShortcut;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveAreaWidget;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkwear.activity.LiquidActivity;
import fr.beldelin.wear.watch.frameworkwear.activity.RequestPermissionOnPhoneActivity;
import fr.beldelin.wear.watch.frameworkwear.interactivearea.InteractiveAreaComplication;
import fr.beldelin.wear.watch.frameworkwear.utils.ScreenLocker;
import fr.beldelin.wear.watch.frameworkwear.utils.WatchFaceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * The watch face service of the framework: its engine runs the face's painter. It keeps the config
 * DataItem at the feature path and hands each changed key to the painter, feeds the widgets with
 * the data the phone puts for them (and puts the watch battery), asks the phone for the weather and
 * reads the heart rate while such widgets are on the face, routes the complications' data and the
 * taps to the areas that the face registers.
 */
public abstract class AbstractWatchFaceService extends CanvasWatchFaceService {

    private static final String TAG = "AbstractWatchFaceServic";

    /**
     * The widget types whose phone data needs a permission on the phone, as
     * RequestPermissionOnPhoneActivity names them.
     */
    private static final int[] PERMISSION_WIDGET_TYPES = {
            BaseConfig.WIDGET_TYPE_WEATHER, BaseConfig.WIDGET_TYPE_RUNNER, BaseConfig.WIDGET_TYPE_UNREAD_SMS,
            BaseConfig.WIDGET_TYPE_GMAIL, BaseConfig.WIDGET_TYPE_MISSED_CALLS, BaseConfig.WIDGET_TYPE_CALORIES,
            BaseConfig.WIDGET_TYPE_DISTANCE};
    private static final long VIBRATION_MS = 300;

    public abstract class AbstractEngine extends CanvasWatchFaceService.Engine implements IInteractiveAreaUser,
            DataApi.DataListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

        protected AbstractWatchFacePainter mPainter;
        protected BridgeConfig mConfig;
        protected PathGiver mPathGiver;
        /**
         * True when the phone has no Play Store, that is an iPhone.
         */
        protected boolean mIsIphone;

        private final BridgeValue<Boolean> mAmbientMode = new BridgeValue<>(false);
        private final Time mTime = new Time();
        private final Handler mHandler = new Handler();
        private final List<InteractiveAreaWidget> mWidgets = new ArrayList<>();
        private final List<InteractiveAreaShortcut> mShortcuts = new ArrayList<>();
        private final SparseArray<InteractiveAreaComplication> mComplications = new SparseArray<>();
        /**
         * The config as last handed to the painter, to find the keys that changed.
         */
        private DataMap mLastConfig = new DataMap();
        private GoogleApiClient mGoogleApiClient;
        private ScreenLocker mScreenLocker;
        private int mCoffee;
        private int mWater;
        private int mBatteryInitial = -1;
        private long mBatteryInitialTime;
        private int mLastVibratedHour = -1;

        /**
         * Redraws every second while the face is visible and interactive (the time separator may
         * blink with the seconds).
         */
        private final Runnable mSecondTick = new Runnable() {
            @Override
            public void run() {
                invalidate();
                if (isVisible() && !isInAmbientMode()) {
                    mHandler.postDelayed(this, 1000 - System.currentTimeMillis() % 1000);
                }
            }
        };

        private final BroadcastReceiver mLiquidReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int value = intent.getIntExtra(LiquidActivity.LIQUID_CHANGE_VALUE_KEY, 0);
                if (LiquidActivity.COFFEE_DATA.equals(intent.getStringExtra(LiquidActivity.LIQUID_CHANGE_DATA_KEY))) {
                    mCoffee = value;
                } else if (LiquidActivity.WATER_DATA.equals(intent.getStringExtra(LiquidActivity.LIQUID_CHANGE_DATA_KEY))) {
                    mWater = value;
                }
                for (InteractiveAreaWidget widget : mWidgets) {
                    feedLiquid(widget);
                }
                invalidate();
            }
        };

        /**
         * Puts the watch battery for the phone and the watch battery widget: the level, and as
         * detail "remaining__initial__timestampMillis", where initial is the level when the
         * battery last stopped charging (or when the face started) and timestamp that time.
         */
        private final BroadcastReceiver mBatteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100
                        / intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                if (mBatteryInitial < level || intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0) {
                    mBatteryInitial = level;
                    mBatteryInitialTime = System.currentTimeMillis();
                }
                PutDataMapRequest request = PutDataMapRequest.create(mPathGiver.getWidgetPath(BaseConfig.WIDGET_TYPE_WATCH));
                request.getDataMap().putInt("value", level);
                request.getDataMap().putString("detail", level + "__" + mBatteryInitial + "__" + mBatteryInitialTime);
                Wearable.DataApi.putDataItem(mGoogleApiClient, request.asPutDataRequest());
            }
        };

        /**
         * Asks the phone nodes for the weather, which the phone then puts for the weather widgets.
         */
        private final Refresh mWeatherRefresh = new Refresh(BaseConfig.WIDGET_TYPE_WEATHER, BaseConfig.KEY_WEATHER_REFRESH, 30, 60, 120, 240) {
            @Override
            void refresh() {
                Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                    @Override
                    public void onResult(NodeApi.GetConnectedNodesResult result) {
                        for (Node node : result.getNodes()) {
                            Wearable.MessageApi.sendMessage(mGoogleApiClient, node.getId(),
                                    mPathGiver.getWidgetPath(BaseConfig.WIDGET_TYPE_WEATHER), new byte[0]);
                        }
                    }
                });
            }
        };

        /**
         * Listens to the heart-rate sensor, if the watch has one, until its next reading.
         */
        private final Refresh mHeartRefresh = new Refresh(BaseConfig.WIDGET_TYPE_HEART, BaseConfig.KEY_HEART_REFRESH, 10, 30, 60) {
            @Override
            void refresh() {
                SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_HEART_RATE);
                if (sensor != null) {
                    sensorManager.registerListener(mHeartListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
                }
            }
        };

        /**
         * Hands the first reading in beats per minute to the heart rate widgets, then stops
         * listening; a 0 (no contact yet) is no reading.
         */
        private final SensorEventListener mHeartListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                if (event.values[0] > 0) {
                    ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(this);
                    for (InteractiveAreaWidget widget : mWidgets) {
                        if (widget.isType(BaseConfig.WIDGET_TYPE_HEART)) {
                            widget.getBridge().set(Math.round(event.values[0]));
                        }
                    }
                    invalidate();
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };

        public AbstractEngine() {
            super();
        }

        @Override
        public BridgeConfig getConfig() {
            return mConfig;
        }

        /**
         * Creates the painter; the areas it makes use mConfig and mPathGiver, which are set before.
         */
        protected abstract AbstractWatchFacePainter createPainter();

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            Context context = AbstractWatchFaceService.this;
            setWatchFaceStyle(new WatchFaceStyle.Builder(AbstractWatchFaceService.this).setAcceptsTapEvents(true).build());

            mConfig = new BridgeConfig();
            mPathGiver = new PathGiver(AbstractApplication.getInstance().getFeaturePath());
            mIsIphone = PlayStoreAvailability.getPlayStoreAvailabilityOnPhone(context)
                    == PlayStoreAvailability.PLAY_STORE_ON_PHONE_UNAVAILABLE;
            mPainter = createPainter();
            mPainter.setBridgeAmbientMode(mAmbientMode);
            mScreenLocker = new ScreenLocker(context);
            initializeComplications();

            LocalBroadcastManager.getInstance(context).registerReceiver(mLiquidReceiver,
                    new IntentFilter(LiquidActivity.LIQUID_CHANGE_INTENT_KEY));
            registerReceiver(mBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

            mGoogleApiClient = new GoogleApiClient.Builder(context)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Wearable.API)
                    .build();
            mGoogleApiClient.connect();
        }

        @Override
        public void onDestroy() {
            mHandler.removeCallbacksAndMessages(null);
            ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(mHeartListener);
            mScreenLocker.dispose();
            LocalBroadcastManager.getInstance(AbstractWatchFaceService.this).unregisterReceiver(mLiquidReceiver);
            unregisterReceiver(mBatteryReceiver);
            Wearable.DataApi.removeListener(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
            super.onDestroy();
        }

        // ------------------------------------------------------------------------------------------------------------
        // Areas and complications
        // ------------------------------------------------------------------------------------------------------------

        /**
         * Registers a widget that is fed with its data and tapped like the widget slots.
         */
        protected void addInteractiveArea(InteractiveAreaWidget area) {
            mWidgets.add(area);
        }

        /**
         * Registers a widget slot, whose complication also gets the data of its complication id.
         */
        protected void addWidgetInteractiveArea(InteractiveAreaWidget widget) {
            addInteractiveArea(widget);
            InteractiveAreaComplication complication = (InteractiveAreaComplication) widget.getComplication();
            mComplications.put(complication.getComplicationId(), complication);
        }

        /**
         * Registers a shortcut, tapped when INTERACTIV_MODE allows shortcuts.
         */
        protected void addShortcutInteractiveArea(InteractiveAreaShortcut shortcut) {
            mShortcuts.add(shortcut);
        }

        /**
         * Gives the left and right complications (ids 0 and 2) the watch battery and the date as
         * default system providers, and makes the three complications active.
         */
        protected void initializeComplications() {
            // System providers WATCH_BATTERY (1) as TYPE_RANGED_VALUE, DATE (2) as TYPE_SHORT_TEXT.
            setDefaultSystemComplicationProvider(0, 1, ComplicationData.TYPE_RANGED_VALUE);
            setDefaultSystemComplicationProvider(2, 2, ComplicationData.TYPE_SHORT_TEXT);
            setActiveComplications(0, 1, 2);
        }

        @Override
        public void onComplicationDataUpdate(int watchFaceComplicationId, ComplicationData data) {
            InteractiveAreaComplication complication = mComplications.get(watchFaceComplicationId);
            if (complication != null) {
                complication.setComplicationData(data);
                invalidate();
            }
        }

        /**
         * A tap keeps the screen on as SCREEN_ON_DURATION says, and goes to the area under it:
         * widgets with INTERACTIV_MODE 1 or 2, shortcuts with 2. A phone-data widget that has no
         * data yet asks for its permission on the phone instead.
         */
        @Override
        public void onTapCommand(int tapType, int x, int y, long eventTime) {
            if (tapType != TAP_TYPE_TAP) {
                return;
            }
            mScreenLocker.wakeUpScreen();
            int mode = mConfig.getInteractivMode();
            for (InteractiveAreaWidget widget : mWidgets) {
                if (mode < 1 || requestPermissionOnPhone(widget, x, y) || widget.onTap(x, y)) {
                    return;
                }
            }
            for (InteractiveAreaShortcut shortcut : mShortcuts) {
                if (mode < 2 || shortcut.onTap(x, y)) {
                    return;
                }
            }
        }

        private boolean requestPermissionOnPhone(InteractiveAreaWidget widget, int x, int y) {
            if (!widget.isHit(x, y) || widget.getBridge().get() != null) {
                return false;
            }
            for (int type : PERMISSION_WIDGET_TYPES) {
                if (widget.isType(type)) {
                    Intent intent = new Intent(AbstractWatchFaceService.this, RequestPermissionOnPhoneActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(RequestPermissionOnPhoneActivity.EXTRA_WIDGET_ID, type);
                    startActivity(intent);
                    return true;
                }
            }
            return false;
        }

        // ------------------------------------------------------------------------------------------------------------
        // Surface, properties, ambient and time
        // ------------------------------------------------------------------------------------------------------------

        @Override
        public void onApplyWindowInsets(WindowInsets insets) {
            super.onApplyWindowInsets(insets);
            mPainter.setRound(insets.isRound());
            mPainter.setChin(insets.getSystemWindowInsetBottom() > 0);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            mPainter.onSurfaceChanged(width, height);
            super.onSurfaceChanged(holder, format, width, height);
        }

        @Override
        public void onPropertiesChanged(Bundle properties) {
            super.onPropertiesChanged(properties);
            mPainter.setLowBitAmbient(properties.getBoolean(PROPERTY_LOW_BIT_AMBIENT, false));
            mPainter.setBurnIn(properties.getBoolean(PROPERTY_BURN_IN_PROTECTION, false));
        }

        @Override
        public void onAmbientModeChanged(boolean inAmbientMode) {
            super.onAmbientModeChanged(inAmbientMode);
            mAmbientMode.set(inAmbientMode);
            mPainter.updateForAmbientMode(inAmbientMode);
            updateSecondTick();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            updateSecondTick();
        }

        private void updateSecondTick() {
            mHandler.removeCallbacks(mSecondTick);
            mSecondTick.run();
        }

        /**
         * Redraws, and vibrates once on the hour when VIBRATE is on and the hour is within VIBRATE_FROM
         * to VIBRATE_TO (every hour when they are equal).
         */
        @Override
        public void onTimeTick() {
            super.onTimeTick();
            invalidate();
            mTime.setToNow();
            int from = mConfig.getVibrateFrom();
            int to = mConfig.getVibrateTo();
            int hour = mTime.hour;
            boolean inRange = from == to || (from < to ? hour >= from && hour <= to : hour >= from || hour <= to);
            if (mTime.minute == 0 && hour != mLastVibratedHour && mConfig.getVibrate() && inRange) {
                mLastVibratedHour = hour;
                ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VIBRATION_MS);
            }
        }

        @Override
        public void onDraw(Canvas canvas, Rect bounds) {
            mTime.clear(TimeZone.getDefault().getID());
            mTime.setToNow();
            mPainter.draw(canvas, mTime);
        }

        // ------------------------------------------------------------------------------------------------------------
        // Config and widget data
        // ------------------------------------------------------------------------------------------------------------

        /**
         * The framework's keys read their defaults from BridgeConfig; a face adds its own here, with
         * addIntKeyIfMissing.
         */
        protected void setDefaultValuesForMissingConfigKeys(final DataMap config) {
        }

        protected void addIntKeyIfMissing(final DataMap config, final String key, final int value) {
            if (!config.containsKey(key)) {
                config.putInt(key, value);
            }
        }

        /**
         * Fetches the config, fills its missing keys and puts it back, hands it to the painter and
         * feeds the widgets; then listens to the changes.
         */
        @Override
        public void onConnected(Bundle connectionHint) {
            Logger.d(TAG, "onConnected: " + connectionHint);
            Wearable.DataApi.addListener(mGoogleApiClient, this);
            WatchFaceUtil.fetchConfigDataMap(mGoogleApiClient, mPathGiver.getFeaturePath(),
                    new WatchFaceUtil.FetchConfigDataMapCallback() {
                        @Override
                        public void onConfigDataMapFetched(DataMap config) {
                            setDefaultValuesForMissingConfigKeys(config);
                            PutDataMapRequest request = PutDataMapRequest.create(mPathGiver.getFeaturePath());
                            request.getDataMap().putAll(config);
                            Wearable.DataApi.putDataItem(mGoogleApiClient, request.asPutDataRequest());
                            updateUiForConfigDataMap(config);
                        }
                    });
        }

        @Override
        public void onConnectionSuspended(int cause) {
            Logger.d(TAG, "onConnectionSuspended: " + cause);
        }

        @Override
        public void onConnectionFailed(@NonNull ConnectionResult result) {
            Logger.d(TAG, "onConnectionFailed: " + result);
        }

        /**
         * A change of the config goes to the painter; a change of the data at a widget's path goes
         * to that widget.
         */
        @Override
        public void onDataChanged(DataEventBuffer dataEvents) {
            for (DataEvent event : dataEvents) {
                DataItem item = event.getDataItem();
                String path = item.getUri().getPath();
                DataMap dataMap = DataMapItem.fromDataItem(item).getDataMap();
                if (path.equals(mPathGiver.getFeaturePath())) {
                    updateUiForConfigDataMap(dataMap);
                } else {
                    for (InteractiveAreaWidget widget : mWidgets) {
                        if (path.equals(widget.getDataPath())) {
                            feed(widget, dataMap);
                        }
                    }
                }
            }
            dataEvents.release();
            invalidate();
        }

        /**
         * Hands each key whose value changed to the config and the painter, then feeds the widgets
         * again and updates the refreshes, as their types and periods may have changed.
         */
        private void updateUiForConfigDataMap(final DataMap config) {
            for (String key : config.keySet()) {
                Object value = config.get(key);
                if (value.equals(mLastConfig.get(key))) {
                    continue;
                }
                Logger.d(TAG, "updateUiForConfigDataMap: " + key + "=" + value);
                if (value instanceof Integer) {
                    mConfig.update(key, (Integer) value);
                    mPainter.updateUiForKey(this, key, (Integer) value);
                    if (BaseConfig.KEY_SCREEN_ON_DURATION.equals(key)) {
                        mScreenLocker.setOverride((Integer) value);
                    }
                } else {
                    mPainter.updateUiForKey(this, key, (String) value);
                }
            }
            mLastConfig = config;
            for (InteractiveAreaWidget widget : mWidgets) {
                loadWidgetData(widget);
            }
            mWeatherRefresh.update();
            mHeartRefresh.update();
            invalidate();
        }

        private void loadWidgetData(final InteractiveAreaWidget widget) {
            feedLiquid(widget);
            String path = widget.getDataPath();
            if (path == null) {
                return;
            }
            Uri uri = new Uri.Builder().scheme("wear").path(path).build();
            Wearable.DataApi.getDataItem(mGoogleApiClient, uri).setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
                @Override
                public void onResult(DataApi.DataItemResult result) {
                    if (result.getDataItem() != null && path.equals(widget.getDataPath())) {
                        feed(widget, DataMapItem.fromDataItem(result.getDataItem()).getDataMap());
                        invalidate();
                    }
                }
            });
        }

        private void feed(InteractiveAreaWidget widget, DataMap dataMap) {
            widget.getBridge().set(dataMap.getInt("value"));
            widget.getBridge().setData(dataMap.getString("detail", ""));
        }

        private void feedLiquid(InteractiveAreaWidget widget) {
            if (widget.isType(BaseConfig.WIDGET_TYPE_COFFEE)) {
                widget.getBridge().set(mCoffee);
            } else if (widget.isType(BaseConfig.WIDGET_TYPE_WATER)) {
                widget.getBridge().set(mWater);
            }
        }

        /**
         * Runs at once and then once per period of its config key, while a widget of its type is
         * on the face.
         */
        private abstract class Refresh implements Runnable {
            private final int mType;
            private final String mKey;
            private final int[] mMinutes;
            /**
             * The index of the period it runs at, -1 while stopped.
             */
            private int mPeriod = -1;

            /**
             * @param minutes the periods that the key's values give, as its settings array lists them
             */
            Refresh(int type, String key, int... minutes) {
                mType = type;
                mKey = key;
                mMinutes = minutes;
            }

            abstract void refresh();

            /**
             * Starts, restarts at a new period or stops, as the config now says.
             */
            void update() {
                int period = -1;
                for (InteractiveAreaWidget widget : mWidgets) {
                    if (widget.isType(mType)) {
                        period = mConfig.getInt(mKey, 0);
                    }
                }
                if (period != mPeriod) {
                    mPeriod = period;
                    mHandler.removeCallbacks(this);
                    if (period >= 0) {
                        mHandler.post(this);
                    }
                }
            }

            @Override
            public void run() {
                refresh();
                mHandler.postDelayed(this, mMinutes[mPeriod] * 60000L);
            }
        }
    }
}
