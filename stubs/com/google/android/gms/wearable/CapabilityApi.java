// Stands in for Google Play services' CapabilityApi (play-services-wearable): which peers offer a
// capability, from the in-process DataLayer's setting. The setting is fixed for a run, so no
// capability changes and the listeners are never called.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class CapabilityApi {

    public static final int FILTER_ALL = 0;
    public static final int FILTER_REACHABLE = 1;

    public interface CapabilityListener {
        void onCapabilityChanged(CapabilityInfo capabilityInfo);
    }

    public static class GetCapabilityResult {
        private final CapabilityInfo mCapability;

        GetCapabilityResult(CapabilityInfo capability) {
            mCapability = capability;
        }

        public Status getStatus() {
            return Status.SUCCESS;
        }

        public CapabilityInfo getCapability() {
            return mCapability;
        }
    }

    CapabilityApi() {
    }

    public PendingResult<Status> addCapabilityListener(GoogleApiClient client, CapabilityListener listener, String capability) {
        return new PendingResult<>(Status.SUCCESS);
    }

    public PendingResult<Status> removeCapabilityListener(GoogleApiClient client, CapabilityListener listener, String capability) {
        return new PendingResult<>(Status.SUCCESS);
    }

    /** All peers are reachable, so the filter changes nothing. */
    public PendingResult<GetCapabilityResult> getCapability(GoogleApiClient client, String capability, int nodeFilter) {
        return new PendingResult<>(new GetCapabilityResult(DataLayer.capability(capability)));
    }
}
