// Stand-in for the Wear support library's WatchFaceStyle: how a watch face asks the system UI to
// treat it; here, whether it takes tap events, which the system UI of this host does not read.
package android.support.wearable.watchface;

import android.app.Service;

public class WatchFaceStyle {

    public static class Builder {

        /** The service is the watch face the style is for; this host runs one face, so it is not kept. */
        public Builder(Service service) {
        }

        public Builder setAcceptsTapEvents(boolean acceptsTapEvents) {
            return this;
        }

        public WatchFaceStyle build() {
            return new WatchFaceStyle();
        }
    }
}
