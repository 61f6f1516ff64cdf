package fr.beldelin.wear.watch.frameworkmobile.faces;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkmobile.utils.Utils;

/**
 * Fetches the faces catalogue, the JSON file faces.json under {@link #getBaseUrl()}, on a thread
 * of its own:
 * {"lastFace":{"link":..,"image":..}, "store":{"activated":..,"image":..,"link":..},
 * "mine":[{"link":..,"image":..},..], "friends":[..]}.
 * lastFace, store and friends may be left out; mine may not.
 */
public class FacesLoader {

    private static final String TAG = "FacesLoader";

    /**
     * System property naming the catalogue's host, e.g. "http://localhost:8080".
     */
    public static final String HOST_PROPERTY = "faces.host";
    private static final String DEFAULT_HOST = "http://www.watchfaces.example";

    /**
     * Set to null when the caller goes away; a load finishing after that tells nobody.
     */
    private volatile FacesListener mFacesListener;

    /**
     * The folder holding the catalogue and its images, ending with a slash.
     */
    public static String getBaseUrl() {
        return System.getProperty(HOST_PROPERTY, DEFAULT_HOST) + "/faces/";
    }

    public void setFacesListener(FacesListener facesListener) {
        mFacesListener = facesListener;
    }

    /**
     * Starts the download and returns at once; the listener gets the table, or null on failure.
     */
    public void requestFaces() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FacesTable facesTable;
                try {
                    facesTable = parse(new JSONObject(download(getBaseUrl() + "faces.json")));
                } catch (IOException | JSONException e) {
                    Logger.e(TAG, "requestFaces: no catalogue", e);
                    facesTable = null;
                }
                FacesListener listener = mFacesListener;
                if (listener != null) {
                    listener.onFacesLoaded(facesTable);
                }
            }
        }).start();
    }

    private static String download(String url) throws IOException {
        Logger.d(TAG, "download: " + url);
        HttpURLConnection connection = Utils.openUrlConnection(url);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static FacesTable parse(JSONObject json) throws JSONException {
        FacesTable facesTable = new FacesTable();
        JSONObject lastFace = json.optJSONObject("lastFace");
        if (lastFace != null) {
            facesTable.mLastFace = toFace(lastFace);
        }
        JSONObject store = json.optJSONObject("store");
        if (store != null) {
            facesTable.mStore = new StoreData(store.getBoolean("activated"),
                    store.getString("image"), store.getString("link"));
        }
        facesTable.mMine = toFaces(json.getJSONArray("mine"));
        JSONArray friends = json.optJSONArray("friends");
        if (friends != null) {
            facesTable.mFriends = toFaces(friends);
        }
        return facesTable;
    }

    private static FaceData[] toFaces(JSONArray array) throws JSONException {
        FaceData[] faces = new FaceData[array.length()];
        for (int i = 0; i < faces.length; i++) {
            faces[i] = toFace(array.getJSONObject(i));
        }
        return faces;
    }

    private static FaceData toFace(JSONObject face) throws JSONException {
        return new FaceData(face.getString("link"), face.getString("image"));
    }
}
