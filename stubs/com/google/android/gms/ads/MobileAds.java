// Stands in for Google Mobile Ads' MobileAds (play-services-ads): no ad network is here; starting
// the SDK is only logged.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
        Log.i("MobileAds", "initialize: " + applicationCode);
    }
}
