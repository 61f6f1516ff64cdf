// Stands in for Firebase Cloud Messaging's FirebaseMessagingService (firebase-messaging): the base of
// the app's service that receives the cloud's messages. No cloud is here: a test or a run plays it
// and hands a RemoteMessage to onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }
}
