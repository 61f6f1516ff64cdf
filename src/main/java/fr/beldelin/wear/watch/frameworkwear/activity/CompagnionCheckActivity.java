/*
 * Tells the user whether the companion phone app is installed and, when it is missing, offers a
 * button that opens its store page on the phone. On Android M and below the text is fixed and no
 * client is built. Above M, a GoogleApiClient connects in onResume, and onConnected queries the
 * companion capability and listens for changes. Each answer goes through pickBestNode and
 * verifyNodeAndUpdateUI, which set mPhoneAppInstalled and the button visibility. onPause
 * unregisters and disconnects, so the check runs again on every resume, and button taps lead to
 * openAppInStoreOnPhone, whose remote launch reports back to mResultReceiver.
 */
package fr.beldelin.wear.watch.frameworkwear.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.wearable.activity.WearableActivity;
import android.support.wearable.view.ConfirmationOverlay;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.google.android.wearable.intent.RemoteIntent;
import com.google.android.wearable.playstore.PlayStoreAvailability;

import fr.beldelin.wear.watch.framework.AbstractApplication;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkwear.AbstractWearApplication;
import fr.beldelin.wear.watch.frameworkwear.R;

import java.util.Set;

public class CompagnionCheckActivity extends WearableActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, CapabilityApi.CapabilityListener {

    private static final String TAG = "CompagnionCheckActivity";

    // UI Widgets
    private TextView mInformationTextView;
    /**
     * Hidden until verifyNodeAndUpdateUI finds no phone node with the app, so it never appears on
     * M and below.
     */
    private View mRemoteOpenButton;

    // Data
    private final ResultReceiver mResultReceiver =
            new ResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    if (resultCode == RemoteIntent.RESULT_OK) {
                        new ConfirmationOverlay().showOn(CompagnionCheckActivity.this);
                    } else if (resultCode == RemoteIntent.RESULT_FAILED) {
                        new ConfirmationOverlay()
                                .setType(ConfirmationOverlay.FAILURE_ANIMATION)
                                .showOn(CompagnionCheckActivity.this);
                    } else {
                        throw new IllegalStateException("Unexpected result " + resultCode);
                    }
                }
            };
    /**
     * Null on M and below. Every use either checks for null or runs only from this client's own
     * callbacks.
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     * Starts false and is changed only by verifyNodeAndUpdateUI. onClickOpen opens the store only
     * while it is false.
     */
    private boolean mPhoneAppInstalled = false;
    /**
     * Node last picked from the companion capability's node set, or null when that set was empty.
     */
    private Node mAndroidPhoneNodeWithApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d(TAG, "onCreate:");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.w_activity_button);

        setAmbientEnabled();

        mInformationTextView = (TextView) findViewById(R.id.information_text_view);

        mRemoteOpenButton = findViewById(R.id.remote_open_button);
        mRemoteOpenButton.setVisibility(View.INVISIBLE);

        // Below N the capability check is skipped. The installed message is shown as is, and the
        // button stays hidden.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            String text =  getResources().getString(R.string.config_settings_welcome) +
                    getResources().getString(R.string.config_settings_installed);
            mInformationTextView.setText(text);
        } else {
            mInformationTextView.setVisibility(View.INVISIBLE);
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(Wearable.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
    }

    @Override
    protected void onPause() {
        Logger.d(TAG, "onPause:");
        super.onPause();
        // The capability listener is removed while the client is still connected, so removal comes
        // before disconnect.
        if ((mGoogleApiClient != null) && mGoogleApiClient.isConnected()) {
            Wearable.CapabilityApi.removeCapabilityListener(
                    mGoogleApiClient, this,
                    AbstractWearApplication.getInstance().getCompagnionCapability());
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    protected void onResume() {
        Logger.d(TAG, "onResume:");
        super.onResume();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    public void onClickOpen(View view) {
        Logger.d(TAG, "Requested open on phone.");
        // Repeats the version test so a click does nothing on M and below, and does nothing once
        // the app is known to be installed.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && !mPhoneAppInstalled) {
            openAppInStoreOnPhone();
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Logger.d(TAG, "onConnected:");
        Wearable.CapabilityApi.addCapabilityListener(
                mGoogleApiClient,
                this,
                AbstractWearApplication.getInstance().getCompagnionCapability());
        // The listener only reports later changes, so the current state is fetched once here.
        checkIfPhoneHasApp();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Logger.d(TAG, "onConnectionSuspended: connection to location client suspended: " + i);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Logger.w(TAG, "onConnectionFailed: " + connectionResult);
    }

    @Override
    public void onCapabilityChanged(CapabilityInfo capabilityInfo) {
        Logger.d(TAG, "onCapabilityChanged: " + capabilityInfo);
        // Any node gaining or losing the capability lands here, and the UI is recomputed from the
        // full new node set.
        mAndroidPhoneNodeWithApp = pickBestNode(capabilityInfo.getNodes());
        verifyNodeAndUpdateUI();
    }

    private void checkIfPhoneHasApp() {
        Logger.d(TAG, "checkIfPhoneHasApp:");
        PendingResult<CapabilityApi.GetCapabilityResult> pendingResult =
                Wearable.CapabilityApi.getCapability(
                        mGoogleApiClient,
                        AbstractWearApplication.getInstance().getCompagnionCapability(),
                        CapabilityApi.FILTER_ALL);

        pendingResult.setResultCallback(new ResultCallback<CapabilityApi.GetCapabilityResult>() {
            @Override
            public void onResult(@NonNull CapabilityApi.GetCapabilityResult getCapabilityResult) {
                Logger.d(TAG, "onResult: onResult(): " + getCapabilityResult);
                if (getCapabilityResult.getStatus().isSuccess()) {
                    CapabilityInfo capabilityInfo = getCapabilityResult.getCapability();
                    mAndroidPhoneNodeWithApp = pickBestNode(capabilityInfo.getNodes());
                    verifyNodeAndUpdateUI();
                } else {
                    // A failed query is only logged; the text and button keep whatever state they
                    // had.
                    Logger.d(TAG, "onResult: Failed CapabilityApi: " + getCapabilityResult.getStatus());
                }
            }
        });
    }

    /**
     * Single place that maps the chosen node to the UI. A node means installed text, flag true and
     * hidden button; null means missing text, flag false and visible button.
     */
    private void verifyNodeAndUpdateUI() {
        if (mAndroidPhoneNodeWithApp != null) {
            String text =  getResources().getString(R.string.config_settings_welcome) +
                           getResources().getString(R.string.config_settings_installed);
            Logger.d(TAG, "verifyNodeAndUpdateUI: " + text);
            mInformationTextView.setText(text);
            mInformationTextView.setVisibility(View.VISIBLE);
            mPhoneAppInstalled = true;
            mRemoteOpenButton.setVisibility(View.INVISIBLE);
        } else {
            String text =  getResources().getString(R.string.config_settings_welcome) +
                           getResources().getString(R.string.config_settings_missing);
            Logger.d(TAG, "verifyNodeAndUpdateUI: " + text);
            mInformationTextView.setText(text);
            mInformationTextView.setVisibility(View.VISIBLE);
            mPhoneAppInstalled = false;
            mRemoteOpenButton.setVisibility(View.VISIBLE);
        }
    }

    private void openAppInStoreOnPhone() {
        Logger.d(TAG, "openAppInStoreOnPhone: openAppInStoreOnPhone()");
        // Only the available case launches anything. The value 0 and unavailable cases just log,
        // leaving no feedback on the watch.
        final int result = PlayStoreAvailability.getPlayStoreAvailabilityOnPhone(getApplicationContext());
        switch (result) {
            case 0:
                Logger.d(TAG, "openAppInStoreOnPhone: \tPLAY_STORE_ON_PHONE_ERROR_UNKNOWN");
                break;
            case PlayStoreAvailability.PLAY_STORE_ON_PHONE_AVAILABLE:
                Logger.d(TAG, "openAppInStoreOnPhone: \tPLAY_STORE_ON_PHONE_AVAILABLE");
                final Intent intentAndroid = new Intent(Intent.ACTION_VIEW)
                        .addCategory(Intent.CATEGORY_BROWSABLE)
                        .setData(Uri.parse(AbstractApplication.getInstance().getPlayStoreUri()));
                // Opens the store URI as a browsable view on the phone. The outcome arrives later
                // in mResultReceiver.
                RemoteIntent.startRemoteActivity(
                        getApplicationContext(),
                        intentAndroid,
                        mResultReceiver);
                break;
            case PlayStoreAvailability.PLAY_STORE_ON_PHONE_UNAVAILABLE:
                Logger.d(TAG, "openAppInStoreOnPhone: \tPLAY_STORE_ON_PHONE_UNAVAILABLE");
                break;
            default:
                break;
        }
    }

    private Node pickBestNode(Set<Node> nodes) {
        Logger.d(TAG, "pickBestNode: " + nodes);
        // Stays null for an empty set, which verifyNodeAndUpdateUI treats as the app missing. Set
        // iteration order decides which node wins.
        Node bestNode = null;
        // Pick one arbitrarily (the last one iterated)
        for (Node node : nodes) {
            bestNode = node;
        }
        return bestNode;
    }
}
