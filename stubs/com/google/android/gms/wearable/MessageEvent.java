// Stands in for Google Play services' MessageEvent (play-services-wearable): a message between
// nodes. The stand-in's outbox (DataLayer.outbox) keeps sent messages as MessageEvents too.
package com.google.android.gms.wearable;

public class MessageEvent {

    private final String mNodeId;
    private final String mPath;
    private final byte[] mData;

    public MessageEvent(String nodeId, String path, byte[] data) {
        mNodeId = nodeId;
        mPath = path;
        mData = data;
    }

    /** The node that sent a received message, or the node that an outbox message goes to. */
    public String getNodeId() {
        return mNodeId;
    }

    public String getPath() {
        return mPath;
    }

    public byte[] getData() {
        return mData;
    }
}
