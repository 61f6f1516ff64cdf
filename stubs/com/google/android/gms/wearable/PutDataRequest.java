// Stands in for Google Play services' PutDataRequest (play-services-wearable): the path and bytes
// of a DataItem to write.
package com.google.android.gms.wearable;

public class PutDataRequest {

    final String mPath;
    final byte[] mData;

    PutDataRequest(String path, byte[] data) {
        mPath = path;
        mData = data;
    }
}
