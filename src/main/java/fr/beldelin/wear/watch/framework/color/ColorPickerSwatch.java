package fr.beldelin.wear.watch.framework.color;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * One colour of the picker's palette: a tap tells the listener of its colour. The selected swatch
 * carries a check mark in black or white, whichever shows on its colour.
 */
public class ColorPickerSwatch extends ColorPanelView implements View.OnClickListener {
    private final OnColorSelectedListener mListener;
    private final Paint mCheckPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mCheck = new Path();

    public ColorPickerSwatch(Context context, int color, boolean checked, OnColorSelectedListener listener) {
        super(context, null);
        mListener = listener;
        setColor(color);
        setSelected(checked);
        setOnClickListener(this);
        mCheckPaint.setStyle(Paint.Style.STROKE);
        mCheckPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        // Perceived brightness of the colour decides the mark's colour.
        boolean light = Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114 > 160000;
        mCheckPaint.setColor(light ? Color.BLACK : Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSelected()) {
            float w = getWidth();
            float h = getHeight();
            mCheck.reset();
            mCheck.moveTo(w * 0.3f, h * 0.5f);
            mCheck.lineTo(w * 0.45f, h * 0.65f);
            mCheck.lineTo(w * 0.7f, h * 0.35f);
            canvas.drawPath(mCheck, mCheckPaint);
        }
    }

    @Override
    public void onClick(View v) {
        mListener.onColorSelected(getColor());
    }

    /**
     * Told of the colour the user picked.
     */
    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }
}
