// Stands in for Google Play services' CapabilityClient (play-services-wearable): which peers offer
// a capability, from the in-process DataLayer's setting. The setting is fixed for a run, so no
// capability changes and the listeners are never called.
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;

public class CapabilityClient {

    public static final int FILTER_REACHABLE = 1;

    public interface OnCapabilityChangedListener {
        void onCapabilityChanged(CapabilityInfo capabilityInfo);
    }

    CapabilityClient() {
    }

    public Task<Void> addListener(OnCapabilityChangedListener listener, String capability) {
        return new Task<>(null, null);
    }

    public Task<Boolean> removeListener(OnCapabilityChangedListener listener) {
        return new Task<>(true, null);
    }

    /** All peers are reachable, so the filter changes nothing. */
    public Task<CapabilityInfo> getCapability(String capability, int nodeFilter) {
        return new Task<>(DataLayer.capability(capability), null);
    }
}
