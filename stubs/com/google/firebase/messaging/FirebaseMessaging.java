// Stands in for Firebase Cloud Messaging's FirebaseMessaging (firebase-messaging), a cloud service:
// the topics this app subscribes to are kept here and logged.
package com.google.firebase.messaging;

import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class FirebaseMessaging {

    private static final String TAG = "FirebaseMessaging";
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static final List<String> sTopics = new ArrayList<>();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        synchronized (sTopics) {
            if (!sTopics.contains(topic)) {
                sTopics.add(topic);
            }
        }
        Log.i(TAG, "subscribeToTopic: " + topic);
        return new Task<>(null, null);
    }

    /** The topics subscribed to, in the order of their first subscription (the cloud's side). */
    public static List<String> subscribedTopics() {
        synchronized (sTopics) {
            return new ArrayList<>(sTopics);
        }
    }
}
