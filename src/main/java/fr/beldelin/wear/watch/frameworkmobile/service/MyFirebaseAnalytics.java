package fr.beldelin.wear.watch.frameworkmobile.service;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Logs an event with one text value to Firebase Analytics.
 */
public class MyFirebaseAnalytics {
    private final FirebaseAnalytics mFirebaseAnalytics;

    public MyFirebaseAnalytics(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * @param eventName letters, digits and underscores, starting with a letter
     * @param value     the event's "value" parameter
     */
    public void logEvent(String eventName, String value) {
        Bundle bundle = new Bundle();
        bundle.putString("value", value);
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }
}
