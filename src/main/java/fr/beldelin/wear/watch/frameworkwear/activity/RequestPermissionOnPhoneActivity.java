/*
 * Asks the user to grant a permission on the paired phone for one watch feature. On creation it
 * names the feature in the message, listens for changes of the companion capability and queries
 * the reachable nodes that hold it; both paths store the chosen node in mPhoneNodeId. Tapping the
 * button sends the feature id to that node, shows the platform's open-on-phone confirmation and
 * closes. Because the node lookup is asynchronous, a tap before it completes, or with no reachable
 * phone, sends nothing and shows a toast.
 */
package fr.beldelin.wear.watch.frameworkwear.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.wearable.activity.ConfirmationActivity;
import android.support.wearable.activity.WearableActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import fr.beldelin.wear.watch.framework.AbstractApplication;
import fr.beldelin.wear.watch.framework.BaseConfig;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkwear.AbstractWearApplication;
import fr.beldelin.wear.watch.frameworkwear.R;

import java.util.Set;

public class RequestPermissionOnPhoneActivity extends WearableActivity implements CapabilityClient.OnCapabilityChangedListener {

    private static final String TAG = "RequestPermissionOnPhon";

    public static final String EXTRA_WIDGET_ID = "widget_id";

    /**
     * Feature id taken from the intent and sent unchanged to the phone. It is NONE when the extra
     * is absent.
     */
    private int mWidgetId = BaseConfig.WIDGET_TYPE_NONE;

    /**
     * Written by the capability query callback and by onCapabilityChanged. It is null until one of
     * them finds a node, and again whenever none is found.
     */
    private String mPhoneNodeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.w_activity_request_permission_on_phone);
        setAmbientEnabled();

        // Ids without a case, including the default NONE, leave the feature name empty in the
        // message.
        mWidgetId = getIntent().getIntExtra(EXTRA_WIDGET_ID, BaseConfig.WIDGET_TYPE_NONE);

        String featureName = "";
        switch (mWidgetId) {
            case BaseConfig.WIDGET_TYPE_WEATHER:
                featureName = getResources().getString(R.string.widget1);
                break;
            case BaseConfig.WIDGET_TYPE_RUNNER:
                featureName = getResources().getString(R.string.widget4);
                break;
            case BaseConfig.WIDGET_TYPE_UNREAD_SMS:
                featureName = getResources().getString(R.string.widget5);
                break;
            case BaseConfig.WIDGET_TYPE_GMAIL:
                featureName = getResources().getString(R.string.widget6);
                break;
            case BaseConfig.WIDGET_TYPE_MISSED_CALLS:
                featureName = getResources().getString(R.string.widget7);
                break;
            case BaseConfig.WIDGET_TYPE_CALORIES:
                featureName = getResources().getString(R.string.widget11);
                break;
            case BaseConfig.WIDGET_TYPE_DISTANCE:
                featureName = getResources().getString(R.string.widget12);
                break;
        }

        TextView textViewDesc = (TextView) findViewById(R.id.textOnPhone);
        // The feature name fills the string resource's placeholder in upper case.
        textViewDesc.setText(getResources().getString(R.string.permission_message_activity_request_permission_on_phone, featureName.toUpperCase()));

        // Track changes of the companion capability
        Wearable.getCapabilityClient(this).addListener(this, AbstractWearApplication.getInstance().getCompagnionCapability());

        // Do we have connected reachable capable devices ?
        Task<CapabilityInfo> capabilityInfoTask = Wearable.getCapabilityClient(this).getCapability(
                AbstractWearApplication.getInstance().getCompagnionCapability(),
                CapabilityClient.FILTER_REACHABLE);

        // Runs later, on completion. A failure leaves mPhoneNodeId as it was, so only a later
        // capability change can set it.
        capabilityInfoTask.addOnCompleteListener(new OnCompleteListener<CapabilityInfo>() {
            @Override
            public void onComplete(@NonNull Task<CapabilityInfo> task) {
                if (task.isSuccessful()) {
                    Logger.d(TAG, "Capability request succeeded.");
                    CapabilityInfo capabilityInfo = task.getResult();
                    mPhoneNodeId = pickBestNodeId(capabilityInfo.getNodes());
                } else {
                    Logger.d(TAG, "Capability request failed to return any results.");
                }
            }
        });
    }

    /**
     * Returns the first nearby node's id. With none nearby it returns the id of the last node
     * iterated, and null for an empty set, so the set's iteration order decides the winner when
     * several nodes qualify.
     */
    private String pickBestNodeId(Set<Node> nodes) {
        String bestNodeId = null;
        // Find a nearby node or pick one arbitrarily
        for (Node node : nodes) {
            if (node.isNearby()) {
                bestNodeId = node.getId();
                break;
            }
            bestNodeId = node.getId();
        }
        return bestNodeId;
    }

    /**
     * Sends first, then shows the confirmation and finishes whether or not a node was known. The
     * outcome of the send is only logged.
     */
    public void onClickPermissionPhoneStorage(View view) {
        Logger.d(TAG, "Requested permission on phone.");

        DataMap dataMap = new DataMap();
        // The key reuses the intent extra name, so the phone receives the id under "widget_id".
        dataMap.putInt(EXTRA_WIDGET_ID, mWidgetId);
        sendMessage(dataMap);

        Intent openOnPhoneIntent = new Intent(this, ConfirmationActivity.class);
        openOnPhoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        openOnPhoneIntent.putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE,
                ConfirmationActivity.OPEN_ON_PHONE_ANIMATION);
        startActivity(openOnPhoneIntent);

        finishAfterTransition();
    }

    private void sendMessage(DataMap dataMap) {
        Logger.d(TAG, "" + mPhoneNodeId);
        if (mPhoneNodeId != null) {
            // The path is the application's feature path plus "/permission", and the payload is
            // the serialised DataMap.
            Task<Integer> sendMessageTask = Wearable.getMessageClient(this).sendMessage(mPhoneNodeId, AbstractApplication.getInstance().getFeaturePath() + "/permission", dataMap.toByteArray());
            sendMessageTask.addOnCompleteListener(new OnCompleteListener<Integer>() {
                @Override
                public void onComplete(@NonNull Task<Integer> task) {
                    if (task.isSuccessful()) {
                        Logger.d(TAG, "Message sent successfully");
                    } else {
                        Logger.d(TAG, "Message failed.");
                    }
                }
            });
        } else {
            Logger.d(TAG, "Phone not available to send message.");
            Toast.makeText(this, "Phone not available to send message.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the addListener call in onCreate so the client stops calling back into a
        // destroyed activity.
        Wearable.getCapabilityClient(this).removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onCapabilityChanged(@NonNull CapabilityInfo capabilityInfo) {
        Logger.d(TAG, "" + capabilityInfo);
        // Replaces the stored node on every change. If no nodes remain, this sets it back to null.
        mPhoneNodeId = pickBestNodeId(capabilityInfo.getNodes());
    }
}
