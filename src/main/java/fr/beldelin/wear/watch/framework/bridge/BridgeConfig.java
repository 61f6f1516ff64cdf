package fr.beldelin.wear.watch.framework.bridge;

import fr.beldelin.wear.watch.framework.BaseConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Typed view of the config DataMap, shared by the engine, the painter and the areas. The engine
 * hands each int key of the config to update; a key not received yet reads as its settings
 * default. Switches are stored as 1 (on) or 0 (off).
 */
public class BridgeConfig {
    private final Map<String, Integer> mValues = new HashMap<>();

    /**
     * Stores the new value of a config key.
     *
     * @param key   the key, from {@link BaseConfig} or the face's own keys
     * @param value the new value
     */
    public void update(final String key, final int value) {
        mValues.put(key, value);
    }

    public int getInt(final String key, final int defaultValue) {
        Integer value = mValues.get(key);
        return value == null ? defaultValue : value;
    }

    private boolean isOn(final String key, final int defaultValue) {
        return getInt(key, defaultValue) != 0;
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Time and date
    // ----------------------------------------------------------------------------------------------------------------

    public boolean getTwelveMode() {
        return isOn(BaseConfig.KEY_TWELVE_MODE, 0);
    }

    public boolean getLeadingZero() {
        return isOn(BaseConfig.KEY_LEADING_ZERO, 0);
    }

    /**
     * @return true if the time separator blinks with the seconds
     */
    public boolean getSecondDots() {
        return isOn(BaseConfig.KEY_SECOND_DOTS, 0);
    }

    /**
     * @return 0 for the watch's own zone, n for the zone n - 1 of the timezones array
     */
    public int getTimezone() {
        return getInt(BaseConfig.KEY_TIMEZONE, 0);
    }

    public boolean getEuropeanDate() {
        return isOn(BaseConfig.KEY_EUROPEAN_DATE, 0);
    }

    public boolean getSmallDate() {
        return isOn(BaseConfig.KEY_SMALL_DATE, 0);
    }

    public boolean getForcedUsDate() {
        return isOn(BaseConfig.KEY_FORCED_US_DATE, 0);
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Ambient
    // ----------------------------------------------------------------------------------------------------------------

    /**
     * @return 0 for the time alone, 1 for time, date and widgets, 2 for the whole face in colour
     */
    public int getAmbientFull() {
        return getInt(BaseConfig.KEY_AMBIENT_FULL, 0);
    }

    public boolean getAmbientDeco() {
        return isOn(BaseConfig.KEY_AMBIENT_DECO, 1);
    }

    public boolean getBatteryAmb() {
        return isOn(BaseConfig.KEY_BATTERYAMB, 1);
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Areas
    // ----------------------------------------------------------------------------------------------------------------

    /**
     * @return true if the outlines of the tap areas are drawn
     */
    public boolean getTouchAreas() {
        return isOn(BaseConfig.KEY_TOUCH_AREAS, 0);
    }

    public boolean getShortcutHide() {
        return isOn(BaseConfig.KEY_SHORTCUT_HIDE, 0);
    }

    public boolean getComplicationHide() {
        return isOn(BaseConfig.KEY_WIDGET_COMPLICATION_HIDE, 0);
    }

    public boolean getHideBattW() {
        return isOn(BaseConfig.KEY_WIDGET_HIDE_BATTERY_W, 0);
    }

    public boolean getHideBattM() {
        return isOn(BaseConfig.KEY_WIDGET_HIDE_BATTERY_M, 0);
    }

    /**
     * @return 0 for Celsius, 1 for Fahrenheit
     */
    public int getWeatherUnit() {
        return getInt(BaseConfig.KEY_WEATHER_UNIT, 0);
    }

    /**
     * @return 0 for kilometres, 1 for miles
     */
    public int getDistanceUnit() {
        return getInt(BaseConfig.KEY_DISTANCE_UNIT, 0);
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Engine
    // ----------------------------------------------------------------------------------------------------------------

    public int getInteractivMode() {
        return getInt(BaseConfig.KEY_INTERACTIV_MODE, 2);
    }

    public boolean getVibrate() {
        return isOn(BaseConfig.KEY_VIBRATE, 0);
    }

    public int getVibrateFrom() {
        return getInt(BaseConfig.KEY_VIBRATE_FROM, 0);
    }

    public int getVibrateTo() {
        return getInt(BaseConfig.KEY_VIBRATE_TO, 0);
    }
}
