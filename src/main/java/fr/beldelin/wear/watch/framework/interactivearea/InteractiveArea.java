package fr.beldelin.wear.watch.framework.interactivearea;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import fr.beldelin.wear.watch.framework.R;
import fr.beldelin.wear.watch.framework.utils.Logger;

/**
 * A tap area of the face: its bounds, its type, and the icon and text that it shows for its type.
 * Subclasses load the icon and text in initVisualContent and act on a tap in executeInteractivity.
 */
public abstract class InteractiveArea {
    private static final String TAG = "InteractiveArea";

    protected Context mContext;
    protected String mAreaName;
    protected int mType;
    /**
     * Set by the painter when the surface changes; the bounds of the area, in pixels.
     */
    protected RectF mBounds = new RectF();
    protected Drawable mIcon;
    protected String mText = "";
    /**
     * Set on a type change; the next draw then calls initVisualContent.
     */
    protected boolean needRefreshVisualContent = true;
    protected final Paint mPaint = new Paint();

    // ----------------------------------------------------------------------------------------------------------------
    // Constructor
    // ----------------------------------------------------------------------------------------------------------------

    /**
     * The type is stored as it is: setType is not called, as subclasses may need their own fields
     * for it.
     *
     * @param areaName names the area in the logs
     */
    public InteractiveArea(Context context, String areaName, int type) {
        mContext = context;
        mAreaName = areaName;
        mType = type;
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Type
    // ----------------------------------------------------------------------------------------------------------------

    public void setType(int type) {
        mType = type;
        needRefreshVisualContent = true;
    }

    public boolean isType(int type) {
        return mType == type;
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Bounds and taps
    // ----------------------------------------------------------------------------------------------------------------

    public void setBounds(float left, float top, float right, float bottom) {
        mBounds.set(left, top, right, bottom);
    }

    public boolean isHit(float x, float y) {
        return mBounds.contains(x, y);
    }

    /**
     * Runs the area's action if the tap is inside its bounds.
     *
     * @return true if the tap was inside
     */
    public boolean onTap(float x, float y) {
        if (!isHit(x, y)) {
            return false;
        }
        executeInteractivity();
        return true;
    }

    /**
     * Does nothing here: on the watch, the subclasses open the screen or app of the type.
     */
    public void executeInteractivity() {
    }

    /**
     * Starts the first of the given activities that is installed, or tells that none is.
     *
     * @param packagesAndClasses package and class names, by pairs, in the order to try them
     */
    protected void executeShortcut(String... packagesAndClasses) {
        for (int i = 0; i + 1 < packagesAndClasses.length; i += 2) {
            Intent intent = new Intent();
            intent.setClassName(packagesAndClasses[i], packagesAndClasses[i + 1]);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (mContext.getPackageManager().resolveActivity(intent, 0) != null) {
                Logger.d(TAG, "executeShortcut: " + mAreaName + " starts " + packagesAndClasses[i + 1]);
                mContext.startActivity(intent);
                return;
            }
        }
        Logger.d(TAG, "executeShortcut: " + mAreaName + " found no activity");
        Toast.makeText(mContext, R.string.unableShortcut, Toast.LENGTH_SHORT).show();
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Visual content
    // ----------------------------------------------------------------------------------------------------------------

    /**
     * Sets mIcon and mText for the current type.
     */
    protected abstract void initVisualContent();

    protected void refreshVisualContent() {
        if (needRefreshVisualContent) {
            needRefreshVisualContent = false;
            initVisualContent();
        }
    }

    /**
     * @return the drawable at index of the array resource, or null for an empty entry
     */
    protected Drawable getArrayDrawable(int arrayId, int index) {
        TypedArray drawables = mContext.getResources().obtainTypedArray(arrayId);
        Drawable drawable = drawables.getDrawable(index);
        drawables.recycle();
        return drawable;
    }

    /**
     * Draws the icon in the upper part of the bounds and the text below it, or the text alone in
     * the middle. The text shrinks to fit the width.
     *
     * @param textPaint gives the colour, style and typeface of the text
     * @param withIcon  false to leave the icon out (ambient mode)
     */
    protected void drawContent(Canvas canvas, String text, Paint textPaint, boolean withIcon) {
        float height = mBounds.height();
        float width = mBounds.width() * 0.9f;
        mPaint.set(textPaint);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(height * 0.26f);
        float textWidth = mPaint.measureText(text);
        if (textWidth > width) {
            mPaint.setTextSize(mPaint.getTextSize() * width / textWidth);
        }
        float baseline = mBounds.centerY() + mPaint.getTextSize() * 0.35f;
        if (withIcon && mIcon != null) {
            int half = (int) (height * 0.2f);
            int top = (int) (mBounds.top + height * 0.12f);
            mIcon.setBounds((int) mBounds.centerX() - half, top, (int) mBounds.centerX() + half, top + 2 * half);
            mIcon.draw(canvas);
            baseline = mBounds.top + height * 0.8f;
        }
        canvas.drawText(text, mBounds.centerX(), baseline, mPaint);
    }

    /**
     * Draws the outline of the bounds, to show where to tap.
     */
    public void drawBounds(Canvas canvas, Paint paint) {
        canvas.drawRect(mBounds, paint);
    }
}
