// Stands in for Firebase Analytics' FirebaseAnalytics (firebase-analytics), a cloud service: logged
// events are kept here, in order, and logged. Like the service, it drops an event whose name is not
// 1 to 40 letters, digits or underscores starting with a letter.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();
    private static final List<Pair<String, Bundle>> sEvents = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        if (name == null || !name.matches("[A-Za-z][A-Za-z0-9_]{0,39}")) {
            Log.e(TAG, "logEvent: invalid event name, dropped: " + name);
            return;
        }
        synchronized (sEvents) {
            sEvents.add(Pair.create(name, params == null ? new Bundle() : new Bundle(params)));
        }
        Log.i(TAG, "logEvent: " + name + " " + params);
    }

    /** The events logged so far, oldest first, each its name and parameters (the cloud's side). */
    public static List<Pair<String, Bundle>> loggedEvents() {
        synchronized (sEvents) {
            return new ArrayList<>(sEvents);
        }
    }
}
