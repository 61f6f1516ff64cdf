// Stands in for Google Play services' CapabilityInfo (play-services-wearable): the nodes that offer
// a capability.
package com.google.android.gms.wearable;

import java.util.Set;

public class CapabilityInfo {

    private final String mName;
    private final Set<Node> mNodes;

    CapabilityInfo(String name, Set<Node> nodes) {
        mName = name;
        mNodes = nodes;
    }

    public Set<Node> getNodes() {
        return mNodes;
    }

    @Override
    public String toString() {
        return "CapabilityInfo{" + mName + ", " + mNodes + "}";
    }
}
