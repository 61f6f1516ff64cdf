package fr.beldelin.wear.watch.framework;

/**
 * Gives the data layer paths of the face: its feature path (the config DataItem and the config
 * messages), and below it the path where the data of a widget type is put.
 */
public class PathGiver {
    private final String mFeaturePath;

    /**
     * @param featurePath the feature path, see {@link AbstractApplication#getFeaturePath()}
     */
    public PathGiver(final String featurePath) {
        mFeaturePath = featurePath;
    }

    public String getFeaturePath() {
        return mFeaturePath;
    }

    /**
     * The phone puts its data for the watch widgets there, and the watch its own battery.
     *
     * @param widgetType one of the BaseConfig.WIDGET_TYPE_* values
     * @return the path of the DataItem holding the widget's value and detail, or null for a type
     * whose value does not come through the data layer
     */
    public String getWidgetPath(final int widgetType) {
        String endpoint;
        switch (widgetType) {
            case BaseConfig.WIDGET_TYPE_WEATHER:
                endpoint = BaseConfig.PATH_ENDPOINT_PHONE_WEATHER;
                break;
            case BaseConfig.WIDGET_TYPE_MOBILE:
                endpoint = BaseConfig.PATH_ENDPOINT_PHONE_BATTERY;
                break;
            case BaseConfig.WIDGET_TYPE_WATCH:
                endpoint = BaseConfig.PATH_ENDPOINT_WATCH_BATTERY;
                break;
            case BaseConfig.WIDGET_TYPE_RUNNER:
                endpoint = BaseConfig.PATH_ENDPOINT_PHONE_STEPS;
                break;
            case BaseConfig.WIDGET_TYPE_CALORIES:
                endpoint = BaseConfig.PATH_ENDPOINT_PHONE_CALORIES;
                break;
            case BaseConfig.WIDGET_TYPE_DISTANCE:
                endpoint = BaseConfig.PATH_ENDPOINT_PHONE_DISTANCE;
                break;
            case BaseConfig.WIDGET_TYPE_UNREAD_SMS:
                endpoint = BaseConfig.PATH_ENDPOINT_PHONE_UNREADSMS;
                break;
            case BaseConfig.WIDGET_TYPE_GMAIL:
                endpoint = BaseConfig.PATH_ENDPOINT_PHONE_GMAIL;
                break;
            case BaseConfig.WIDGET_TYPE_MISSED_CALLS:
                endpoint = BaseConfig.PATH_ENDPOINT_PHONE_MISSEDCALLS;
                break;
            default:
                return null;
        }
        return mFeaturePath + endpoint;
    }
}
