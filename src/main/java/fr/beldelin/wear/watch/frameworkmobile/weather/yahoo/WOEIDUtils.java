package fr.beldelin.wear.watch.frameworkmobile.weather.yahoo;

import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkmobile.utils.Utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Finds the Yahoo WOEID (Where On Earth ID) of a point with a YQL geo.placefinder reverse lookup,
 * and keeps the city of the last place found.
 */
public class WOEIDUtils {

    private static final String TAG = "WOEIDUtils";

    public static final String WOEID_NOT_FOUND = "WOEID_NOT_FOUND";

    private static final String YQL_QUERY_PREFIX = "/v1/public/yql?q=";

    private static WOEIDUtils sInstance;

    private String mWoeidInfo = "";

    private WOEIDUtils() {
    }

    public static synchronized WOEIDUtils getInstance() {
        if (sInstance == null) {
            sInstance = new WOEIDUtils();
        }
        return sInstance;
    }

    /**
     * Looks the point up on the weather host (system property weather.host).
     *
     * @param latitude  the latitude in decimal degrees, e.g. "48.8566"
     * @param longitude the longitude in decimal degrees
     * @return the WOEID of the place, or WOEID_NOT_FOUND when the answer holds no place (count 0)
     * or the lookup fails; never null
     */
    public String getWOEID(String latitude, String longitude) {
        String query = "select * from geo.placefinder where text=\"" + latitude + "," + longitude + "\" and gflags=\"R\"";
        try {
            HttpURLConnection connection = Utils.openUrlConnection(System.getProperty("weather.host", "http://query.yahooapis.com")
                    + YQL_QUERY_PREFIX + URLEncoder.encode(query, "UTF-8"));
            try {
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(connection.getInputStream());
                NodeList woeids = doc.getElementsByTagName("woeid");
                if (woeids.getLength() > 0) {
                    NodeList cities = doc.getElementsByTagName("city");
                    mWoeidInfo = cities.getLength() > 0 ? cities.item(0).getTextContent() : "";
                    return woeids.item(0).getTextContent();
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException | ParserConfigurationException | SAXException e) {
            Logger.e(TAG, "getWOEID: lookup failed", e);
        }
        Logger.d(TAG, "getWOEID: no place at " + latitude + "," + longitude);
        return WOEID_NOT_FOUND;
    }

    /**
     * @return the city of the place that the last successful getWOEID found, "" before any
     */
    public String getWoeidInfo() {
        return mWoeidInfo;
    }
}
