// Stands in for Google Mobile Ads' AdView (play-services-ads): no ad network is here, so the view
// shows nothing and each load tells the listener, on the main looper, that no ad was filled.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    private AdSize mAdSize;
    private String mAdUnitId;
    private AdListener mAdListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest request) {
        Log.i("AdView", "loadAd: " + mAdSize + " " + mAdUnitId + ": no fill");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) {
                    mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** Nothing is shown, so there is nothing to pause. */
    public void pause() {
    }

    public void resume() {
    }

    /** Drops the listener: a destroyed view reports nothing more. */
    public void destroy() {
        mAdListener = null;
    }
}
