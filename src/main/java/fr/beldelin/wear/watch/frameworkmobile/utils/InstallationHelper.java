package fr.beldelin.wear.watch.frameworkmobile.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.google.android.wearable.intent.RemoteIntent;

import fr.beldelin.wear.watch.framework.AbstractApplication;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkmobile.R;

/**
 * Tells whether the watch face is installed on the connected watch. If it is missing, this offers
 * to open its store page there.
 */
public class InstallationHelper {

    private static final String TAG = "InstallationHelper";

    private final Activity mActivity;

    private final ResultReceiver mResultReceiver =
            new ResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    Logger.d(TAG, "onReceiveResult: " + resultCode);
                    Toast.makeText(mActivity, (resultCode == RemoteIntent.RESULT_OK) ? R.string.configsent : R.string.welcome_install_failed, Toast.LENGTH_SHORT).show();
                }
            };

    public InstallationHelper(Activity activity) {
        mActivity = activity;
    }

    /**
     * The watch is the first connected node, as for the config. The watch app offers the
     * capabilities of the shared wear.xml list, so the face is missing when the watch is not
     * among the reachable nodes offering the companion capability.
     *
     * @param googleApiClient the connected Wearable client
     */
    public void verifyInstallation(final GoogleApiClient googleApiClient) {
        Wearable.NodeApi.getConnectedNodes(googleApiClient).setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
            @Override
            public void onResult(@NonNull NodeApi.GetConnectedNodesResult nodesResult) {
                if (nodesResult.getNodes().isEmpty()) {
                    return;
                }
                final String watchId = nodesResult.getNodes().get(0).getId();
                Wearable.CapabilityApi.getCapability(
                        googleApiClient,
                        mActivity.getString(R.string.capabilityCompanion),
                        CapabilityApi.FILTER_REACHABLE).setResultCallback(new ResultCallback<CapabilityApi.GetCapabilityResult>() {
                    @Override
                    public void onResult(@NonNull CapabilityApi.GetCapabilityResult capabilityResult) {
                        Logger.d(TAG, "onResult: " + capabilityResult.getCapability());
                        if (!capabilityResult.getStatus().isSuccess()) {
                            return;
                        }
                        for (Node node : capabilityResult.getCapability().getNodes()) {
                            if (node.getId().equals(watchId)) {
                                return;
                            }
                        }
                        offerInstallOnWatch(watchId);
                    }
                });
            }
        });
    }

    /**
     * Asks first; Install sends a remote view intent of the store page to the watch, and the
     * outcome is shown as a toast.
     */
    private void offerInstallOnWatch(final String watchId) {
        String appName = AbstractApplication.getInstance().getAppName();
        new AlertDialog.Builder(mActivity)
                .setTitle(appName)
                .setMessage(mActivity.getString(R.string.welcome_install_desc, appName))
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.slide_install, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW)
                                .addCategory(Intent.CATEGORY_BROWSABLE)
                                .setData(Uri.parse(AbstractApplication.getInstance().getPlayStoreUri()));
                        RemoteIntent.startRemoteActivity(mActivity, intent, mResultReceiver, watchId);
                    }
                })
                .show();
    }
}
