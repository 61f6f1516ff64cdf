// Stands in for Google Play services' DataEventBuffer (play-services-wearable): the DataEvents
// handed to a data listener.
package com.google.android.gms.wearable;

import java.util.Iterator;
import java.util.List;

public class DataEventBuffer implements Iterable<DataEvent> {

    private final List<DataEvent> mEvents;

    DataEventBuffer(List<DataEvent> events) {
        mEvents = events;
    }

    @Override
    public Iterator<DataEvent> iterator() {
        return mEvents.iterator();
    }

    /** Nothing to free: the events are plain objects. */
    public void release() {
    }
}
