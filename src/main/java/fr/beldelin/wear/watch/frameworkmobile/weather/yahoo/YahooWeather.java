/*
 * Gets weather data for a latitude and longitude from the Yahoo YQL service. Coordinates are first
 * turned into a WOEID by the shared WOEIDUtils instance. The weather XML for that WOEID is fetched
 * over HTTP and parsed into a DOM document. The result is handed to YahooWeatherData together with
 * the location info from the same WOEIDUtils lookup.
 */
package fr.beldelin.wear.watch.frameworkmobile.weather.yahoo;

import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkmobile.utils.Utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class YahooWeather {

    private static final String TAG = "YahooWeather";

    // YAHOO WEATHER URL CONSTANTS
    private static final String WEATHER_QUERY_PREFIX = "/v1/public/yql?q=select%20*%20from%20weather.forecast%20where%20woeid%3D%22";
    private static final String WEATHER_QUERY_SUFFIX = "%22";

    /*
    	Resolve the WOEID for the location, then fetch and parse its weather from Yahoo Weather.
    	Returns null if no WOEID is found.
    */
    public static YahooWeatherData getWeatherDataForLocation(String latitude, String longitude) {
        YahooWeatherData parsedData = null;
        WOEIDUtils woeidUtils = WOEIDUtils.getInstance();
        // getWoeidInfo is read later from this same instance, so it must follow this lookup.
        String woeidNumber = woeidUtils.getWOEID(latitude, longitude);
        // The result is null only when no WOEID is found; fetch or parse failures pass an empty
        // string or a null document on to parseWeatherInfo.
        if (!woeidNumber.equals(WOEIDUtils.WOEID_NOT_FOUND)) {
            String finalWeatherString = YahooWeather.getWeatherString(woeidNumber);
            Document weatherDoc = YahooWeather.convertStringToDocument(finalWeatherString);
            parsedData = YahooWeatherData.parseWeatherInfo(weatherDoc, woeidUtils.getWoeidInfo());
        }

        return parsedData;
    }

    /*
    	Parse an XML string into a DOM document, or return null on error
     */
    private static Document convertStringToDocument(String src) {
        Document dest = null;
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        // Entity references stay as nodes in the tree instead of being replaced by their content.
        dbFactory.setExpandEntityReferences(false);

        DocumentBuilder parser;

        try {
            parser = dbFactory.newDocumentBuilder();
            // getBytes() uses the platform default charset.
            dest = parser.parse(new ByteArrayInputStream(src.getBytes()));
        } catch (ParserConfigurationException e) {
            Logger.e(TAG, "convertStringToDocument: ParserConfigurationException", e);
        } catch (SAXException e) {
            Logger.e(TAG, "convertStringToDocument: SAXException", e);
        } catch (IOException e) {
            Logger.e(TAG, "convertStringToDocument: IOException", e);
        }

        return dest;
    }

    /*
    	Fetch the raw weather XML for the given WOEID, or an empty string on error
    */
    private static String getWeatherString(String woeidNumber) {

        Logger.d(TAG, "getWeatherString: Query yahoo weather with WOEID number : " + woeidNumber);

        String qResult = "";

        // Encode any spaces in the query for the URL
        String fullQuery = (System.getProperty("weather.host", "http://query.yahooapis.com") + WEATHER_QUERY_PREFIX + woeidNumber + WEATHER_QUERY_SUFFIX).replace(" ", "%20");

        Logger.d(TAG, "getWeatherString: Query url : " + fullQuery);

        try {
            HttpURLConnection connection = Utils.openUrlConnection(fullQuery);

            Reader in = new InputStreamReader(connection.getInputStream());

            BufferedReader bufferedreader = new BufferedReader(in);
            StringBuilder stringBuilder = new StringBuilder();

            String stringReadLine;
            // Each line is logged and rejoined with "\n", so the result ends with a newline.
            while ((stringReadLine = bufferedreader.readLine()) != null) {

                Logger.d(TAG, "getWeatherString: " + stringReadLine);

                stringBuilder.append(stringReadLine).append("\n");
            }

            qResult = stringBuilder.toString();

        } catch (IOException e) {
            Logger.e(TAG, "getWeatherString: IOException", e);
        }

        return qResult;

    }
}
