/*
 * Applies watch face config changes that arrive as Wearable messages. A message whose path equals
 * the application's feature path carries a DataMap that may hold only some of the config keys.
 * Those keys are merged into the stored config through WatchFaceUtil, using a GoogleApiClient that
 * is built on first use and kept for later messages. Messages on other paths are ignored, and the
 * client is disconnected when the service is destroyed.
 */
package fr.beldelin.wear.watch.frameworkwear.service;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkwear.AbstractWearApplication;
import fr.beldelin.wear.watch.frameworkwear.utils.WatchFaceUtil;

import java.util.concurrent.TimeUnit;

public class WatchFaceConfigListenerService extends WearableListenerService implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "WatchFaceConfigListener";

    /**
     * Built lazily in onMessageReceived and then reused. It stays null until the first matching
     * message arrives.
     */
    private GoogleApiClient mGoogleApiClient;

    @Override // WearableListenerService
    public void onMessageReceived(MessageEvent messageEvent) {

        // We received a message to update the watch face config.
        if (messageEvent.getPath().equals(
                AbstractWearApplication.getInstance().getFeaturePath())) {

            byte[] rawData = messageEvent.getData();
            // It's allowed that the message carries only some of the keys used in the config
            // DataMap
            DataMap configKeysToOverwrite = DataMap.fromByteArray(rawData);
            Logger.d(TAG,
                    "onMessageReceived: Received watch face config message: " + configKeysToOverwrite);

            if (mGoogleApiClient == null) {
                mGoogleApiClient =
                        new GoogleApiClient.Builder(this)
                                .addConnectionCallbacks(this)
                                .addOnConnectionFailedListener(this)
                                .addApi(Wearable.API)
                                .build();
            }

            // blockingConnect waits up to 30 seconds. That wait must stay off the main thread, and
            // WearableListenerService delivers messages on a background thread.
            if (!mGoogleApiClient.isConnected()) {
                ConnectionResult connectionResult =
                        mGoogleApiClient.blockingConnect(30, TimeUnit.SECONDS);

                // On failure the message is dropped and the config stays unchanged. The next
                // message tries to connect again.
                if (!connectionResult.isSuccess()) {
                    Logger.w(TAG, "onMessageReceived: Failed to connect to GoogleApiClient.");
                    return;
                }
            }

            // Overwrite only the keys specified in the message.
            WatchFaceUtil.overwriteKeysInConfigDataMap(mGoogleApiClient,
                    ((AbstractWearApplication) getApplication()).getFeaturePath(),
                    configKeysToOverwrite);
        }
    }

    @Override
    public void onDestroy() {
        // The client exists only if a matching message arrived, hence the null check.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
    }

    /**
     * The connection callbacks only log. onMessageReceived relies on the result of blockingConnect
     * instead.
     */
    @Override  // GoogleApiClient.ConnectionCallbacks
    public void onConnected(Bundle connectionHint) {
        Logger.d(TAG, "onConnected: " + connectionHint);
    }

    @Override  // GoogleApiClient.ConnectionCallbacks
    public void onConnectionSuspended(int cause) {
        Logger.d(TAG, "onConnectionSuspended: " + cause);
    }

    @Override  // GoogleApiClient.OnConnectionFailedListener
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        Logger.d(TAG, "onConnectionFailed: " + result);
    }

}
