package fr.beldelin.wear.watch.framework.utils;

import fr.beldelin.wear.watch.framework.BaseConfig;
import fr.beldelin.wear.watch.framework.bridge.BridgeConfig;

import java.util.Calendar;

/**
 * Gives the text that a widget shows for its value.
 */
public class WidgetFormatter {
    private static final float METRES_PER_MILE = 1609.344f;

    /**
     * @param widgetType one of the BaseConfig.WIDGET_TYPE_* values
     * @param value      the widget's value, or null while none has come: the weather int
     *                   (condition * 1000 + temperature in Celsius + 500), a distance in metres, a
     *                   battery level in percent, or a count
     * @param config     gives the weather and distance units
     * @return the text, "--" without a value; the week of year needs no value
     */
    public String format(final int widgetType, final Integer value, final BridgeConfig config) {
        if (widgetType == BaseConfig.WIDGET_TYPE_WEEK_OF_YEAR) {
            return String.valueOf(Calendar.getInstance().get(Calendar.WEEK_OF_YEAR));
        }
        if (value == null) {
            return "--";
        }
        switch (widgetType) {
            case BaseConfig.WIDGET_TYPE_WEATHER:
                int celsius = value % 1000 - 500;
                return (config.getWeatherUnit() == 1 ? Math.round(celsius * 9f / 5f + 32) : celsius) + "\u00b0";
            case BaseConfig.WIDGET_TYPE_DISTANCE:
                return config.getDistanceUnit() == 1
                        ? String.format("%.1fmi", value / METRES_PER_MILE)
                        : String.format("%.1fkm", value / 1000f);
            case BaseConfig.WIDGET_TYPE_MOBILE:
            case BaseConfig.WIDGET_TYPE_WATCH:
                return value + "%";
            default:
                return String.valueOf(value);
        }
    }
}
