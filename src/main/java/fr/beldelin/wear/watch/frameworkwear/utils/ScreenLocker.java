/*
 * Keeps the screen on for a configured span by holding a screen-bright wake lock and posting a
 * delayed release. setOverride picks the span from the screen_on_array resource by index and flags
 * when it changed; wakeUpScreen then either acquires the lock and schedules its release or, for a
 * zero span right after a change, drops any lock still held. dispose cancels the pending release
 * and releases a held lock.
 */
package fr.beldelin.wear.watch.frameworkwear.utils;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;

import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkwear.R;

public class ScreenLocker {

    private final Context mContext;
    private int mScreenOnOverride = 0;
    private boolean mScreenOnOverrideNeeded = false;
    private static final String TAG = "ScreenLocker";
    private PowerManager.WakeLock mWakeLock;

    /**
     * The Handler binds to the looper of the thread that builds this object, and mRunReleaseLock
     * runs on it.
     */
    Handler mHandlerScreenOn = new Handler();
    Runnable mRunReleaseLock = new Runnable() {
        @Override
        public void run() {
            Logger.d(TAG, "run: WAKE DOWN!!!");
            mWakeLock.release();
        }
    };

    public ScreenLocker(final Context context) {
        mContext = context;
    }

    public void dispose() {
        mHandlerScreenOn.removeCallbacks(mRunReleaseLock);
        if (mWakeLock != null) {
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        }
    }

    /**
     * Example: with mScreenOnOverride 5000, a first call acquires the lock and posts the release
     * 5000 ms later; a second call inside that window finds the lock held and does not reschedule,
     * so the first deadline stands. The acquire timeout of 600000 ms ends the hold on its own in
     * any case.
     */
    public void wakeUpScreen() {
        Logger.d(TAG, "wakeUpScreen: ");
        if (mScreenOnOverride == 0) {// no screen-on override: release a held lock only if the setting just changed
            if (mScreenOnOverrideNeeded) {
                mScreenOnOverrideNeeded = false;
                Logger.d(TAG, "wakeUpScreen: Override for 0");
                mHandlerScreenOn.removeCallbacks(mRunReleaseLock);
                if (mWakeLock != null) {
                    if (mWakeLock.isHeld()) {
                        mWakeLock.release();
                    }
                }
            } else {
                Logger.d(TAG, "wakeUpScreen: No override for 0");
            }

        } else {
            mScreenOnOverrideNeeded = false;
            Logger.d(TAG, "wakeUpScreen: WAKE UP!!!");
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            // Instanciate the Wake Lock if necessary
            if (mWakeLock == null) {
                mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP, "thema:wf");
            }
            // Acquire the lock if necessary
            if (!mWakeLock.isHeld()) {
                Logger.d(TAG, "wakeUpScreen: acquired");
                mWakeLock.acquire(10 * 60 * 1000L);
                mHandlerScreenOn.removeCallbacks(mRunReleaseLock);// cancel any pending release
                mHandlerScreenOn.postDelayed(mRunReleaseLock, mScreenOnOverride);
            } else {
                Logger.d(TAG, "wakeUpScreen: already acquired");
            }

        }
    }

    /**
     * An index outside the resource array throws ArrayIndexOutOfBoundsException. The flag is set
     * only on a change, so repeating the same index does not trigger the release in the zero
     * branch of wakeUpScreen.
     */
    public void setOverride(int index) {
        int newValue = mContext.getResources().getIntArray(R.array.screen_on_array)[index];
        if (newValue != mScreenOnOverride) {
            mScreenOnOverrideNeeded = true;
        }
        mScreenOnOverride = newValue;
    }
}
