// Stands in for Google Play services' MessageApi (play-services-wearable): messages to a connected
// node go to the in-process DataLayer's outbox.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class MessageApi {

    /** Status code of a message to a node that is not connected. */
    public static final int TARGET_NODE_NOT_CONNECTED = 4000;

    MessageApi() {
    }

    public PendingResult<Status> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        return new PendingResult<>(DataLayer.send(nodeId, path, data) > 0
                ? Status.SUCCESS : new Status(TARGET_NODE_NOT_CONNECTED));
    }
}
