/*
 * Holds one weather reading as a temperature and a numeric condition code, with sentinel values
 * marking fields that have not been set. The two getters map the same code, after folding values
 * above 100 down by 100, either to a display label or to a coarser numeric condition id. Both
 * getters write the folded value back into conditionCode, so calling them changes the object's
 * state.
 */
package fr.beldelin.wear.watch.frameworkmobile.weather.yr;

public class YrWeatherData {
    /**
     * Sentinel for conditionCode; a code of -1 falls to the default branch of both getters, giving
     * "NaN" and 800.
     */
    public static final int INVALID_CONDITION = -1;
    /**
     * Sentinel for temperature, far below any real reading, so isValid() can use a plain equality
     * test.
     */
    public static final float INVALID_TEMPERATURE = -1000f;

    public float temperature = INVALID_TEMPERATURE;
    public int conditionCode = INVALID_CONDITION;

    public boolean celsius = false;

    /**
     * Both fields start at their sentinels, so a new object is invalid until a caller assigns both
     * a temperature and a condition code.
     */
    public boolean isValid() {
        return temperature != INVALID_TEMPERATURE && conditionCode != INVALID_CONDITION;
    }

    public String getConditionText() {
        // Folding is done on the field itself, so it persists after the call: 105 becomes 5, while
        // 205 becomes 105 on the first call and 5 on the next.
        if (conditionCode > 100) {
            conditionCode -= 100;
        }

        switch (conditionCode) {
            case 1: return "Sun";
            case 2: return "Light Cloud";
            case 3: return "Partly Cloudy";
            case 4: return "Cloudy";
            case 5: return "Light Rain/Sun";
            case 6: return "Light Rain/Thunder/Sun";
            case 7: return "Sleet and Sun";
            case 8: return "Snow and Sun";
            case 9: return "Light Rain";
            case 10: return "Rain";
            case 11: return "Rain and Thunder";
            case 12: return "Sleet";
            case 13: return "Snow";
            case 14: return "Snow and Thunder";
            case 15: return "Foggy";
            case 16: return "Sun";
            case 17: return "Light Cloud";
            case 18: return "Light Rain and Sun";
            case 19: return "Snow and Sun";
            case 20: return "Sleet/Sun/Thunder";
            case 21: return "Snow/Sun/Thunder";
            case 22: return "Light Rain and Thunder";
            case 23: return "Sleet and Thunder";
            // Labels from 24 onwards are in CamelCase without spaces, unlike the labels above; the
            // switch has no cases for 35 to 39, which fall to "NaN".
            case 24: return "DrizzleThunderSun";
            case 25: return "RainThunderSun";
            case 26: return "LightSleetThunderSun";
            case 27: return "HeavySleetThunderSun";
            case 28: return "LightSnowThunderSun";
            case 29: return "HeavySnowThunderSun";
            case 30: return "DrizzleThunder";
            case 31: return "LightSleetThunder";
            case 32: return "HeavySleetThunder";
            case 33: return "LightSnowThunder";
            case 34: return "HeavySnowThunder";
            case 40: return "DrizzleSun";
            case 41: return "RainSun";
            case 42: return "LightSleetSun";
            case 43: return "HeavySleetSun";
            case 44: return "LightSnowSun";
            case 45: return "HeavysnowSun";
            case 46: return "Drizzle";
            case 47: return "LightSleet";
            case 48: return "HeavySleet";
            case 49: return "LightSnow";
            case 50: return "HeavySnow";
            default: return "NaN";
        }
    }

    public int getConditionId() {
        // Same in-place folding as in getConditionText(), so whichever getter runs first has
        // already reduced the stored code for the other.
        if (conditionCode > 100) {
            conditionCode -= 100;
        }

        switch (conditionCode) {
            case 1:
            case 16:
                return 800; // Sun
            case 2:
            case 17:
                return 802; // "Light Cloud"/cloud;
            case 3:
                return 801; // "Partly Cloudy"/cloudy;
            case 4:
                return 803; // "Cloudy"/cloudy;
            case 5:
            case 9:
            case 10:
            case 22:
                return 502; // Rain
            case 6:
            case 18:
            case 40:
            case 41:
            case 46:
                return 500; // Light rain
            case 7:
            case 12:
                return 611; // Sleet
            case 8:
            case 13:
            case 14:
            case 19:
            case 20:
            case 21:
            case 23:
            case 33:
            case 34:
            case 42:
            case 43:
            case 44:
            case 45:
            case 47:
            case 48:
            case 49:
            case 50:
                return 600; // Snow
            case 11:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
                return 200; // Thunderstorm
            case 15:
                return 700;
            // Unlisted codes, including -1 and 35 to 39, give the same id as Sun rather than an
            // error value.
            default:
                return 800;
        }
    }
}
