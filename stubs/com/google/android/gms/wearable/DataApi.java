// Stands in for Google Play services' DataApi (play-services-wearable): DataItems by path, kept in
// the in-process DataLayer.
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class DataApi {

    public interface DataListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }

    public static class DataItemResult {
        private final DataItem mDataItem;

        DataItemResult(DataItem dataItem) {
            mDataItem = dataItem;
        }

        public Status getStatus() {
            return Status.SUCCESS;
        }

        /** The item, or null when none is stored at the path. */
        public DataItem getDataItem() {
            return mDataItem;
        }
    }

    DataApi() {
    }

    /** Any node in the uri matches: items are kept by path. */
    public PendingResult<DataItemResult> getDataItem(GoogleApiClient client, Uri uri) {
        return new PendingResult<>(new DataItemResult(DataLayer.getDataItem(uri.getPath())));
    }

    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        return new PendingResult<>(new DataItemResult(
                DataLayer.putDataItem(DataLayer.LOCAL_NODE, request.mPath, request.mData)));
    }

    public PendingResult<Status> addListener(GoogleApiClient client, DataListener listener) {
        DataLayer.addDataListener(listener);
        return new PendingResult<>(Status.SUCCESS);
    }

    public PendingResult<Status> removeListener(GoogleApiClient client, DataListener listener) {
        DataLayer.removeDataListener(listener);
        return new PendingResult<>(Status.SUCCESS);
    }
}
