// Stand-in for the wearable library's RemoteIntent: starting an activity on the other device succeeds
// when a peer is connected. The peers are the setting (system property) stub.wearable.nodes, read as
// the Play services stand-in reads it: comma-separated node ids, one peer when unset, none when empty.
package com.google.android.wearable.intent;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

public final class RemoteIntent {

    public static final int RESULT_OK = 0;
    public static final int RESULT_FAILED = 1;

    private RemoteIntent() {
    }

    public static void startRemoteActivity(Context context, Intent intent, ResultReceiver resultReceiver) {
        startRemoteActivity(context, intent, resultReceiver, null);
    }

    /**
     * Tells the receiver RESULT_OK if the node (any peer when null) is a connected peer to start the
     * intent, else RESULT_FAILED.
     */
    public static void startRemoteActivity(Context context, Intent intent, ResultReceiver resultReceiver, String nodeId) {
        boolean connected = false;
        for (String node : System.getProperty("stub.wearable.nodes", "peer").split(",")) {
            connected |= (nodeId == null) ? !node.trim().isEmpty() : node.trim().equals(nodeId);
        }
        resultReceiver.send(connected ? RESULT_OK : RESULT_FAILED, null);
    }
}
