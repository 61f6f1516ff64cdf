// Stand-in for the Wear support library's WatchFaceStyle: how a watch face asks the system UI to
// treat it; here, whether it takes tap events.
package android.support.wearable.watchface;

import android.app.Service;

public class WatchFaceStyle {

    private final boolean mAcceptsTapEvents;

    private WatchFaceStyle(boolean acceptsTapEvents) {
        mAcceptsTapEvents = acceptsTapEvents;
    }

    public boolean getAcceptsTapEvents() {
        return mAcceptsTapEvents;
    }

    public static class Builder {

        private boolean mAcceptsTapEvents;

        /** The service is the watch face the style is for; this host runs one face, so it is not kept. */
        public Builder(Service service) {
        }

        public Builder setAcceptsTapEvents(boolean acceptsTapEvents) {
            mAcceptsTapEvents = acceptsTapEvents;
            return this;
        }

        public WatchFaceStyle build() {
            return new WatchFaceStyle(mAcceptsTapEvents);
        }
    }
}
