// Stands in for Firebase Cloud Messaging's RemoteMessage (firebase-messaging): a message from the
// cloud with its data payload.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    public static final class Builder {
        private final Map<String, String> mData = new HashMap<>();

        public Builder(String to) {
        }

        public Builder addData(String key, String value) {
            mData.put(key, value);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(mData);
        }
    }

    private final Map<String, String> mData;

    private RemoteMessage(Map<String, String> data) {
        mData = new HashMap<>(data);
    }

    public Map<String, String> getData() {
        return mData;
    }
}
