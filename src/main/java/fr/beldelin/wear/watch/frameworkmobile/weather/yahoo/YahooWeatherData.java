package fr.beldelin.wear.watch.frameworkmobile.weather.yahoo;

import fr.beldelin.wear.watch.framework.utils.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The current weather of a place, read from a Yahoo weather.forecast answer.
 */
public class YahooWeatherData {

    private static final String TAG = "YahooWeatherData";

    /**
     * Yahoo's condition code: 0 to 47, 3200 when not available.
     */
    public int conditionCode;
    /**
     * The current temperature, rounded to whole degrees Celsius.
     */
    public int temperatureCelsius;
    /**
     * The place's city, as the WOEID lookup gave it.
     */
    public String place;

    /**
     * Reads the current condition (yweather:condition code and temp) in the unit that
     * yweather:units gives, Fahrenheit unless it says "C".
     *
     * @param doc       the answer, parsed without namespaces; may be null
     * @param woeidInfo the place's city, see {@link WOEIDUtils#getWoeidInfo()}
     * @return the weather, or null when doc is null or holds no readable current condition
     */
    public static YahooWeatherData parseWeatherInfo(Document doc, String woeidInfo) {
        if (doc == null) {
            return null;
        }
        NodeList conditions = doc.getElementsByTagName("yweather:condition");
        if (conditions.getLength() == 0) {
            Logger.d(TAG, "parseWeatherInfo: no current condition");
            return null;
        }
        Element condition = (Element) conditions.item(0);
        NodeList units = doc.getElementsByTagName("yweather:units");
        boolean celsius = units.getLength() > 0 && "C".equalsIgnoreCase(((Element) units.item(0)).getAttribute("temperature"));
        YahooWeatherData data = new YahooWeatherData();
        try {
            data.conditionCode = Integer.parseInt(condition.getAttribute("code"));
            float temperature = Float.parseFloat(condition.getAttribute("temp"));
            data.temperatureCelsius = Math.round(celsius ? temperature : (temperature - 32f) * 5f / 9f);
        } catch (NumberFormatException e) {
            Logger.e(TAG, "parseWeatherInfo: unreadable condition", e);
            return null;
        }
        data.place = woeidInfo;
        return data;
    }
}
