package fr.beldelin.wear.watch.frameworkmobile.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import fr.beldelin.wear.watch.framework.AbstractApplication;
import fr.beldelin.wear.watch.framework.utils.Logger;

import java.util.concurrent.TimeUnit;

/**
 * One kind of phone data for a watch widget: gathered on the phone, then put for the watch as the
 * DataItem at the feature path plus the widget's BaseConfig.PATH_ENDPOINT_PHONE_*, holding an int
 * "value" and a String "detail" whose fields are separated by "__".
 */
public abstract class AbstractDataSequence {

    private static final String TAG = "AbstractDataSequence";

    private static final String KEY_VALUE = "value";
    private static final String KEY_DETAIL = "detail";

    private static final long CONNECTION_TIMEOUT_SECONDS = 30;

    protected final Context mContext;

    private GoogleApiClient mGoogleApiClient;

    public AbstractDataSequence(Context context) {
        mContext = context;
    }

    /**
     * Gathers the data and puts it for the watch. It blocks on Play services, the providers and
     * the network, so callers run it outside the main thread. Without a permission that the data
     * needs, nothing is put.
     */
    public void execute() {
        try {
            collect();
        } catch (SecurityException e) {
            Logger.e(TAG, "execute: permission missing", e);
        } finally {
            dispose();
        }
    }

    /**
     * Disconnects from Play services, if connected.
     */
    public void dispose() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
            mGoogleApiClient = null;
        }
    }

    /**
     * Gathers the data and puts it with {@link #putData(String, int, String)}.
     */
    protected abstract void collect();

    /**
     * Adds the Play services APIs that the data comes from, besides the data layer.
     */
    protected void addApis(GoogleApiClient.Builder builder) {
    }

    /**
     * @return the client, connected on first use (blocking), or null when it does not connect
     */
    protected GoogleApiClient getClient() {
        if (mGoogleApiClient == null) {
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mContext).addApi(Wearable.API);
            addApis(builder);
            GoogleApiClient client = builder.build();
            ConnectionResult result = client.blockingConnect(CONNECTION_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            if (!result.isSuccess()) {
                Logger.d(TAG, "getClient: not connected, " + result);
                return null;
            }
            mGoogleApiClient = client;
        }
        return mGoogleApiClient;
    }

    /**
     * Puts the value and its detail as the DataItem at the feature path plus the endpoint.
     */
    protected void putData(String endpoint, int value, String detail) {
        GoogleApiClient client = getClient();
        if (client != null) {
            PutDataMapRequest request = PutDataMapRequest.create(AbstractApplication.getInstance().getFeaturePath() + endpoint);
            request.getDataMap().putInt(KEY_VALUE, value);
            request.getDataMap().putString(KEY_DETAIL, detail);
            Wearable.DataApi.putDataItem(client, request.asPutDataRequest()).await();
            Logger.d(TAG, "putData: " + endpoint + " value=" + value + " detail=" + detail);
        }
    }

    /**
     * @return the name of the contact with this phone number, or the number when no contact has it
     */
    protected String getContactName(String number) {
        if (TextUtils.isEmpty(number)) {
            return number;
        }
        Cursor cursor = mContext.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        return number;
    }

    /**
     * The text as one field of a detail, which the watch splits on "__": no field may hold "__"
     * nor end with "_", so such underscores become spaces, and an empty text becomes one space.
     */
    protected static String toDetailField(String text) {
        return TextUtils.isEmpty(text) ? " " : text.replaceAll("_(?=_|$)", " ");
    }
}
