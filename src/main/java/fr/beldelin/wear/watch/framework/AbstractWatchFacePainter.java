package fr.beldelin.wear.watch.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.format.Time;

import fr.beldelin.wear.watch.framework.bridge.BridgeConfig;
import fr.beldelin.wear.watch.framework.bridge.BridgeValue;
import fr.beldelin.wear.watch.framework.interactivearea.IInteractiveAreaUser;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.framework.utils.WidgetFormatter;

import java.util.Calendar;

public abstract class AbstractWatchFacePainter {
    private static final String TAG = "AbstractWatchFacePainte";

    protected int mAmbientColor;
    protected int mWidth;
    protected int mHeight;
    protected Context mContext;
    protected BridgeConfig mConfig;

    public class PainterTime {
        /**
         * Fixed placeholder time, used until one of the set methods runs.
         */
        int weekDay = 2;
        int hours = 22;
        int minutes = 9;
        int seconds = 38;
        int milliseconds = 0;

        private PainterTime() {}

        public void set(final Time time) {
            weekDay = time.weekDay;
            hours = time.hour;
            minutes = time.minute;
            seconds = time.second;
            // Milliseconds come from the system clock, not from the Time object, so they may not
            // match its seconds.
            milliseconds = (int) (System.currentTimeMillis() % 1000);
        }

        public void set(final Calendar calendar) {
            // DAY_OF_WEEK runs from 1 (Sunday) to 7; minus one gives 0 to 6 with Sunday as 0, the
            // same range as Time.weekDay.
            weekDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            hours = calendar.get(Calendar.HOUR_OF_DAY);
            minutes = calendar.get(Calendar.MINUTE);
            // Seconds and milliseconds are zeroed, so time set this way has minute precision.
            seconds = 0;
            milliseconds = 0;
        }

        public int getWeekDay() {
            return weekDay;
        }

        public int getHours() {
            return hours;
        }

        public int getMinutes() {
            return minutes;
        }

        public int getSeconds() {
            return seconds;
        }

        public int getMilliSeconds() {
            return milliseconds;
        }
    }

    protected PainterTime mTime;
    protected boolean mIsWidget;
    protected boolean mNeedPreviewOverlay = false;

    protected boolean mLowBitAmbient = false;
    protected boolean mBurnIn = false;
    protected float mScale = 0;
    protected boolean mIsRound = true;
    protected boolean mIsChin = false;
    protected BridgeValue<Boolean> mIsAmbientMode;
    protected BridgeValue<Boolean> mDataReady;
    protected WidgetFormatter mWidgetFormatter;

    private Bitmap mPreviewOverlay;

    /**
     * @param isWidget if true, draw(Canvas) uses the current calendar time
     */
    public AbstractWatchFacePainter(Context context, BridgeConfig config, boolean isWidget) {
        mContext = context;
        mConfig = config;
        mIsWidget = isWidget;
        mTime = new PainterTime();
        mWidgetFormatter = new WidgetFormatter();
    }

    /**
     * Unlike onSurfaceChanged, always recomputes. Size is stored before getScale and changeSurface
     * so subclasses see the new dimensions.
     */
    public float onForcedSurfaceChanged(int width, int height) {
        mWidth = width;
        mHeight = height;
        mScale = getScale();
        changeSurface();

        if (mNeedPreviewOverlay && !AbstractApplication.getInstance().isWear()) {
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.previewoverlay);
            Bitmap earlyBitmap = ((BitmapDrawable) drawable).getBitmap();
            // Both sides use mWidth, so the overlay is square even when the height differs.
            mPreviewOverlay = Bitmap.createScaledBitmap(earlyBitmap, mWidth, mWidth, true);
        }

        return mScale;
    }

    public float onSurfaceChanged(int width, int height) {
        // Runs only while the scale is still 0, so later size changes are ignored unless
        // onForcedSurfaceChanged is used; a getScale result of 0 makes this run again next time.
        if (0 == mScale) {
            mWidth = width;
            mHeight = height;
            mScale = getScale();
            changeSurface();
        }

        return mScale;
    }

    public abstract void changeSurface();

    public void draw(final Canvas canvas, final Time time) {
        mTime.set(time);
        drawNow(canvas);
    }

    public void draw(Canvas canvas) {
        // Without the widget flag, mTime keeps the last value from draw(Canvas, Time), or the
        // placeholder.
        if (mIsWidget) {
            mTime.set(Calendar.getInstance());
        }
        drawNow(canvas);
        // Drawn after drawNow so the overlay sits on top; draw(Canvas, Time) never draws it.
        if (null != mPreviewOverlay && mIsRound) {
            canvas.drawBitmap(mPreviewOverlay, 0f, 0f, null);
        }
    }

    /**
     * Reads the ambient state from the shared mIsAmbientMode bridge value.
     *
     * @return true if the system is in ambient mode.
     */
    protected boolean isInAmbientMode() {
        // mIsAmbientMode stays null until setBridgeAmbientMode is called, so calling this earlier
        // throws.
        return mIsAmbientMode.get();
    }

    public void setLowBitAmbient(boolean lowBitAmbient) {
        mLowBitAmbient = lowBitAmbient;
    }

    /**
     * Sets the state of burn-in protection mode.
     */
    public void setBurnIn(boolean burnInProtection) {
        mBurnIn = burnInProtection;
    }

    protected abstract float getScale();

    protected abstract void drawNow(Canvas canvas);

    public abstract void updateForAmbientMode(final boolean isInAmbientMode);

    /**
     * Stores the new ambient luminosity value and refreshes the ambient rendering when needed.
     *
     * @param color the ambient luminosity value
     */
    private void setAmbientColor(final int color) {
        Logger.d(TAG, "setAmbientColor: color value=" + color);
        mAmbientColor = color;

        // In ambient mode, refresh the rendering unless the ambient full setting is 2
        if (isInAmbientMode() && mConfig.getAmbientFull() != 2) {
            if (isInAmbientMode()) {
                updateForAmbientMode(mConfig.getAmbientFull() != 2);
            }
        }
    }

    /**
     * No string key is handled here.
     *
     * @param forKey the key value from {@link BaseConfig}
     * @param value  the new value for the key
     * @return true if the key was handled
     */
    public boolean updateUiForKey(final IInteractiveAreaUser interactiveAreaUser, final String forKey, final String value) {
        return false;
    }

    /**
     * @param forKey the key value from {@link BaseConfig}
     * @param value  the new value for the key
     * @return true if the key was handled
     */
    public boolean updateUiForKey(final IInteractiveAreaUser interactiveAreaUser, final String forKey, final int value) {
        boolean result = false;

        // The ambient luminosity key updates the ambient color.
        if (forKey.equals(BaseConfig.KEY_AMBIENT_LUMINOSITY)) {
            setAmbientColor(value);
            result = true;
        }

        return result;
    }

    public abstract void needGenerateBackgroundAmbient();

    public abstract void needGenerateBackgroundInteractive();

    public void setRound(boolean round) {
        mIsRound = round;
    }

    public void setChin(boolean chin) {
        mIsChin = chin;
    }

    public void setBridgeAmbientMode(final BridgeValue<Boolean> bridgeAmbiantMode) {
        mIsAmbientMode = bridgeAmbiantMode;
    }

    public void setBridgeDataReady(final BridgeValue<Boolean> bridgeDataReady) {
        mDataReady = bridgeDataReady;
    }

}
