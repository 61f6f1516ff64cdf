// Stands in for Google Play services' DataEvent (play-services-wearable): a change of a DataItem.
package com.google.android.gms.wearable;

public class DataEvent {

    public static final int TYPE_CHANGED = 1;

    private final DataItem mDataItem;

    DataEvent(DataItem dataItem) {
        mDataItem = dataItem;
    }

    /** The stand-in deletes no item, so each event is a change. */
    public int getType() {
        return TYPE_CHANGED;
    }

    public DataItem getDataItem() {
        return mDataItem;
    }
}
