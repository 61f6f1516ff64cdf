package fr.beldelin.wear.watch.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;

import fr.beldelin.wear.watch.framework.AbstractWatchFacePainter;
import fr.beldelin.wear.watch.framework.BaseConfig;
import fr.beldelin.wear.watch.framework.PathGiver;
import fr.beldelin.wear.watch.framework.bridge.BridgeConfig;
import fr.beldelin.wear.watch.framework.bridge.BridgeValue;
import fr.beldelin.wear.watch.framework.interactivearea.IInteractiveAreaUser;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveArea;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveAreaShortcut;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveAreaWidget;
import fr.beldelin.wear.watch.venom.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The venom face, drawn by the watch (isWidget false) and by the phone (isWidget true, at the
 * current time). Big time digits over a date line, three round widget slots in a row, the watch
 * battery below them, and a shortcut in each corner, on a background in BG_COLOR with a ring and
 * lines in BGSEC_COLOR. Positions are fractions of the surface; sizes are given for 454 pixels.
 */
public class WatchFacePainter extends AbstractWatchFacePainter {
    private static final String KEY_BG_COLOR = "BG_COLOR";
    private static final String KEY_BGSEC_COLOR = "BGSEC_COLOR";
    private static final String KEY_DIGIT_TEXT_COLOR = "DIGIT_TEXT_COLOR";

    public final InteractiveAreaWidget mWBatteryWatch;
    public final InteractiveAreaWidget mWidgetLeft;
    public final InteractiveAreaWidget mWidgetCenter;
    public final InteractiveAreaWidget mWidgetRight;
    public final InteractiveAreaShortcut mShortcutBLeft;
    public final InteractiveAreaShortcut mShortcutBRight;
    public final InteractiveAreaShortcut mShortcutTRight;
    public final InteractiveAreaShortcut mShortcutTLeft;
    private final InteractiveAreaWidget[] mWidgets;
    private final InteractiveAreaShortcut[] mShortcuts;

    private int mBgColor;
    private int mBgSecColor;
    private int mDigitColor = Color.WHITE;
    private final String[] mTimezones;

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSlotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTouchPaint = new Paint();
    /**
     * Made again at the next draw once set to null.
     */
    private Bitmap mBackgroundInteractive;
    private Bitmap mBackgroundAmbient;

    // ----------------------------------------------------------------------------------------------------------------
    // Constructor
    // ----------------------------------------------------------------------------------------------------------------

    /**
     * Creates the areas through the factories, with no widget and no shortcut until the config
     * gives their types.
     *
     * @param isWidget true on the phone: draw(Canvas) then draws the current time
     */
    public WatchFacePainter(final Context context, final IInteractiveAreaUser interactiveAreaUser, final PathGiver pathGiver, final BridgeConfig config, final boolean isWidget) {
        super(context, config, isWidget);
        Resources resources = context.getResources();
        mBgColor = resources.getColor(R.color.teal600_color_widgets_center);
        mBgSecColor = resources.getColor(R.color.amber600_color_widgets_center);
        mTimezones = resources.getStringArray(R.array.timezones);
        mAmbientColor = Color.WHITE;
        // Not ambient until the engine shares its own state.
        mIsAmbientMode = new BridgeValue<>(false);

        mWBatteryWatch = newWidget(interactiveAreaUser, "WBatteryWatch", BaseConfig.WIDGET_TYPE_WATCH, pathGiver);
        mWidgetLeft = newSlot(interactiveAreaUser, InteractiveAreaWidget.KEY_WIDGET_LEFT, Gravity.LEFT, 0, pathGiver);
        mWidgetCenter = newSlot(interactiveAreaUser, InteractiveAreaWidget.KEY_WIDGET_CENTER, Gravity.CENTER_HORIZONTAL, 1, pathGiver);
        mWidgetRight = newSlot(interactiveAreaUser, InteractiveAreaWidget.KEY_WIDGET_RIGHT, Gravity.RIGHT, 2, pathGiver);
        mShortcutBLeft = newShortcut("ShortcutBLeft", InteractiveAreaShortcut.KEY_SHORTCUT_BLEFT, BaseConfig.SHORTCUT_NONE);
        mShortcutBRight = newShortcut("ShortcutBRight", InteractiveAreaShortcut.KEY_SHORTCUT_BRIGHT, BaseConfig.SHORTCUT_NONE);
        mShortcutTRight = newShortcut("ShortcutTRight", InteractiveAreaShortcut.KEY_SHORTCUT_TRIGHT, BaseConfig.SHORTCUT_NONE);
        mShortcutTLeft = newShortcut("ShortcutTLeft", InteractiveAreaShortcut.KEY_SHORTCUT_TLEFT, BaseConfig.SHORTCUT_NONE);
        mWidgets = new InteractiveAreaWidget[]{mWidgetLeft, mWidgetCenter, mWidgetRight};
        mShortcuts = new InteractiveAreaShortcut[]{mShortcutTLeft, mShortcutTRight, mShortcutBLeft, mShortcutBRight};

        mSlotPaint.setColor(mBgSecColor);
        mTouchPaint.setStyle(Paint.Style.STROKE);
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Area factories
    // ----------------------------------------------------------------------------------------------------------------

    /**
     * The phone has no complications: this one shows the complication icon and no value.
     *
     * @param complicationLocation where the slot is, as Gravity.LEFT, CENTER_HORIZONTAL or RIGHT
     * @param complicationId       0, 1 and 2 for the WIDGET_LEFT, WIDGET_CENTER and WIDGET_RIGHT slots
     */
    protected InteractiveAreaWidget newComplication(IInteractiveAreaUser interactiveAreaUser, String keyPrefs, int complicationLocation, int complicationId, PathGiver pathGiver) {
        return new InteractiveAreaWidget(mContext, interactiveAreaUser, keyPrefs, BaseConfig.WIDGET_TYPE_COMPLICATION, pathGiver);
    }

    protected InteractiveAreaWidget newWidget(IInteractiveAreaUser interactiveAreaUser, String areaName, int type, PathGiver pathGiver) {
        return new InteractiveAreaWidget(mContext, interactiveAreaUser, areaName, type, pathGiver);
    }

    protected InteractiveAreaShortcut newShortcut(String areaName, String keyConfig, int type) {
        return new InteractiveAreaShortcut(mContext, areaName, keyConfig, type);
    }

    private InteractiveAreaWidget newSlot(IInteractiveAreaUser interactiveAreaUser, String key, int location, int complicationId, PathGiver pathGiver) {
        InteractiveAreaWidget widget = newWidget(interactiveAreaUser, key, BaseConfig.WIDGET_TYPE_NONE, pathGiver);
        widget.setComplication(newComplication(interactiveAreaUser, key, location, complicationId, pathGiver));
        return widget;
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Config
    // ----------------------------------------------------------------------------------------------------------------

    /**
     * Handles the face's colours, widget slots and shortcuts, and AMBIENT_DECO; the other keys are
     * read from the config when drawing.
     */
    @Override
    public boolean updateUiForKey(final IInteractiveAreaUser interactiveAreaUser, final String forKey, final int value) {
        switch (forKey) {
            case KEY_BG_COLOR:
                mBgColor = value;
                needGenerateBackgroundInteractive();
                return true;
            case KEY_BGSEC_COLOR:
                mBgSecColor = value;
                mSlotPaint.setColor(value);
                needGenerateBackgroundInteractive();
                return true;
            case KEY_DIGIT_TEXT_COLOR:
                mDigitColor = value;
                return true;
            case BaseConfig.KEY_AMBIENT_DECO:
                needGenerateBackgroundAmbient();
                return true;
            case InteractiveAreaWidget.KEY_WIDGET_LEFT:
                mWidgetLeft.setType(value);
                return true;
            case InteractiveAreaWidget.KEY_WIDGET_CENTER:
                mWidgetCenter.setType(value);
                return true;
            case InteractiveAreaWidget.KEY_WIDGET_RIGHT:
                mWidgetRight.setType(value);
                return true;
            case InteractiveAreaShortcut.KEY_SHORTCUT_TLEFT:
                mShortcutTLeft.setType(value);
                return true;
            case InteractiveAreaShortcut.KEY_SHORTCUT_TRIGHT:
                mShortcutTRight.setType(value);
                return true;
            case InteractiveAreaShortcut.KEY_SHORTCUT_BLEFT:
                mShortcutBLeft.setType(value);
                return true;
            case InteractiveAreaShortcut.KEY_SHORTCUT_BRIGHT:
                mShortcutBRight.setType(value);
                return true;
            default:
                return super.updateUiForKey(interactiveAreaUser, forKey, value);
        }
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Surface and ambient
    // ----------------------------------------------------------------------------------------------------------------

    @Override
    protected float getScale() {
        return mWidth / 454f;
    }

    @Override
    public void changeSurface() {
        place(mShortcutTLeft, 0.27f, 0.16f, 0.06f);
        place(mShortcutTRight, 0.73f, 0.16f, 0.06f);
        place(mShortcutBLeft, 0.27f, 0.84f, 0.06f);
        place(mShortcutBRight, 0.73f, 0.84f, 0.06f);
        place(mWidgetLeft, 0.29f, 0.69f, 0.085f);
        place(mWidgetCenter, 0.5f, 0.69f, 0.085f);
        place(mWidgetRight, 0.71f, 0.69f, 0.085f);
        place(mWBatteryWatch, 0.5f, 0.87f, 0.06f);
        mTouchPaint.setStrokeWidth(2 * mScale);
        needGenerateBackgroundInteractive();
        needGenerateBackgroundAmbient();
    }

    private void place(InteractiveArea area, float x, float y, float half) {
        area.setBounds((x - half) * mWidth, y * mHeight - half * mWidth, (x + half) * mWidth, y * mHeight + half * mWidth);
    }

    /**
     * The ambient colour may have changed: the ambient background is made again.
     */
    @Override
    public void updateForAmbientMode(final boolean isInAmbientMode) {
        needGenerateBackgroundAmbient();
    }

    @Override
    public void needGenerateBackgroundAmbient() {
        mBackgroundAmbient = null;
    }

    @Override
    public void needGenerateBackgroundInteractive() {
        mBackgroundInteractive = null;
    }

    /**
     * Interactive: BG_COLOR with a ring and two lines in BGSEC_COLOR. Ambient: black, with a thin
     * ring and lines in the ambient colour if AMBIENT_DECO is on.
     */
    private Bitmap createBackground(final boolean ambient) {
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(ambient ? Color.BLACK : mBgColor);
        if (ambient && !mConfig.getAmbientDeco()) {
            return bitmap;
        }
        Paint paint = new Paint();
        paint.setAntiAlias(!ambient || !mLowBitAmbient);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(ambient ? mAmbientColor : mBgSecColor);
        paint.setStrokeWidth(ambient ? 2 * mScale : 0.05f * mWidth);
        float inset = paint.getStrokeWidth() / 2;
        if (mIsRound) {
            canvas.drawCircle(mWidth / 2f, mHeight / 2f, mWidth / 2f - inset, paint);
        } else {
            canvas.drawRect(inset, inset, mWidth - inset, mHeight - inset, paint);
        }
        paint.setStrokeWidth(ambient ? 2 * mScale : 4 * mScale);
        canvas.drawLine(0.2f * mWidth, 0.32f * mHeight, 0.8f * mWidth, 0.32f * mHeight, paint);
        canvas.drawLine(0.2f * mWidth, 0.585f * mHeight, 0.8f * mWidth, 0.585f * mHeight, paint);
        return bitmap;
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Drawing
    // ----------------------------------------------------------------------------------------------------------------

    /**
     * In ambient mode, AMBIENT_FULL 0 keeps the time alone, 1 adds the date and widgets, and 2 keeps
     * the whole interactive face; BATTERYAMB keeps the battery.
     */
    @Override
    protected void drawNow(Canvas canvas) {
        boolean ambient = isInAmbientMode() && mConfig.getAmbientFull() != 2;
        if (ambient && mBackgroundAmbient == null) {
            mBackgroundAmbient = createBackground(true);
        } else if (!ambient && mBackgroundInteractive == null) {
            mBackgroundInteractive = createBackground(false);
        }
        canvas.drawBitmap(ambient ? mBackgroundAmbient : mBackgroundInteractive, 0, 0, null);

        mTextPaint.setColor(ambient ? mAmbientColor : mDigitColor);
        mTextPaint.setAntiAlias(!ambient || !mLowBitAmbient);
        mTextPaint.setStyle(ambient && mBurnIn ? Paint.Style.STROKE : Paint.Style.FILL);
        TimeZone zone = getTimeZone();
        drawTime(canvas, zone);

        if (!ambient || mConfig.getAmbientFull() == 1) {
            drawDate(canvas, zone);
            if (!mConfig.getComplicationHide()) {
                for (InteractiveAreaWidget widget : mWidgets) {
                    widget.draw(canvas, mSlotPaint, mTextPaint, mWidgetFormatter, ambient);
                }
            }
        }
        if (!mConfig.getHideBattW() && (!ambient || mConfig.getBatteryAmb())) {
            mWBatteryWatch.draw(canvas, mSlotPaint, mTextPaint, mWidgetFormatter, ambient);
        }
        if (ambient) {
            return;
        }
        if (!mConfig.getShortcutHide()) {
            for (InteractiveAreaShortcut shortcut : mShortcuts) {
                shortcut.draw(canvas, mTextPaint);
            }
        }
        if (mConfig.getTouchAreas()) {
            mTouchPaint.setColor(mDigitColor);
            mWBatteryWatch.drawBounds(canvas, mTouchPaint);
            for (InteractiveArea area : mWidgets) {
                area.drawBounds(canvas, mTouchPaint);
            }
            for (InteractiveArea area : mShortcuts) {
                area.drawBounds(canvas, mTouchPaint);
            }
        }
    }

    /**
     * @return the zone of TIMEZONE: 0 is the watch's own zone, n the zone n - 1 of the timezones
     * array
     */
    private TimeZone getTimeZone() {
        int index = mConfig.getTimezone();
        return index == 0 ? TimeZone.getDefault() : TimeZone.getTimeZone(mTimezones[index - 1]);
    }

    /**
     * Hours ending left of the middle, minutes starting right of it, and the separator in the middle, which shows on
     * even seconds only with SECOND_DOTS (always in ambient mode).
     */
    private void drawTime(Canvas canvas, TimeZone zone) {
        long now = System.currentTimeMillis();
        // The painter's time is the watch's own; another zone shifts it by the offsets' difference.
        int shift = (zone.getOffset(now) - TimeZone.getDefault().getOffset(now)) / 60000;
        int minutesOfDay = ((mTime.getHours() * 60 + mTime.getMinutes() + shift) % 1440 + 1440) % 1440;
        int hours = minutesOfDay / 60;
        if (mConfig.getTwelveMode()) {
            hours = (hours + 11) % 12 + 1;
        }
        float baseline = 0.555f * mHeight;
        mTextPaint.setTextSize(0.28f * mWidth);
        mTextPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(String.format(Locale.US, mConfig.getLeadingZero() ? "%02d" : "%d", hours), 0.47f * mWidth, baseline, mTextPaint);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(String.format(Locale.US, "%02d", minutesOfDay % 60), 0.53f * mWidth, baseline, mTextPaint);
        if (!mConfig.getSecondDots() || isInAmbientMode() || mTime.getSeconds() % 2 == 0) {
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(":", 0.5f * mWidth, baseline - 0.02f * mWidth, mTextPaint);
        }
    }

    /**
     * Day and month names in the device's language, or in US English with FORCED_US_DATE; the day
     * before the month with EUROPEAN_DATE; the week day and day alone with SMALL_DATE.
     */
    private void drawDate(Canvas canvas, TimeZone zone) {
        Locale locale = mConfig.getForcedUsDate() ? Locale.US : Locale.getDefault();
        String pattern = mConfig.getSmallDate() ? "EEE d" : mConfig.getEuropeanDate() ? "EEE d MMM" : "EEE MMM d";
        SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
        format.setTimeZone(zone);
        mTextPaint.setTextSize(0.065f * mWidth);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(format.format(new Date()).toUpperCase(locale), 0.5f * mWidth, 0.29f * mHeight, mTextPaint);
    }
}
