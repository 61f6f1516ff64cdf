// Stands in for Firebase's FirebaseInstanceIdService (firebase-iid): the base of the app's service
// told when the app's messaging token changes. No cloud is here: a test or a run plays it.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onTokenRefresh() {
    }
}
