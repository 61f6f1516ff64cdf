// Stand-in for the Wear support library's CanvasWatchFaceService: its engine draws a frame through
// onDraw on the canvas of the surface the system UI gave it, on the main looper after invalidate(),
// after a surface change, and at once when the system UI asks for a redraw (onSurfaceRedrawNeeded).
package android.support.wearable.watchface;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;

public class CanvasWatchFaceService extends WatchFaceService {

    @Override
    public Engine onCreateEngine() {
        return new Engine();
    }

    public class Engine extends WatchFaceService.Engine {

        private boolean mDrawPending;
        private final Runnable mDraw = () -> {
            mDrawPending = false;
            draw();
        };

        public void onDraw(Canvas canvas, Rect bounds) {
        }

        /** Draws a frame soon, on the main thread; several calls before it make one frame. */
        public void invalidate() {
            if (!mDrawPending) {
                mDrawPending = true;
                mHandler.post(mDraw);
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            invalidate();
        }

        @Override
        public void onSurfaceRedrawNeeded(SurfaceHolder holder) {
            super.onSurfaceRedrawNeeded(holder);
            draw();
        }

        private void draw() {
            SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = holder == null ? null : holder.lockCanvas();
            if (canvas != null) {
                try {
                    onDraw(canvas, holder.getSurfaceFrame());
                } finally {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }
}
