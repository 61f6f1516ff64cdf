package fr.beldelin.wear.watch.venom;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.support.wearable.watchface.WatchFaceService;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import org.robolectric.Robolectric;

/**
 * Plays the watch's system UI for the face under Robolectric: creates the WatchFaceService and its
 * engine on a round bitmap-backed surface, makes it visible, and turns ambient mode, taps and
 * frames.
 */
public class WatchFaceHost implements SurfaceHolder {

    public final fr.beldelin.wear.watch.venom.WatchFaceService.Engine engine;
    private final Bitmap mBitmap;

    public WatchFaceHost(int size) {
        mBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        engine = Robolectric.buildService(fr.beldelin.wear.watch.venom.WatchFaceService.class).create().get().onCreateEngine();
        engine.onCreate(this);
        engine.onApplyWindowInsets(new WindowInsets.Builder().setRound(true).build());
        engine.onPropertiesChanged(new Bundle());
        engine.onSurfaceChanged(this, PixelFormat.RGBA_8888, size, size);
        engine.setVisible(true);
        idle();
    }

    /** Runs what the main looper has due: connection, config fetch, data and complications. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws one frame, interactive or ambient, and returns a copy of it. */
    public Bitmap frame(boolean ambient) {
        engine.setAmbientMode(ambient);
        idle();
        engine.onSurfaceRedrawNeeded(this);
        return mBitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    public void tap(float x, float y) {
        engine.onTapCommand(WatchFaceService.TAP_TYPE_TAP, (int) x, (int) y, 0);
        idle();
    }

    @Override
    public Canvas lockCanvas() {
        return new Canvas(mBitmap);
    }

    @Override
    public Canvas lockCanvas(Rect dirty) {
        return lockCanvas();
    }

    @Override
    public void unlockCanvasAndPost(Canvas canvas) {
    }

    @Override
    public Rect getSurfaceFrame() {
        return new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
    }

    @Override
    public Surface getSurface() {
        return null;
    }

    @Override
    public void addCallback(Callback callback) {
    }

    @Override
    public void removeCallback(Callback callback) {
    }

    @Override
    public boolean isCreating() {
        return false;
    }

    @Override
    public void setType(int type) {
    }

    @Override
    public void setFixedSize(int width, int height) {
    }

    @Override
    public void setSizeFromLayout() {
    }

    @Override
    public void setFormat(int format) {
    }

    @Override
    public void setKeepScreenOn(boolean screenOn) {
    }
}
