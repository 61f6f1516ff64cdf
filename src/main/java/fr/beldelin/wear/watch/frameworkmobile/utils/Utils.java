package fr.beldelin.wear.watch.frameworkmobile.utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Network helpers of the phone app.
 */
public class Utils {

    /**
     * How long to wait for the server to connect and, once connected, for each read.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    /**
     * Opens an HTTP connection to the url, with connect and read timeouts so that a silent server
     * does not hold the calling thread forever.
     *
     * @param url the full url, query included
     * @return the connection, not yet connected
     * @throws IOException when the url is malformed or the connection cannot be opened
     */
    public static HttpURLConnection openUrlConnection(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        return connection;
    }
}
