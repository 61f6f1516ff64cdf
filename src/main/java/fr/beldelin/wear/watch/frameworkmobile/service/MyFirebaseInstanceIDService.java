package fr.beldelin.wear.watch.frameworkmobile.service;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;

import fr.beldelin.wear.watch.framework.utils.Logger;

/**
 * Keeps the app subscribed to the topic of the promo messages when its messaging token changes.
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = "MyFirebaseIIDService";

    /**
     * The topic the promo messages are sent to, shared by the apps of the family.
     */
    public static final String TOPIC_SUBSCRIPTION_NAME = "promo";

    @Override
    public void onTokenRefresh() {
        Logger.d(TAG, "onTokenRefresh: subscribe to " + TOPIC_SUBSCRIPTION_NAME);
        FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_SUBSCRIPTION_NAME);
    }
}
