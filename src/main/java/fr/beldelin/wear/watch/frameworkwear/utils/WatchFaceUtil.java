package fr.beldelin.wear.watch.frameworkwear.utils;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import fr.beldelin.wear.watch.framework.utils.Logger;

/**
 * Reads and writes the watch face config, kept as one DataItem of this watch's node at the
 * feature path.
 */
public final class WatchFaceUtil {

    private static final String TAG = "WatchFaceUtil";

    private WatchFaceUtil() {
    }

    /**
     * Receives the config once it is fetched.
     */
    public interface FetchConfigDataMapCallback {
        void onConfigDataMapFetched(DataMap config);
    }

    /**
     * Fetches the config DataItem at the path on the local node. The callback runs on the main
     * thread; it gets an empty DataMap when no config is stored yet.
     */
    public static void fetchConfigDataMap(final GoogleApiClient client, final String path,
                                          final FetchConfigDataMapCallback callback) {
        Wearable.NodeApi.getLocalNode(client).setResultCallback(
                new ResultCallback<NodeApi.GetLocalNodeResult>() {
                    @Override
                    public void onResult(NodeApi.GetLocalNodeResult getLocalNodeResult) {
                        Uri uri = new Uri.Builder()
                                .scheme("wear")
                                .path(path)
                                .authority(getLocalNodeResult.getNode().getId())
                                .build();
                        Wearable.DataApi.getDataItem(client, uri).setResultCallback(
                                new ResultCallback<DataApi.DataItemResult>() {
                                    @Override
                                    public void onResult(DataApi.DataItemResult dataItemResult) {
                                        if (dataItemResult.getStatus().isSuccess() && dataItemResult.getDataItem() != null) {
                                            callback.onConfigDataMapFetched(
                                                    DataMapItem.fromDataItem(dataItemResult.getDataItem()).getDataMap());
                                        } else {
                                            Logger.d(TAG, "fetchConfigDataMap: no config at " + path);
                                            callback.onConfigDataMapFetched(new DataMap());
                                        }
                                    }
                                });
                    }
                });
    }

    /**
     * Merges the given keys into the stored config and puts it back. Keys not given keep their
     * values. The merge runs once the current config is fetched.
     */
    public static void overwriteKeysInConfigDataMap(final GoogleApiClient client, final String path,
                                                    final DataMap configKeysToOverwrite) {
        fetchConfigDataMap(client, path, new FetchConfigDataMapCallback() {
            @Override
            public void onConfigDataMapFetched(DataMap currentConfig) {
                PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(path);
                putDataMapRequest.getDataMap().putAll(currentConfig);
                putDataMapRequest.getDataMap().putAll(configKeysToOverwrite);
                Logger.d(TAG, "overwriteKeysInConfigDataMap: " + putDataMapRequest.getDataMap());
                Wearable.DataApi.putDataItem(client, putDataMapRequest.asPutDataRequest());
            }
        });
    }
}
