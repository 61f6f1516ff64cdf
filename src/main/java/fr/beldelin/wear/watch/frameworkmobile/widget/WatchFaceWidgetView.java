/*
 * Custom view that renders a watch face preview clipped to a circle. init() creates the preview
 * object, onLayout() passes the view size to it, and onDraw() has the preview paint into a fresh
 * bitmap that is composited over a filled circle. refreshData() and refreshConfig() pass widget
 * data through to the preview; neither calls invalidate(), so the caller must trigger the redraw.
 */
package fr.beldelin.wear.watch.frameworkmobile.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkmobile.AbstractWatchFaceView;
import fr.beldelin.wear.watch.frameworkmobile.service.UpdateWidgetService;

public class WatchFaceWidgetView extends View {
    private static final String TAG = "WatchFaceWidgetView";
    protected int mWidth;
    protected int mHeight;
    protected AbstractWatchFaceView mPreview;
    /**
     * Starts empty and takes the view size in onLayout(), so onDraw() draws nothing until a layout
     * pass has run.
     */
    private Rect mPaintRect;
    private Paint mPaint;
    private Paint mPaintXFer;

    public WatchFaceWidgetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public WatchFaceWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WatchFaceWidgetView(Context context) {
        super(context);
        init();
    }

    protected void init() {
        Logger.d(TAG, "init: ");
        mPaintRect = new Rect(0,0,0,0);
        mPaint = new Paint();
        mPaint.setColor(0xff424242);

        mPaintXFer = new Paint();
        mPaintXFer.setColor(0xff424242);
        // SRC_IN keeps bitmap pixels only where the destination is already opaque, which is the
        // circle drawn with mPaint just before.
        mPaintXFer.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        mPreview = AbstractWatchFaceView.create(getContext(), true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mPaintRect.isEmpty()) {
            // Clip the watch face bitmap to a circle
            canvas.drawARGB(0, 0, 0, 0);
            // The radius is half the width, so the circle fits the view exactly only when width
            // equals height.
            canvas.drawCircle(mWidth / 2.0f, mHeight / 2.0f, mWidth / 2.0f, mPaint);
            canvas.drawBitmap(generateBitmap(), mPaintRect, mPaintRect, mPaintXFer);
        }
    }

    private Bitmap generateBitmap() {
        // A new bitmap is allocated on every draw; at 400 by 400 pixels and 4 bytes per ARGB_8888
        // pixel, that is 640,000 bytes each frame.
        Bitmap generated = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(generated);
        mPreview.drawStuff(canvas);
        return generated;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        mWidth = right - left;
        mHeight = bottom - top;
        Logger.d(TAG, "onLayout: mWidth = "+ mWidth);
        Logger.d(TAG, "onLayout: mHeight = "+ mHeight);

        mPaintRect.right = mWidth;
        mPaintRect.bottom = mHeight;

        // Keeps the preview's drawing size in step with this view, so generateBitmap() and
        // drawStuff() work on the same dimensions.
        mPreview.onSurfaceChanged(mWidth, mHeight);
    }

    public void refreshData(UpdateWidgetService.WidgetFeeder widgetFeeder) {
        mPreview.refreshData(widgetFeeder);
    }

    public void refreshConfig(UpdateWidgetService.WidgetFeeder widgetFeeder) {
        mPreview.refreshConfig(widgetFeeder);
    }
}
