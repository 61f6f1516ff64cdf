/*
 * Shows a list of named colors and, on a pick, writes the chosen color int into the watch-face
 * config data item under the key the application names, then closes. onCreate first calls
 * setColorsData to choose the resource arrays, reads names and color values as two parallel
 * arrays, and hands both to the adapter with a Controller over this activity. A Wearable-API
 * GoogleApiClient is built in onCreate, connected in onStart and disconnected in onStop;
 * itemSelected, from IController, is where a choice gets written.
 */
package fr.beldelin.wear.watch.frameworkwear.settings;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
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

public class SettingsOldColorActivity extends Activity implements IController {
    private static final String TAG = "SettingsOldColorActivit";
    private GoogleApiClient mGoogleApiClient;
    /**
     * These hold resource ids, not colors: mColor points at the array of color values and
     * mColorStr at the array of their names.
     */
    protected int mColor;
    protected int mColorStr;

    /**
     * Hook run at the start of onCreate, before any resource is read, so an override must assign
     * both ids for names and values to come from matching arrays.
     */
    protected void setColorsData() {
        // subclasses may override to supply other color arrays
        mColor = R.array.color_value_array;
        mColorStr = R.array.color_array;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "onCreate: ");
        setColorsData();
        setContentView(R.layout.w_activity_recycler);
        final TextView mHeader = (TextView) findViewById(R.id.header);
        mHeader.setText(R.string.config_colors);
        final WearableRecyclerView mWearableRecyclerView = (WearableRecyclerView) findViewById(R.id.recycler_view);

        final ScalingOffsettingHelper scalingOffsettingHelper = new ScalingOffsettingHelper();

        // Aligns the first and last items on the list vertically centered on the screen.
        mWearableRecyclerView.setCenterEdgeItems(true);
        mWearableRecyclerView.setOffsettingHelper(scalingOffsettingHelper);
        mWearableRecyclerView.setHasFixedSize(true);

        // Index i in colorsStr names the color at colors[i]; getColor falls back to 0 for an entry
        // that is not defined.
        final String[] colorsStr = getResources().getStringArray(mColorStr);
        final TypedArray colorsValue = getResources().obtainTypedArray(mColor);
        final int[] colors = new int[colorsValue.length()];
        for (int i = 0; i < colorsValue.length(); i++) {
            colors[i] = colorsValue.getColor(i, 0);
        }
        // recycle hands the TypedArray back for reuse and must follow the loop, since a recycled
        // array can no longer be read.
        colorsValue.recycle();

        final CustomColorRecyclerAdapter mCustomRecyclerAdapter = new CustomColorRecyclerAdapter(colorsStr, colors, new Controller(this));
        mWearableRecyclerView.setAdapter(mCustomRecyclerAdapter);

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

    /**
     * The color is pushed to the config before the activity closes.
     */
    @Override
    public void itemSelected(int color) {
        updateConfigDataItem(color);
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        if (null != mGoogleApiClient) {
            mGoogleApiClient.disconnect();
        }
        super.onStop();
    }

    /**
     * The key comes from getConfigColor, e.g. "BG_COLOR" in WearApplication, so the pick lands in
     * that entry of the map sent to the feature path.
     */
    private void updateConfigDataItem(int backgroundColor) {
        final AbstractWearApplication application = (AbstractWearApplication) getApplication();
        final DataMap configKeysToOverwrite = new DataMap();
        configKeysToOverwrite.putInt(application.getConfigColor(), backgroundColor);
        WatchFaceUtil.overwriteKeysInConfigDataMap(mGoogleApiClient, application.getFeaturePath(), configKeysToOverwrite);
    }
}
