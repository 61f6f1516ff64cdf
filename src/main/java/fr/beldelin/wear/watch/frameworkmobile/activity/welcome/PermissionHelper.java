package fr.beldelin.wear.watch.frameworkmobile.activity.welcome;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;

import fr.beldelin.wear.watch.framework.BaseConfig;
import fr.beldelin.wear.watch.frameworkmobile.R;
import fr.beldelin.wear.watch.frameworkmobile.activity.PermissionRequestActivity;

/**
 * Tells what a widget still lacks to show its data: its runtime permissions, or the Google Fit
 * link for the widgets that Fit feeds.
 */
public class PermissionHelper {

    /**
     * @param context    the context the permissions are checked against
     * @param widgetType the widget type (BaseConfig.WIDGET_TYPE_*)
     * @param fitClient  the Google Fit client, connected once access to Fit is granted
     * @return "" when nothing is missing, otherwise a text for the user naming the widget
     */
    public static String getMissingPermissions(Context context, int widgetType, GoogleApiClient fitClient) {
        String widgetName = context.getResources().getStringArray(R.array.widget_arrays)[BaseConfig.getWidgetIndex(widgetType)];
        // Steps, calories and distance come from Google Fit, the others may need permissions
        if ((widgetType == BaseConfig.WIDGET_TYPE_RUNNER) || (widgetType == BaseConfig.WIDGET_TYPE_CALORIES) || (widgetType == BaseConfig.WIDGET_TYPE_DISTANCE)) {
            return fitClient.isConnected() ? "" : context.getString(R.string.slide_fit_desc, widgetName);
        }
        return PermissionRequestActivity.checkPermissionForWidget(context, widgetType).isEmpty() ? "" : context.getString(R.string.slide_perm_desc, widgetName);
    }
}
