/*
 * Keeps home-screen widget images of a watch face current by drawing a WatchFaceWidgetView into an
 * off-screen bitmap and pushing that bitmap to every WatchFaceWidget instance through RemoteViews.
 * Start commands carry one of four actions built from the application's short package name. Resize
 * and draw actions set a size in dp: the first size creates the view and bitmap on a background
 * thread, and later sizes rebuild the bitmap. Minute ticks, time, timezone and screen-on
 * broadcasts, and phone battery changes seen by the inner WidgetFeeder, trigger redraws. A weather
 * sequence runs in the background at most every five minutes, and only when the stored weather is
 * older than two hours. The resize swap and updateWidgetBitmap lock the same monitor, the service
 * instance.
 */
package fr.beldelin.wear.watch.frameworkmobile.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.TypedValue;
import android.widget.RemoteViews;

import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkmobile.AbstractMobileApplication;
import fr.beldelin.wear.watch.frameworkmobile.R;
import fr.beldelin.wear.watch.frameworkmobile.data.WeatherSequence;
import fr.beldelin.wear.watch.frameworkmobile.widget.WatchFaceWidget;
import fr.beldelin.wear.watch.frameworkmobile.widget.WatchFaceWidgetView;

public class UpdateWidgetService extends Service {

    private static final String TAG = "UpdateWidgetService";
    /**
     * Guards registration so the time receiver is registered once and unregistered only if it was
     * registered, since unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    private boolean mIsReceiverRegistered = false;

    @Override
    @Nullable
    public IBinder onBind(Intent pIntent) {
        // The service is only started, never bound, so null refuses binding.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.d(TAG, "onCreate: ");

        if (!mIsReceiverRegistered) {
            mIsReceiverRegistered = true;
            registerReceiver(timeChangedReceiver, mIntentFilter);
        }

        // The static flag is read only here, so setting it false before creation leaves
        // mWeatherRetriever null and makes weatherThread a no-op for this service's life.
        if (hasWidgetWeather) {
            mWeatherRetriever = new WeatherSequence(this, true);
        }
    }

    @Override
    public void onDestroy() {

        Logger.d(TAG, "onDestroy: ");

        // Releases the weather sequence, then the feeder's battery receiver, then the time
        // receiver; the feeder exists only if a draw thread has run.
        if (mWeatherRetriever != null)
            mWeatherRetriever.dispose();

        if (mWidgetFeeder != null)
            mWidgetFeeder.dispose();

        if (mIsReceiverRegistered) {
            mIsReceiverRegistered = false;
            unregisterReceiver(timeChangedReceiver);
        }

        super.onDestroy();

    }

    /**
     * Data holder handed to the view's refreshData and refreshConfig. Watch battery, weather and
     * config come from default shared preferences on refresh, while phone battery comes from the
     * battery broadcast. The constructor registers a receiver on the service, so each feeder must
     * be disposed, as onDestroy does.
     */
    public class WidgetFeeder {
        private int mWeatherData;
        /**
         * Fractions of a full charge, from 0 to 1, kept at 0 until data arrives.
         */
        private float mWatchBattery = 0f;
        private float mMobileBattery = 0f;
        private String mConfigData = "";
        private Context mContext;
        private boolean mRegistered;

        public WidgetFeeder(Context c) {
            mContext = c;
            registerBatteryReceiver();
        }

        public void dispose() {
            unregisterBatteryReceiver();
        }

        public float getWatchBattery() {
            return mWatchBattery;
        }

        public float getMobileBattery() {
            return mMobileBattery;
        }

        public int getWeatherData() {
            return mWeatherData;
        }

        public String getConfigData() {
            return mConfigData;
        }

        /**
         * Missing keys fall back to 0, 0f and the empty string; mMobileBattery is left untouched
         * because only the battery receiver sets it.
         */
        public void refresh() {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
            mWeatherData = sp.getInt("WEATHER_LAST_RESULT", 0);
            mWatchBattery = sp.getFloat("WATCH_BATTERY", 0f);
            mConfigData = sp.getString("CURRENT_DATA", "");
        }

        private void registerBatteryReceiver() {
            if (!mRegistered) {
                mRegistered = true;
                // ACTION_BATTERY_CHANGED is a sticky broadcast, so the current battery state
                // reaches the receiver right after registration, not only at the next change.
                registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            }
        }

        private void unregisterBatteryReceiver() {
            if (mRegistered) {
                mRegistered = false;
                unregisterReceiver(mBatInfoReceiver);
            }
        }

        private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent intent) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                // Example: level 45 on scale 100 gives 0.45. A redraw happens only when this
                // fraction differs from the last one, so repeated broadcasts with the same level
                // draw nothing.
                float n = (float)level / (float)scale;
                if (mMobileBattery != n) {
                    mMobileBattery = n;
                    Logger.d(TAG, "onReceive: mMobileBattery = " + mMobileBattery);

                    //Update widget
                    if (mWidgetView != null)
                        updateWidgetBitmap(false);

                }
            }
        };
    }

    /**
     * Extra key whose int value is the widget's largest side in dp.
     */
    public static final String WIDGET_MAX_SIZE_EXTRA = "WIDGET_MAX_SIZE";
    /**
     * ACTION_TIME_TICK fires every minute and is delivered only to receivers registered at
     * runtime, which is why this filter is used with registerReceiver in onCreate.
     */
    private static final IntentFilter mIntentFilter;

    static {
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(Intent.ACTION_TIME_TICK);
        mIntentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        mIntentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        mIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
    }

    /**
     * Senders must build the same string, for example "fr.beldelin.wear.watch." plus the short
     * package name plus ".WIDGET_UPDATEWEATHER_ACTION", for onStartCommand to match it; the three
     * methods below follow the same pattern.
     */
    public static String getWidgetUpdateWeatherAction() {
        return "fr.beldelin.wear.watch." + AbstractMobileApplication.getInstance().getShortPackageName() + ".WIDGET_UPDATEWEATHER_ACTION";
    }

    public static String getWidgetDrawAction() {
        return "fr.beldelin.wear.watch." + AbstractMobileApplication.getInstance().getShortPackageName() + ".WIDGET_DRAW_ACTION";
    }

    public static String getWidgetResizeAction() {
        return "fr.beldelin.wear.watch." + AbstractMobileApplication.getInstance().getShortPackageName() + ".WIDGET_RESIZE_ACTION";
    }

    public static String getWidgetWakeupAction() {
        return "fr.beldelin.wear.watch." + AbstractMobileApplication.getInstance().getShortPackageName() + ".WIDGET_WAKEUP_ACTION";
    }


    public static boolean hasWidgetWeather = true;
    /**
     * Two hours, 7,200,000 ms, the age stored weather may reach before a new fetch is run.
     */
    private static final long THRESHOLD_MILLIS = 1000 * 60 * 60 * 2;
    private WidgetFeeder mWidgetFeeder;
    /**
     * Square s by s pixel ARGB_8888 bitmap reused by every draw; creation and resizing recycle the
     * old one before allocating a new one.
     */
    private Bitmap mCached;
    private WatchFaceWidgetView mWidgetView = null;


    /**
     * Size in dp, 0 until a start command supplies one, so that the first size given creates the
     * view.
     */
    private int mSizeMax = 0;
    private WeatherSequence mWeatherRetriever = null;


    private final BroadcastReceiver timeChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(TAG, "onReceive: " + intent.getAction());

            // With the screen off, ticks are ignored, so nothing is fetched or drawn until a
            // screen-on broadcast arrives.
            if (isScreenOn()) {

                weatherThread();
                updateWidgetBitmap(false);
            }
        }
    };


    /**
     * Starting at -1 makes the first five-minute check pass, since now minus -1 is far above
     * 300,000 ms.
     */
    private long mLastWeatherThread = -1;

    /**
     * Applies two throttles. The in-memory five-minute check runs on the caller's thread and
     * stamps mLastWeatherThread before the worker starts, so calls within five minutes are skipped
     * even if the worker then fetches nothing. The worker compares WEATHER_LAST_UPDATE with now:
     * stored 90 minutes ago, 5,400,000 ms is at most 7,200,000, so no fetch.
     */
    private void weatherThread() {
        if (mWeatherRetriever != null) {
            final long now = System.currentTimeMillis();
            if (now - mLastWeatherThread < 5 * 60 * 1000) {
                Logger.d(TAG, "weatherThread: weatherThread performed lately...");
            } else {
                Logger.d(TAG, "weatherThread: weatherThread perform now!");
                mLastWeatherThread = now;
                Thread wThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d(TAG, "run: mWeatherThread");

                        long lastUpdateMillis = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getLong("WEATHER_LAST_UPDATE", 0);
                        Logger.d(TAG, "run: weather lastUpdateMillis = " + lastUpdateMillis);
                        Logger.d(TAG, "run: weather now = " + now);

                        if (now - lastUpdateMillis <= THRESHOLD_MILLIS) {
                            Logger.d(TAG, "run: weather still accurate, do not update...");
                        } else {
                            Logger.d(TAG, "run: weather exec!!");
                            mWeatherRetriever.execute();
                        }
                    }
                });
                wThread.start();
            }
        }
    }


    /**
     * True until the first usable size starts reDrawThread; after that, a draw action with a new
     * size resizes the existing view instead of creating one.
     */
    private boolean mNeedFirstData = true;


    /**
     * Lazily creates the feeder and view, lays the view out at s pixels, allocates the matching
     * bitmap, then draws with refreshConfig true so the view also loads its configuration. Any
     * exception is printed and the thread ends.
     */
    private void reDrawThread() {
        Thread drawingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "run: mDrawingThread");

                try {
                    Context context = UpdateWidgetService.this;

                    // Converts mSizeMax from dp to pixels; 200 dp at density 2.0 gives 400 pixels.
                    int s = (int) getSize(context);

                    Logger.d(TAG, "run: Size is " + s);


                    if (mWidgetFeeder == null)
                        mWidgetFeeder = new WidgetFeeder(context.getApplicationContext());

                    if (mWidgetView == null) {
                        Logger.d(TAG, "run: Create view");
                        mWidgetView = new WatchFaceWidgetView(UpdateWidgetService.this);
                        mWidgetView.measure(s, s);
                        // Fixing the bounds at s by s makes the view's draw fill the bitmap
                        // allocated just below.
                        mWidgetView.layout(0, 0, s, s);
                        if (mCached != null && !mCached.isRecycled())
                            mCached.recycle();
                        mCached = Bitmap.createBitmap(s, s, Bitmap.Config.ARGB_8888);
                    }


                    updateWidgetBitmap(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        drawingThread.start();
    }

    /**
     * Lays the existing view out again at the new pixel size, replaces the bitmap, and redraws
     * without reloading configuration. Exceptions are printed and the widgets keep their last
     * image.
     */
    private void resizeThread() {
        Thread sThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "run: resizeThread");

                try {
                    Context context = UpdateWidgetService.this;

                    int s = (int) getSize(context);

                    Logger.d(TAG, "run: New size is " + s);

                    // Not while a draw on another thread paints the bitmap recycled here.
                    synchronized (UpdateWidgetService.this) {
                        mWidgetView.measure(s, s);
                        mWidgetView.layout(0, 0, s, s);
                        if (mCached != null && !mCached.isRecycled())
                            mCached.recycle();
                        mCached = Bitmap.createBitmap(s, s, Bitmap.Config.ARGB_8888);
                    }

                    updateWidgetBitmap(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        sThread.start();
    }


    /**
     * Returns a float but truncates the converted pixel value to a whole number first.
     */
    protected float getSize(Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mSizeMax, context.getResources().getDisplayMetrics());
    }

    /**
     * Does nothing until both the bitmap and the view exist. It reloads the feeder from
     * preferences, pushes data and, when asked, configuration to the view, draws into the cached
     * bitmap, then sends it to every widget. Being synchronized, it cannot run while resizeThread
     * swaps the bitmap. OutOfMemoryError is caught, so a failed draw leaves the widgets unchanged.
     */
    private synchronized void updateWidgetBitmap(boolean refreshConfig) {
        if (mCached != null && !mCached.isRecycled() && mWidgetView != null) {
            try {

                mWidgetFeeder.refresh();

                mWidgetView.refreshData(mWidgetFeeder);

                if (refreshConfig)
                    mWidgetView.refreshConfig(mWidgetFeeder);

                Canvas c = new Canvas(mCached);
                mWidgetView.draw(c);

                drawAllWidgetInstances(mCached);

            } catch (OutOfMemoryError e) {
                e.printStackTrace();

            }
        }
    }


    private synchronized void drawAllWidgetInstances(Bitmap mCached) {
        Logger.d(TAG, "drawAllWidgetInstances: ");

        AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(this);

        // Every placed instance of the WatchFaceWidget provider; with none placed the loop sends
        // nothing.
        int[] largeAppWidgetIds = mAppWidgetManager.getAppWidgetIds(new ComponentName(getApplicationContext(), WatchFaceWidget.class));

        for (int appWidgetId : largeAppWidgetIds) {
            drawWidget(getApplicationContext(), mAppWidgetManager, appWidgetId, mCached);
        }

    }


    /**
     * Builds one RemoteViews per widget id. The preview icon is set first, then the bitmap on the
     * same view id replaces it as the shown image.
     */
    private synchronized void drawWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetID, Bitmap mCached) {
        Logger.d(TAG, "drawWidget: " + appWidgetID);


        AbstractMobileApplication application = AbstractMobileApplication.getInstance();
        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
        views.setContentDescription(R.id.clock, application.getAppName());
        views.setImageViewResource(R.id.clock, application.getPreviewIcon());

        views.setImageViewBitmap(R.id.clock, mCached);

        try {
            // If the config class cannot be obtained or the pending intent fails, the exception is
            // printed and the widget is still updated, just without a click action.
            Intent clockIntent = new Intent(context, application.getConfigClass());
            views.setOnClickPendingIntent(R.id.clock, PendingIntent.getActivity(context, 0, clockIntent, 0));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetID, views);

    }

    /**
     * Makes the first start command run weatherThread whatever its action; later only the wakeup
     * action does.
     */
    private boolean mFirst = true;


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        // On Android O and newer, each start command creates the low-importance, lockscreen-secret
        // channel and calls startForeground with id 1, so the same notification is replaced rather
        // than stacked.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {

            String NOTIFICATION_CHANNEL_ID = "my_channel_01";

            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, getString(R.string.bg_notif_channel_title), NotificationManager.IMPORTANCE_LOW);
            // Configure the notification channel.
            mChannel.setDescription(getString(R.string.bg_notif_channel_text));
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            mChannel.setShowBadge(false);

            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(mChannel);

            NotificationCompat.Builder b = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);

            b.setContentTitle(getString(R.string.bg_notif))
                    .setContentText(getString(R.string.bg_notif_text))
                    .setSmallIcon(AbstractMobileApplication.getInstance().getPreviewIcon())
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.bg_notif_text)))
                    .setVisibility(NotificationCompat.VISIBILITY_SECRET)
                    .setOngoing(false)
                    .setAutoCancel(true)
            ;

            Notification notification = b.build();

            startForeground(1, notification);

        }

        // A sticky restart delivers a null intent; then only the foreground notification is
        // handled and no drawing happens.
        if (intent != null) {

            Logger.d(TAG, "onStartCommand: " + intent.getAction());

            if (mFirst || getWidgetWakeupAction().equals(intent.getAction())) {
                mFirst = false;
                weatherThread();
            }

            // Before the view exists, commands are handled even with the screen off so the first
            // creation is not blocked; afterwards they are ignored while the screen is off.
            if (mWidgetView == null || isScreenOn()) {


                if (getWidgetResizeAction().equals(intent.getAction())) {
                    // Resize actions without the extra fall back to 600 dp.
                    int sizeMax = intent.getIntExtra(WIDGET_MAX_SIZE_EXTRA, 600);
                    if (sizeMax != mSizeMax) {
                        Logger.d(TAG, "onStartCommand: Resize to " + sizeMax + "!");

                        mSizeMax = sizeMax;

                        // A resize arriving before any view was created acts as the first creation
                        // and clears mNeedFirstData, so later draw actions resize instead.
                        if (mWidgetView == null) {
                            Logger.d(TAG, "onStartCommand: For some reason the first update did not set any size... nothing was created... create now");
                            mNeedFirstData = false;
                            reDrawThread();
                        } else {
                            resizeThread();
                        }

                    } else {
                        Logger.d(TAG, "onStartCommand: No resize to " + sizeMax + ", same size...");
                    }

                } else if (getWidgetDrawAction().equals(intent.getAction())) {

                    Logger.d(TAG, "onStartCommand: Update!");

                    // -1 marks a draw action carrying no size; 0 is refused below so the view is
                    // never laid out at zero pixels.
                    int sizeMax = intent.getIntExtra(WIDGET_MAX_SIZE_EXTRA, -1);

                    if (sizeMax != -1) {
                        Logger.d(TAG, "onStartCommand: ...but try resize");

                        if (sizeMax != mSizeMax) {
                            if (sizeMax == 0) {
                                Logger.d(TAG, "onStartCommand: Resize to 0 not accepted...");
                            } else {

                                Logger.d(TAG, "onStartCommand: Resize to " + sizeMax + "!");

                                mSizeMax = sizeMax;

                                if (mNeedFirstData) {
                                    mNeedFirstData = false;
                                    reDrawThread();
                                } else {
                                    resizeThread();
                                }
                            }

                        } else {
                            // Same size as before: only redraw, with configuration, once the view
                            // exists.
                            if (mWidgetView != null) {
                                Logger.d(TAG, "onStartCommand: No resize to " + sizeMax + ", same size...");
                                updateWidgetBitmap(true);
                            }
                        }
                    } else {
                        if (mWidgetView != null) {
                            Logger.d(TAG, "onStartCommand: ...but just update");
                            updateWidgetBitmap(true);
                        }
                    }

                } else if (getWidgetUpdateWeatherAction().equals(intent.getAction())) {


                    // Weather results only change data, so the redraw skips configuration reload.
                    if (mWidgetView != null) {
                        Logger.d(TAG, "onStartCommand: Update for weather!");
                        updateWidgetBitmap(false);
                    }

                }
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed, with a null
        // intent.
        return Service.START_STICKY;
    }


    /**
     * Defaults to true, so if PowerManager throws, callers behave as though the screen is on;
     * isInteractive is used from KITKAT_WATCH on and isScreenOn before.
     */
    private boolean isScreenOn() {
        boolean ret = true;
        try {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                ret = pm.isInteractive();
            } else {
                ret = pm.isScreenOn();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;

    }
}
