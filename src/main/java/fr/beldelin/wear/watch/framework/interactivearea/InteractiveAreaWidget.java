package fr.beldelin.wear.watch.framework.interactivearea;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import fr.beldelin.wear.watch.framework.BaseConfig;
import fr.beldelin.wear.watch.framework.PathGiver;
import fr.beldelin.wear.watch.framework.R;
import fr.beldelin.wear.watch.framework.bridge.BridgeConfig;
import fr.beldelin.wear.watch.framework.bridge.BridgeValue;
import fr.beldelin.wear.watch.framework.utils.WidgetFormatter;

/**
 * Round widget of the face. Its type is one of the BaseConfig.WIDGET_TYPE_* values; it shows the
 * icon of its type and the text of its value. The engine feeds the value and its detail through
 * the bridge. A widget slot may hold a complication, which draws and takes the taps while the
 * slot's type is WIDGET_TYPE_COMPLICATION.
 */
public class InteractiveAreaWidget extends InteractiveArea {
    public static final String KEY_WIDGET_LEFT = "WIDGET_LEFT";
    public static final String KEY_WIDGET_CENTER = "WIDGET_CENTER";
    public static final String KEY_WIDGET_RIGHT = "WIDGET_RIGHT";

    protected BridgeConfig mConfig;
    protected PathGiver mPathGiver;
    /**
     * The value (null until one has come) and its detail string ("" until one has come).
     */
    protected BridgeValue<Integer> mBridge = new BridgeValue<>(null);
    protected InteractiveAreaWidget mComplication;

    // ----------------------------------------------------------------------------------------------------------------
    // Constructor
    // ----------------------------------------------------------------------------------------------------------------

    public InteractiveAreaWidget(Context context, IInteractiveAreaUser interactiveAreaUser, String areaName, int type, PathGiver pathGiver) {
        super(context, areaName, type);
        mConfig = interactiveAreaUser.getConfig();
        mPathGiver = pathGiver;
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Data
    // ----------------------------------------------------------------------------------------------------------------

    /**
     * The value of the former type no longer holds, so it is cleared until the engine feeds the
     * new one.
     */
    @Override
    public void setType(int type) {
        super.setType(type);
        mBridge.set(null);
        mBridge.setData("");
    }

    public BridgeValue<Integer> getBridge() {
        return mBridge;
    }

    /**
     * @return the path of the DataItem that feeds this widget, or null if its type has none
     */
    public String getDataPath() {
        return mPathGiver.getWidgetPath(mType);
    }

    /**
     * Gives the slot its complication, which then shares the slot's bounds.
     */
    public void setComplication(InteractiveAreaWidget complication) {
        mComplication = complication;
        complication.mBounds = mBounds;
    }

    public InteractiveAreaWidget getComplication() {
        return mComplication;
    }

    private boolean isComplicationShown() {
        return mComplication != null && isType(BaseConfig.WIDGET_TYPE_COMPLICATION);
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Taps
    // ----------------------------------------------------------------------------------------------------------------

    @Override
    public boolean onTap(float x, float y) {
        return isComplicationShown() ? mComplication.onTap(x, y) : super.onTap(x, y);
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Visual content
    // ----------------------------------------------------------------------------------------------------------------

    /**
     * Takes the icon of the type from widget_drawable_arrays, which follows the widget positions of
     * BaseConfig.
     */
    @Override
    protected void initVisualContent() {
        mIcon = getArrayDrawable(R.array.widget_drawable_arrays, BaseConfig.getWidgetIndex(mType));
    }

    /**
     * Draws a disc, the icon and the value text; battery levels also get an arc. In ambient mode
     * only the arc and the text are drawn. The "none" type draws nothing.
     *
     * @param fillPaint the paint of the disc
     * @param textPaint gives the colour of the text and the arc
     */
    public void draw(Canvas canvas, Paint fillPaint, Paint textPaint, WidgetFormatter formatter, boolean ambient) {
        if (isComplicationShown()) {
            mComplication.draw(canvas, fillPaint, textPaint, formatter, ambient);
            return;
        }
        if (isType(BaseConfig.WIDGET_TYPE_NONE)) {
            return;
        }
        refreshVisualContent();
        float radius = mBounds.width() / 2;
        if (!ambient) {
            canvas.drawCircle(mBounds.centerX(), mBounds.centerY(), radius, fillPaint);
        }
        Integer value = mBridge.get();
        if (value != null && (isType(BaseConfig.WIDGET_TYPE_MOBILE) || isType(BaseConfig.WIDGET_TYPE_WATCH))) {
            drawArc(canvas, textPaint, 3.6f * value);
        }
        drawContent(canvas, formatter.format(mType, value, mConfig), textPaint, !ambient);
    }

    /**
     * Draws an arc inside the rim, clockwise from the top.
     *
     * @param textPaint gives the colour of the arc
     * @param sweep     the arc's angle, in degrees
     */
    protected void drawArc(Canvas canvas, Paint textPaint, float sweep) {
        float radius = mBounds.width() / 2;
        mPaint.set(textPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(radius * 0.08f);
        RectF arc = new RectF(mBounds);
        arc.inset(radius * 0.06f, radius * 0.06f);
        canvas.drawArc(arc, -90, sweep, false, mPaint);
    }
}
