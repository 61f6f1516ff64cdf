/*
 * setColor stores a colour and asks for a redraw; onDraw then fills a centred circle with it and
 * strokes the same circle with a grey line one density unit wide, and ColorPickerSwatch draws its
 * check mark after calling this onDraw.
 */
package fr.beldelin.wear.watch.framework.color;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows one colour as a disc with a thin grey border, so light colours stay visible.
 */
public class ColorPanelView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mColor = Color.BLACK;

    public ColorPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.GRAY);
        // One dp in pixels, for example 2 on a density-2 screen.
        mBorderPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setColor(int color) {
        mColor = color;
        invalidate();
    }

    public int getColor() {
        return mColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Taking off the stroke width keeps the border inside the view: a 48 by 40 view with a
        // 2-pixel border gets radius (40 - 2) / 2 = 19, and the outer half of the stroke reaches
        // 20.
        float radius = (Math.min(getWidth(), getHeight()) - mBorderPaint.getStrokeWidth()) / 2f;
        mPaint.setColor(mColor);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mPaint);
        // Drawn after the fill so the border lies on top of it.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mBorderPaint);
    }
}
