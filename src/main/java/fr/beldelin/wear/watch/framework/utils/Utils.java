package fr.beldelin.wear.watch.framework.utils;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Small formatting helpers shared by the watch and the phone.
 */
public class Utils {

    /**
     * A readable label for a time zone, its standard offset first, e.g. "(GMT+01:00) Europe/Paris".
     *
     * @param tz the time zone
     * @return the label
     */
    public static String displayTimeZone(TimeZone tz) {
        int minutes = tz.getRawOffset() / 60000;
        return String.format(Locale.US, "(GMT%c%02d:%02d) %s",
                minutes < 0 ? '-' : '+', Math.abs(minutes) / 60, Math.abs(minutes) % 60, tz.getID());
    }

    /**
     * A colour as "#AARRGGBB", for logs.
     *
     * @param color the ARGB colour
     * @return the hex text
     */
    public static String colorToHexString(int color) {
        return String.format("#%08X", color);
    }
}
