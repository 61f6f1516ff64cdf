/*
 * Lets the user pick a launchable app for a shortcut slot, then saves the choice both locally and
 * into the shared watch-face config. onCreate reads three intent extras (key, pref, value), shows
 * the launcher activities sorted by label in a WearableRecyclerView, and builds a Wearable-API
 * GoogleApiClient that onStart connects and onStop disconnects. When itemSelected runs, the
 * package and name go into default SharedPreferences under the pref extra, the int value goes into
 * the config data map under the key extra, and the activity finishes.
 */
package fr.beldelin.wear.watch.frameworkwear.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.wearable.view.WearableRecyclerView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;

import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkwear.AbstractWearApplication;
import fr.beldelin.wear.watch.frameworkwear.R;
import fr.beldelin.wear.watch.frameworkwear.utils.WatchFaceUtil;

import java.util.Collections;
import java.util.List;

public class SettingsCustomShortcutActivity extends Activity {
    private static final String TAG = "SettingsCustomShortcutA";
    private GoogleApiClient mGoogleApiClient;

    /**
     * Queries every activity that answers ACTION_MAIN with CATEGORY_LAUNCHER, the entries a
     * launcher shows, and sorts that list in place by display label so the picker reads
     * alphabetically.
     */
    private static List<ResolveInfo> getAllInstalledApplications(final Context context) {
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        final List<ResolveInfo> ril = context.getPackageManager().queryIntentActivities(mainIntent, 0);
        Collections.sort(ril, new ResolveInfo.DisplayNameComparator(context.getPackageManager()));
        return ril;
    }

    /**
     * Filled from intent extras in onCreate; getStringExtra yields null when the caller omits
     * "key" or "pref", and mValue falls back to 0 when "value" is absent.
     */
    private String mKey = "";
    private String mPref = "";
    private int mValue = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "onCreate: ");
        setContentView(R.layout.w_activity_recycler);
        mKey = getIntent().getStringExtra("key");
        mPref = getIntent().getStringExtra("pref");
        mValue = getIntent().getIntExtra("value", 0);
        final List<ResolveInfo> appInfoList = getAllInstalledApplications(this);

        final WearableRecyclerView mWearableRecyclerView = (WearableRecyclerView) findViewById(R.id.recycler_view);

        final ScalingOffsettingHelper scalingOffsettingHelper = new ScalingOffsettingHelper();

        // Aligns the first and last items on the list vertically centered on the screen.
        mWearableRecyclerView.setCenterEdgeItems(true);
        mWearableRecyclerView.setOffsettingHelper(scalingOffsettingHelper);
        mWearableRecyclerView.setHasFixedSize(true);
        final TextView mHeader = (TextView) findViewById(R.id.header);
        mHeader.setText(R.string.title_applist);

        // The adapter receives the sorted list and a ControllerShortcut built on this activity.
        final CustomShortcutRecyclerAdapter mCustomRecyclerAdapter = new CustomShortcutRecyclerAdapter(appInfoList, new ControllerShortcut(this));
        mWearableRecyclerView.setAdapter(mCustomRecyclerAdapter);

        // The client is only built here and starts connecting in onStart; its callbacks only log,
        // so a failed or suspended connection is not shown to the user.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(final Bundle connectionHint) {
                        Logger.d(TAG, "onConnected: onConnected: " + connectionHint);
                    }

                    @Override
                    public void onConnectionSuspended(final int cause) {
                        Logger.d(TAG, "onConnectionSuspended: onConnectionSuspended: " + cause);
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull final ConnectionResult result) {
                        Logger.d(TAG, "onConnectionFailed: onConnectionFailed: " + result);
                    }
                })
                .addApi(Wearable.API)
                .build();


    }

    @Override
    protected void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        // The isConnected check skips disconnect when the connection never completed.
        if (null != mGoogleApiClient && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        super.onStop();
    }

    /**
     * Only one entry, mValue under mKey, is placed in the map handed to WatchFaceUtil, which
     * targets the application's feature path.
     */
    private void updateConfigDataItem() {
        final DataMap configKeysToOverwrite = new DataMap();
        configKeysToOverwrite.putInt(mKey, mValue);
        WatchFaceUtil.overwriteKeysInConfigDataMap(mGoogleApiClient, ((AbstractWearApplication) getApplication()).getFeaturePath(), configKeysToOverwrite);
    }

    /**
     * Stores package and name joined by a semicolon, e.g. "com.example.app" and
     * "com.example.app.MainActivity" give "com.example.app;com.example.app.MainActivity". apply()
     * writes asynchronously, so the config push and finish() do not wait on disk.
     */
    public void itemSelected(String packageName, String name) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString(mPref, packageName + ";" + name);
        ed.apply();

        updateConfigDataItem();
        // Both writes are issued before closing; onStop then disconnects the client.
        finish();
    }
}
