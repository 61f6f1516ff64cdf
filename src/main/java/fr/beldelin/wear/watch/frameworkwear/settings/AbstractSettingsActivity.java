/*
 * Shared base for the watch-face settings screens. onCreate builds a Wearable API client and the
 * list view, onResume connects the client and onStop disconnects it, and each connection fetches
 * the config DataMap stored under the application's feature path. The first fetch goes to the
 * subclass's onFetched, which builds the rows and passes them to setData. Later fetches only
 * redraw the row saved in mRefreshPosition. onActivityResult saves that row when a spinner pick
 * comes back, and for some picks then opens the complication provider chooser or the custom
 * shortcut screen.
 */
package fr.beldelin.wear.watch.frameworkwear.settings;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.wearable.complications.ComplicationHelperActivity;
import android.support.wearable.complications.ComplicationProviderInfo;
import android.support.wearable.view.WearableRecyclerView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;

import fr.beldelin.wear.watch.framework.BaseConfig;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveAreaShortcut;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkwear.AbstractWearApplication;
import fr.beldelin.wear.watch.frameworkwear.R;
import fr.beldelin.wear.watch.frameworkwear.activity.ComplicationRequestActivity;
import fr.beldelin.wear.watch.frameworkwear.interactivearea.InteractiveAreaComplication;
import fr.beldelin.wear.watch.frameworkwear.utils.WatchFaceUtil;

import java.util.ArrayList;

public abstract class AbstractSettingsActivity extends FragmentActivity
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code for the complication provider chooser; when its result comes back, the chosen
     * provider is only logged.
     */
    public static final int PROVIDER_CHOOSER_REQUEST_CODE = 1;

    private static final String TAG = "AbstractSettingsActivit";

    /**
     * Built in onCreate; onResume and onStop check it for null before using it.
     */
    public GoogleApiClient mGoogleApiClient;

    /**
     * Set by the first fetch so that onFetched runs once per activity instance; each later fetch,
     * one per reconnection, goes down the refresh path instead.
     */
    public boolean mAlreadyFetched = false;
    private WearableRecyclerView mWearableRecyclerView;
    private SettingsRecyclerViewAdapter mAdapter;
    /**
     * Adapter position to redraw after the next fetch, or -1 for none; set from a spinner result
     * and reset to -1 once the row has been redrawn.
     */
    private int mRefreshPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mGoogleApiClient =
                new GoogleApiClient.Builder(this)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(Wearable.API)
                        .build();

        setContentView(R.layout.w_activity_settings);

        mWearableRecyclerView =
                (WearableRecyclerView) findViewById(R.id.wearable_recycler_view);

        // Aligns the first and last items on the list vertically centered on the screen.
        mWearableRecyclerView.setCenterEdgeItems(true);

        // Tells the RecyclerView that changes to the adapter's contents never change the view's
        // own size.
        mWearableRecyclerView.setHasFixedSize(true);
    }

    @Override
    protected void onResume() {

        Logger.d(TAG, "onResume: ");

        super.onResume();

        // The fetch runs from onConnected once connect succeeds; a client that is null or already
        // connected skips straight to the fetch. Android calls onActivityResult just before
        // onResume, so a row saved there is already in mRefreshPosition when this fetch completes.
        if (mGoogleApiClient != null && !mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        } else {
            updateConfigDataItemAndUiOnStartup();
        }
    }

    @Override
    protected void onStop() {
        Logger.d(TAG, "onStop: ");

        // Pairs with connect in onResume, so coming back to the screen reconnects and fetches
        // again.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        super.onStop();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Logger.d(TAG, "onConnected: " + bundle);
        // Every successful connection triggers a fetch, including each reconnection after onStop.
        updateConfigDataItemAndUiOnStartup();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Logger.d(TAG, "onConnectionSuspended: " + i);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Logger.d(TAG, "onConnectionFailed: " + connectionResult);
    }

    /**
     * Fetches the {@code DataMap} config. The first fetch builds the list; later fetches only
     * refresh the item whose value was changed, if any.
     */
    private void updateConfigDataItemAndUiOnStartup() {
        // The application object is cast to AbstractWearApplication, so the app's Application
        // class must extend it.
        WatchFaceUtil.fetchConfigDataMap(mGoogleApiClient,
                ((AbstractWearApplication) getApplication()).getFeaturePath(),
                new WatchFaceUtil.FetchConfigDataMapCallback() {
                    @Override
                    public void onConfigDataMapFetched(DataMap config) {
                        if (!mAlreadyFetched) {
                            mAlreadyFetched = true;
                            onFetched(config);
                        } else if (mRefreshPosition != -1) {
                            mAdapter.updateItem(mRefreshPosition, config);
                            mRefreshPosition = -1;
                        }
                    }
                }
        );
    }

    /**
     * Each call builds a new adapter over the given list and replaces the one on the view; the
     * refresh path then works on this adapter.
     */
    protected void setData(ArrayList<ConfigData.ConfigItemType> mData) {
        mAdapter = new SettingsRecyclerViewAdapter(getApplicationContext(), mData);
        mWearableRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Called once, with the first fetched config; implementations build their rows and pass them
     * to setData.
     */
    abstract protected void onFetched(DataMap config);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, so mRefreshPosition keeps its last value.
        if (resultCode == RESULT_OK) {
            if (requestCode == PROVIDER_CHOOSER_REQUEST_CODE) {
                // Retrieves information for selected Complication provider.
                ComplicationProviderInfo complicationProviderInfo =
                        data.getParcelableExtra(
                                "android.support.wearable.complications.EXTRA_PROVIDER_INFO");
                Logger.d(TAG, "onActivityResult: Selected Provider: "
                        + complicationProviderInfo);
            } else if (requestCode == ConfigSpinnerActivity.SPINNER_CONFIG_REQUEST_CODE) {
                // A result without POSITION_KEY refreshes row 0.
                int positionToRefresh = (data.getIntExtra(ConfigSpinnerActivity.POSITION_KEY, 0));
                String configKey = data.getStringExtra(ConfigSpinnerActivity.CONFIG_KEY);
                int value = data.getIntExtra(ConfigSpinnerActivity.SELECTED_VALUE_KEY, 0);

                Logger.d(TAG, "onActivityResult: positionToRefresh = " + positionToRefresh);

                // The fetch that follows onResume uses this position and then resets it.
                mRefreshPosition = positionToRefresh;

                // replace widget
                if (InteractiveAreaComplication.isConfigKey(configKey)
                        && value == BaseConfig.WIDGET_TYPE_COMPLICATION) {
                    Logger.d(TAG, "onActivityResult: widget and complication");

                    int complicationId =
                            InteractiveAreaComplication.getComplicationIdByKey(configKey);

                    // -1 means the key maps to no complication, and then no chooser is started.
                    if (complicationId != -1) {
                        // Starts complication picker, passing in complicationId and supported complication types.
                        startActivityForResult(
                                ComplicationHelperActivity.createProviderChooserHelperIntent(
                                        getApplicationContext(),
                                        new ComponentName(
                                                getApplicationContext(),
                                                AbstractWearApplication.getInstance()
                                                        .getWatchFaceClass()
                                        ),
                                        complicationId,
                                        ComplicationRequestActivity
                                                .getComplicationSupportedTypes(complicationId)),
                                PROVIDER_CHOOSER_REQUEST_CODE
                        );
                    }
                } else if (InteractiveAreaShortcut.isConfigKey(configKey)
                        && value == BaseConfig.SHORTCUT_CUSTOM) {

                    Logger.d(TAG, "onActivityResult: shortcut and custom");

                    String sharedPref =
                            InteractiveAreaShortcut.getSharedPrefByKey(configKey);

                    // An empty preference name means the key has no custom shortcut storage, so
                    // the shortcut screen is not opened.
                    if (!"".equals(sharedPref)) {
                        Intent myIntent = new Intent(this, SettingsCustomShortcutActivity.class);
                        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        myIntent.putExtra("key", configKey);
                        myIntent.putExtra("value", BaseConfig.SHORTCUT_CUSTOM);
                        myIntent.putExtra("pref", sharedPref);
                        startActivity(myIntent);
                    }
                }
            }
        }
    }


}
