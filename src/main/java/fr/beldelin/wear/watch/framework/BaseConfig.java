/*
 * Holds the framework's shared constants: configuration key strings, data-path endpoints, widget
 * type and shortcut codes, purchase product ids and a store URI prefix. Widget type codes are not
 * consecutive (8 and 18 sit outside the 0 to 13 run), so a static SparseIntArray, filled once when
 * the class loads, maps each type to a dense position 0 to 14 in a fixed order. getWidgetIndex
 * turns a type into its position, getWrappedWidget turns a position back into a type, and
 * getWidgetsCount gives how many positions exist, so a caller can walk positions 0 to count-1 and
 * convert each one.
 */
package fr.beldelin.wear.watch.framework;

import android.util.SparseIntArray;

public class BaseConfig {
    /**
     * AbstractApplication.getFeaturePath appends the short package name right after this text with
     * no separator, e.g. short name "foo" gives "/watch_face_config/themafoo".
     */
    public static final String BASE_PATH_WITH_FEATURE = "/watch_face_config/thema";
    public static final String KEY_INTERACTIV_MODE = "INTERACTIV_MODE";
    public static final String KEY_BRAND_NAME = "BRAND_NAME";
    public static final String KEY_DRIVER_NAME = "DRIVER_NAME";
    public static final String KEY_TWELVE_MODE = "TWELVE_MODE";
    public static final String KEY_LEADING_ZERO = "LEADING_ZERO";
    public static final String KEY_SECOND_DOTS = "SECOND_DOTS";
    public static final String KEY_FORCED_US_DATE = "FORCED_US_DATE";
    public static final String KEY_AMBIENT_FULL = "AMBIENT_FULL";
    public static final String KEY_AMBIENT_LUMINOSITY = "AMBIENT_LUMINOSITY";
    public static final String KEY_AMBIENT_HIDDEN_CARD = "AMBIENT_HIDDEN_CARD";
    public static final String KEY_TOUCH_AREAS = "TOUCH_AREAS";
    public static final String KEY_SHORTCUT_HIDE = "SHORTCUT_HIDE";
    public static final String KEY_SMALL_DATE = "SMALL_DATE";
    public static final String KEY_BIG_CARD = "BIG_CARD";
    public static final String KEY_TRANSLUCENT_CARD = "TRANSLUCENT_CARD";
    public static final String KEY_AMBIENT_DECO = "AMBIENT_DECO";
    public static final String KEY_NEEDLES = "NEEDLES";
    public static final String KEY_DIGITALAMB = "DIGITALAMB";
    public static final String KEY_DATEAMB = "DATEAMB";
    public static final String KEY_BATTERYAMB = "BATTERYAMB";
    public static final String KEY_NEEDLESAMB = "NEEDLESAMB";
    public static final String PATH_ENDPOINT_PERMISSION = "/permission";
    public static final String PATH_ENDPOINT_WATCH_BATTERY = "/watchbattery";
    public static final String PATH_ENDPOINT_PHONE_BATTERY = "/phonebattery";
    public static final String KEY_CHECK_WATCH_SDK = "CHECK_WATCH_SDK";
    public static final String KEY_SMOOTH_ANIM = "SMOOTH_ANIM";
    public static final String KEY_VIBRATE = "VIBRATE";
    public static final String KEY_VIBRATE_FROM = "VIBRATE_FROM";
    public static final String KEY_VIBRATE_TO = "VIBRATE_TO";
    public static final String KEY_BATT_MOBILE = "BATT_MOBILE";
    public static final String KEY_BATT_WATCH = "BATT_WATCH";
    /**
     * Codes 14 to 17 are not used by any constant here, and WIDGET_TYPE_NONE is 7 rather than 0,
     * so the code value alone does not give a widget's position; use WIDGET_WRAPPER through the
     * methods below.
     */
    public static final int WIDGET_TYPE_COMPLICATION = 8;
    public static final int WIDGET_TYPE_WEATHER = 0;
    public static final int WIDGET_TYPE_MOBILE = 1;
    public static final int WIDGET_TYPE_RUNNER = 2;
    public static final int WIDGET_TYPE_UNREAD_SMS = 3;
    public static final int WIDGET_TYPE_GMAIL = 4;
    public static final int WIDGET_TYPE_MISSED_CALLS = 5;
    public static final int WIDGET_TYPE_HEART = 6;
    public static final int WIDGET_TYPE_NONE = 7;
    public static final int WIDGET_TYPE_WATCH = 18;
    public static final int WIDGET_TYPE_CALORIES = 9;
    public static final int WIDGET_TYPE_DISTANCE = 10;
    public static final int WIDGET_TYPE_WEEK_OF_YEAR = 11;
    public static final int WIDGET_TYPE_COFFEE = 12;
    public static final int WIDGET_TYPE_WATER = 13;
    /**
     * Shortcut codes run from 0 to 11 without gaps, with SHORTCUT_NONE last.
     */
    public static final int SHORTCUT_FLASHLIGHT = 0;
    public static final int SHORTCUT_SETTINGS = 1;
    public static final int SHORTCUT_TRANSLATE = 2;
    public static final int SHORTCUT_DESKCLOCK = 3;
    public static final int SHORTCUT_TIMER = 4;
    public static final int SHORTCUT_MAPS = 5;
    public static final int SHORTCUT_AGENDA = 6;
    public static final int SHORTCUT_GPLAY = 7;
    public static final int SHORTCUT_STOPWATCH = 8;
    public static final int SHORTCUT_FINDMYPHONE = 9;
    public static final int SHORTCUT_CUSTOM = 10;
    public static final int SHORTCUT_NONE = 11;
    public static final String KEY_WIDGET_HIDE_BATTERY_W = "WIDGET_HIDE_BATTERY_W";
    public static final String KEY_WIDGET_HIDE_BATTERY_M = "WIDGET_HIDE_BATTERY_M";
    public static final String KEY_WIDGET_COMPLICATION_HIDE = "WIDGET_COMPLICATION_HIDE";
    public static final String KEY_WEATHER_REFRESH = "WEATHER_REFRESH";
    public static final String KEY_HEART_REFRESH = "HEART_REFRESH";
    public static final String KEY_SCREEN_ON_DURATION = "SCREEN_ON_DURATION";
    public static final String KEY_WEATHER_UNIT = "WEATHER_UNIT";
    public static final String KEY_DISTANCE_UNIT = "DISTANCE_UNIT";
    public static final String KEY_EUROPEAN_DATE = "EUROPEAN_DATE";
    public static final String KEY_TIMEZONE = "TIMEZONE";
    public static final String SKU_BEER = "sku_beer";
    public static final String SKU_WBEER = "sku_wbeer";
    public static final String SKU_CANDY = "sku_candy";
    public static final String SKU_WCANDY = "sku_wcandy";
    public static final String SKU_CHEESE = "sku_cheese";
    public static final String SKU_WCHEESE = "sku_wcheese";
    public static final String SKU_WINE = "sku_wine";
    public static final String SKU_WWINE = "sku_wwine";
    /**
     * The trailing dot matters: AbstractApplication.getPlayStoreUri appends the short package
     * name, so "foo" rebuilds the id "fr.beldelin.wear.watch.foo".
     */
    public static final String PLAY_STORE_APP_URI =
            "market://details?id=fr.beldelin.wear.watch.";
    public static final String PATH_ENDPOINT_PHONE_UNREADSMS = "/phoneunreadsms";
    public static final String PATH_ENDPOINT_PHONE_GMAIL = "/phonegmail";
    public static final String PATH_ENDPOINT_PHONE_STEPS = "/phonestepscount";
    public static final String PATH_ENDPOINT_PHONE_CALORIES = "/phonecalories";
    public static final String PATH_ENDPOINT_PHONE_DISTANCE = "/phonedistance";
    public static final String PATH_ENDPOINT_PHONE_MISSEDCALLS = "/phonemissedcalls";
    public static final String PATH_ENDPOINT_PHONE_WEATHER = "/phoneweather";

    /**
     * Keys are widget type codes and values are their positions; SparseIntArray keeps keys sorted,
     * so its internal slot order differs from the position order.
     */
    private static SparseIntArray WIDGET_WRAPPER = new SparseIntArray();

    static {
        // iCpt++ hands out positions 0, 1, 2 and so on in the order of the put calls, so inserting
        // or moving a line shifts every later position and changes what each position means for
        // both lookup methods.
        int iCpt = 0;
        WIDGET_WRAPPER.put(WIDGET_TYPE_NONE, iCpt++); // 0
        WIDGET_WRAPPER.put(WIDGET_TYPE_COMPLICATION, iCpt++); // 1
        WIDGET_WRAPPER.put(WIDGET_TYPE_WEATHER, iCpt++); // 2
        WIDGET_WRAPPER.put(WIDGET_TYPE_MOBILE, iCpt++); // 3
        WIDGET_WRAPPER.put(WIDGET_TYPE_WATCH, iCpt++); // 4
        WIDGET_WRAPPER.put(WIDGET_TYPE_RUNNER, iCpt++); // 5
        WIDGET_WRAPPER.put(WIDGET_TYPE_CALORIES, iCpt++); // 6
        WIDGET_WRAPPER.put(WIDGET_TYPE_DISTANCE, iCpt++); // 7
        WIDGET_WRAPPER.put(WIDGET_TYPE_UNREAD_SMS, iCpt++); // 8
        WIDGET_WRAPPER.put(WIDGET_TYPE_GMAIL, iCpt++); // 9
        WIDGET_WRAPPER.put(WIDGET_TYPE_MISSED_CALLS, iCpt++); // 10
        WIDGET_WRAPPER.put(WIDGET_TYPE_HEART, iCpt++); // 11
        WIDGET_WRAPPER.put(WIDGET_TYPE_WEEK_OF_YEAR, iCpt++); // 12
        WIDGET_WRAPPER.put(WIDGET_TYPE_COFFEE, iCpt++); // 13
        WIDGET_WRAPPER.put(WIDGET_TYPE_WATER, iCpt++); // 14
    }

    /**
     * Returns the widget type stored at the given position of the continuous array of values.
     *
     * @param widget the position in the continuous array
     * @return the widget type, or WIDGET_TYPE_NONE if the position is unknown
     */
    public static int getWrappedWidget(int widget) {
        // indexOfValue scans the values linearly and returns the internal slot, not the type;
        // keyAt then reads the type in that slot. For example, position 4 is held by key 18, so
        // the result is WIDGET_TYPE_WATCH. Positions are unique, so only one slot can match; an
        // unknown position such as 15 or -1 gives -1 and falls back to WIDGET_TYPE_NONE (7).
        int result = WIDGET_WRAPPER.indexOfValue(widget);
        return (result == -1) ? WIDGET_TYPE_NONE : WIDGET_WRAPPER.keyAt(result);
    }

    /**
     * Takes a widget type and returns its position, e.g. 18 gives 4.
     */
    public static int getWidgetIndex (int wrappedWidget) {
        // SparseIntArray.get returns 0 for a missing key, and 0 is the position of
        // WIDGET_TYPE_NONE. An unmapped code such as 15 therefore gives 0, which getWrappedWidget
        // turns back into WIDGET_TYPE_NONE.
        return WIDGET_WRAPPER.get(wrappedWidget);
    }

    /**
     * Returns the number of implemented widgets
     *
     * @return see above
     */
    public static int getWidgetsCount() {
        // Counts the 15 entries put in the static block, so valid positions run from 0 to 14.
        return WIDGET_WRAPPER.size();
    }
}
