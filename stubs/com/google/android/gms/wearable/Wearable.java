// Stands in for Google Play services' Wearable (play-services-wearable): the entry to the data
// layer's APIs and clients, here all backed by the in-process DataLayer.
package com.google.android.gms.wearable;

import android.content.Context;

import com.google.android.gms.common.api.Api;

public final class Wearable {

    public static final Api<Void> API = new Api<>();
    public static final DataApi DataApi = new DataApi();
    public static final MessageApi MessageApi = new MessageApi();
    public static final NodeApi NodeApi = new NodeApi();
    public static final CapabilityApi CapabilityApi = new CapabilityApi();

    private Wearable() {
    }

    public static MessageClient getMessageClient(Context context) {
        return new MessageClient();
    }

    public static CapabilityClient getCapabilityClient(Context context) {
        return new CapabilityClient();
    }
}
