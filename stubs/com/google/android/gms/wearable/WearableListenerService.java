// Stands in for Google Play services' WearableListenerService (play-services-wearable): the app's
// service that Play services binds to hand it messages and data changes. Here the host creates the
// service declared in the manifest (e.g. Robolectric.buildService(...).create()); from onCreate to
// onDestroy it gets what DataLayer receives.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        DataLayer.addService(this);
    }

    @Override
    public void onDestroy() {
        DataLayer.removeService(this);
        super.onDestroy();
    }

    /** Nothing binds: the in-process host calls the service directly. */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }

    public void onDataChanged(DataEventBuffer dataEvents) {
    }
}
