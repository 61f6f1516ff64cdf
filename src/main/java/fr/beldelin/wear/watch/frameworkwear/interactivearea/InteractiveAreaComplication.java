package fr.beldelin.wear.watch.frameworkwear.interactivearea;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Icon;
import android.support.wearable.complications.ComplicationData;

import fr.beldelin.wear.watch.framework.BaseConfig;
import fr.beldelin.wear.watch.framework.PathGiver;
import fr.beldelin.wear.watch.framework.interactivearea.IInteractiveAreaUser;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveAreaWidget;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.framework.utils.WidgetFormatter;
import fr.beldelin.wear.watch.frameworkwear.activity.ComplicationRequestActivity;

/**
 * Complication shown in a widget slot whose type is WIDGET_TYPE_COMPLICATION. The engine hands it
 * the data of its complication id; it draws the types that ComplicationRequestActivity asks for
 * (short text, small image, ranged value, icon). A tap runs the data's tap action, or asks for a
 * provider when none is set.
 */
public class InteractiveAreaComplication extends InteractiveAreaWidget {
    private static final String TAG = "InteractiveAreaComplica";

    private final int mComplicationId;
    /**
     * The last data given by the system, or null until it gives one.
     */
    private ComplicationData mData;

    // ----------------------------------------------------------------------------------------------------------------
    // Constructor
    // ----------------------------------------------------------------------------------------------------------------

    /**
     * @param keyPrefs             the config key of the widget slot
     * @param complicationLocation where the slot is (Gravity.LEFT, CENTER_HORIZONTAL or RIGHT); the
     *                             bounds come from the slot
     * @param complicationId       the id of the complication, see getComplicationIdByKey
     */
    public InteractiveAreaComplication(Context context, IInteractiveAreaUser interactiveAreaUser, String keyPrefs, int complicationLocation, int complicationId, PathGiver pathGiver) {
        super(context, interactiveAreaUser, keyPrefs, BaseConfig.WIDGET_TYPE_COMPLICATION, pathGiver);
        mComplicationId = complicationId;
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Keys
    // ----------------------------------------------------------------------------------------------------------------

    /**
     * @return true if the key is the config key of a widget slot, which may hold a complication
     */
    public static boolean isConfigKey(String key) {
        return getComplicationIdByKey(key) != -1;
    }

    /**
     * @return 0, 1 and 2 for WIDGET_LEFT, WIDGET_CENTER and WIDGET_RIGHT, -1 for any other key
     */
    public static int getComplicationIdByKey(String key) {
        if (KEY_WIDGET_LEFT.equals(key)) {
            return 0;
        } else if (KEY_WIDGET_CENTER.equals(key)) {
            return 1;
        } else if (KEY_WIDGET_RIGHT.equals(key)) {
            return 2;
        }
        return -1;
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Data
    // ----------------------------------------------------------------------------------------------------------------

    public int getComplicationId() {
        return mComplicationId;
    }

    /**
     * Keeps the data and loads its icon, the small image for TYPE_SMALL_IMAGE.
     */
    public void setComplicationData(ComplicationData data) {
        Logger.d(TAG, "setComplicationData: " + mComplicationId + " type=" + data.getType());
        mData = data;
        if (isDrawn()) {
            Icon icon = data.getType() == ComplicationData.TYPE_SMALL_IMAGE ? data.getSmallImage() : data.getIcon();
            mIcon = icon == null ? null : icon.loadDrawable(mContext);
            needRefreshVisualContent = false;
        } else {
            needRefreshVisualContent = true;
        }
    }

    /**
     * @return true if the data is of a type drawn here
     */
    private boolean isDrawn() {
        if (mData == null) {
            return false;
        }
        switch (mData.getType()) {
            case ComplicationData.TYPE_SHORT_TEXT:
            case ComplicationData.TYPE_SMALL_IMAGE:
            case ComplicationData.TYPE_RANGED_VALUE:
            case ComplicationData.TYPE_ICON:
                return true;
            default:
                return false;
        }
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Taps
    // ----------------------------------------------------------------------------------------------------------------

    /**
     * Without a provider (TYPE_NOT_CONFIGURED or TYPE_EMPTY), opens the provider chooser for this
     * complication; otherwise runs the data's tap action, if any.
     */
    @Override
    public void executeInteractivity() {
        if (mData == null) {
            return;
        }
        if (mData.getType() == ComplicationData.TYPE_NOT_CONFIGURED || mData.getType() == ComplicationData.TYPE_EMPTY) {
            Intent intent = new Intent(mContext, ComplicationRequestActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("COMPLICATION_ID", mComplicationId);
            mContext.startActivity(intent);
        } else if (mData.getTapAction() != null) {
            try {
                mData.getTapAction().send();
            } catch (PendingIntent.CanceledException e) {
                Logger.e(TAG, "executeInteractivity: tap action canceled", e);
            }
        }
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Visual content
    // ----------------------------------------------------------------------------------------------------------------

    /**
     * Draws a disc and the data: the icon or image alone in the middle, or above the short text; a
     * ranged value adds an arc. In ambient mode the disc and the images are left out. Data of
     * another type shows the complication icon and no value.
     */
    @Override
    public void draw(Canvas canvas, Paint fillPaint, Paint textPaint, WidgetFormatter formatter, boolean ambient) {
        if (!isDrawn()) {
            super.draw(canvas, fillPaint, textPaint, formatter, ambient);
            return;
        }
        float radius = mBounds.width() / 2;
        if (!ambient) {
            canvas.drawCircle(mBounds.centerX(), mBounds.centerY(), radius, fillPaint);
        }
        if (mData.getType() == ComplicationData.TYPE_RANGED_VALUE && mData.getMaxValue() > mData.getMinValue()) {
            drawArc(canvas, textPaint, 360 * (mData.getValue() - mData.getMinValue()) / (mData.getMaxValue() - mData.getMinValue()));
        }
        if (mData.getShortText() != null) {
            drawContent(canvas, mData.getShortText().getText(mContext, System.currentTimeMillis()).toString(), textPaint, !ambient);
        } else if (!ambient && mIcon != null) {
            int half = (int) (radius * 0.6f);
            mIcon.setBounds((int) mBounds.centerX() - half, (int) mBounds.centerY() - half, (int) mBounds.centerX() + half, (int) mBounds.centerY() + half);
            mIcon.draw(canvas);
        }
    }
}
