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

    /** Tells the receiver RESULT_OK if a peer is there to start the intent, else RESULT_FAILED. */
    public static void startRemoteActivity(Context context, Intent intent, ResultReceiver resultReceiver) {
        boolean connected = false;
        for (String node : System.getProperty("stub.wearable.nodes", "peer").split(",")) {
            connected |= !node.trim().isEmpty();
        }
        resultReceiver.send(connected ? RESULT_OK : RESULT_FAILED, null);
    }
}
