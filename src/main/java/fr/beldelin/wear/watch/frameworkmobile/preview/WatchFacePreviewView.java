package fr.beldelin.wear.watch.frameworkmobile.preview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.view.View;

import fr.beldelin.wear.watch.frameworkmobile.AbstractWatchFaceView;

/**
 * The live preview of the config screen: the face at the painter's fixed preview time, as a round
 * watch in the middle of the view, redrawn at each config change.
 */
public class WatchFacePreviewView extends View {
    private final AbstractWatchFaceView mPreview;
    private final Path mClip = new Path();
    private int mSide;

    public WatchFacePreviewView(Context context) {
        super(context);
        mPreview = AbstractWatchFaceView.create(context, false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mSide = Math.min(w, h);
        mClip.reset();
        mClip.addCircle(mSide / 2f, mSide / 2f, mSide / 2f, Path.Direction.CW);
        mPreview.onSurfaceChanged(mSide, mSide);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mSide > 0) {
            canvas.translate((getWidth() - mSide) / 2f, (getHeight() - mSide) / 2f);
            canvas.clipPath(mClip);
            mPreview.drawStuff(canvas);
        }
    }

    public void updateUiForKey(String key, int value) {
        mPreview.updateUiForKey(key, value);
        invalidate();
    }

    public void updateUiForKey(String key, String value) {
        mPreview.updateUiForKey(key, value);
        invalidate();
    }
}
