// Stand-in for the Wear support library's WatchFaceService: a wallpaper service whose engine gets the
// watch's system UI events. Whoever plays the system UI (a launcher or a test) drives the engine: it
// passes its surface to onCreate/onSurfaceChanged, turns ambient mode and visibility with
// setAmbientMode/setVisible, and calls onTapCommand, onPropertiesChanged, onTimeTick,
// onApplyWindowInsets and onComplicationDataUpdate itself.
package android.support.wearable.watchface;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.support.wearable.complications.ComplicationData;
import android.util.SparseIntArray;
import android.view.SurfaceHolder;

public abstract class WatchFaceService extends WallpaperService {

    public static final int TAP_TYPE_TAP = 2;
    public static final String PROPERTY_LOW_BIT_AMBIENT = "low_bit_ambient";
    public static final String PROPERTY_BURN_IN_PROTECTION = "burn_in_protection";

    @Override
    public abstract Engine onCreateEngine();

    public class Engine extends WallpaperService.Engine {

        final Handler mHandler = new Handler(Looper.getMainLooper());
        private final SparseIntArray mDefaultProviders = new SparseIntArray();
        private SurfaceHolder mSurfaceHolder;
        private boolean mAmbient;
        private boolean mVisible;

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            mSurfaceHolder = holder;
        }

        @Override
        public void onDestroy() {
            mHandler.removeCallbacksAndMessages(null);
            super.onDestroy();
        }

        /** The holder given to onCreate: the system UI's surface. */
        @Override
        public SurfaceHolder getSurfaceHolder() {
            return mSurfaceHolder;
        }

        /** For the system UI: enters or leaves ambient mode, telling onAmbientModeChanged of a change. */
        public void setAmbientMode(boolean inAmbientMode) {
            if (mAmbient != inAmbientMode) {
                mAmbient = inAmbientMode;
                onAmbientModeChanged(inAmbientMode);
            }
        }

        /** For the system UI: shows or hides the face, telling onVisibilityChanged of a change. */
        public void setVisible(boolean visible) {
            if (mVisible != visible) {
                mVisible = visible;
                onVisibilityChanged(visible);
            }
        }

        @Override
        public boolean isInAmbientMode() {
            return mAmbient;
        }

        @Override
        public boolean isVisible() {
            return mVisible;
        }

        public void onAmbientModeChanged(boolean inAmbientMode) {
        }

        public void onPropertiesChanged(Bundle properties) {
        }

        public void onTimeTick() {
        }

        public void onTapCommand(int tapType, int x, int y, long eventTime) {
        }

        public void onComplicationDataUpdate(int watchFaceComplicationId, ComplicationData data) {
        }

        /** The system UI here sends every tap to onTapCommand, so the style is not kept. */
        public void setWatchFaceStyle(WatchFaceStyle watchFaceStyle) {
        }

        public void setDefaultSystemComplicationProvider(int watchFaceComplicationId, int systemProvider, int type) {
            mDefaultProviders.put(watchFaceComplicationId, systemProvider);
        }

        /**
         * As the system does, sends each active complication its first data: no provider ran here, so
         * one with a default system provider gets TYPE_NO_DATA and any other TYPE_NOT_CONFIGURED.
         */
        public void setActiveComplications(final int... watchFaceComplicationIds) {
            mHandler.post(() -> {
                for (int id : watchFaceComplicationIds) {
                    onComplicationDataUpdate(id, new ComplicationData.Builder(mDefaultProviders.get(id) != 0
                            ? ComplicationData.TYPE_NO_DATA : ComplicationData.TYPE_NOT_CONFIGURED).build());
                }
            });
        }
    }
}
