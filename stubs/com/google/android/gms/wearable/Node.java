// Stands in for Google Play services' Node (play-services-wearable): a device of the data layer.
package com.google.android.gms.wearable;

public class Node {

    private final String mId;

    Node(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    /** Every peer of the stand-in is connected directly. */
    public boolean isNearby() {
        return true;
    }

    @Override
    public String toString() {
        return "Node{" + mId + "}";
    }
}
