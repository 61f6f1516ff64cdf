package fr.beldelin.wear.watch.frameworkmobile.service;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkmobile.utils.NotificationHelper;

import java.util.Map;

/**
 * Turns a promo message into a notification for the app it names. Its data: "id" (the promo's id),
 * "name" (the app's name), "namespace" (its package), "isbis" ("true" for the promo's reminder) and
 * "image" (optional, its path in Firebase Storage). A message without "namespace" is no promo.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        Logger.d(TAG, "onMessageReceived: " + data);
        if (data.containsKey("namespace")) {
            new NotificationHelper().notify(this, data.get("id"), data.get("name"), data.get("namespace"),
                    Boolean.parseBoolean(data.get("isbis")), data.get("image"));
        }
    }
}
