// Stands in for Google Play services' MessageClient (play-services-wearable): messages to a
// connected node go to the in-process DataLayer's outbox.
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;

public class MessageClient {

    MessageClient() {
    }

    /** The result is the message's request id. */
    public Task<Integer> sendMessage(String nodeId, String path, byte[] data) {
        int requestId = DataLayer.send(nodeId, path, data);
        return requestId < 0 ? new Task<Integer>(null, new IllegalStateException("Node not connected: " + nodeId))
                : new Task<>(requestId, null);
    }
}
