// Stand-in for the wearable library's PlayStoreAvailability: whether the paired phone has the Play
// Store, from the setting (system property) stub.playstore.availability, available by default.
package com.google.android.wearable.playstore;

import android.content.Context;

public final class PlayStoreAvailability {

    public static final int PLAY_STORE_ON_PHONE_AVAILABLE = 1;
    public static final int PLAY_STORE_ON_PHONE_UNAVAILABLE = 2;

    private PlayStoreAvailability() {
    }

    public static int getPlayStoreAvailabilityOnPhone(Context context) {
        return Integer.getInteger("stub.playstore.availability", PLAY_STORE_ON_PHONE_AVAILABLE);
    }
}
