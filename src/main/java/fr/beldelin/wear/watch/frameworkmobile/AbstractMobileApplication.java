package fr.beldelin.wear.watch.frameworkmobile;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import fr.beldelin.wear.watch.framework.AbstractApplication;

/**
 * The phone app's Application: what the phone framework needs from the face that uses it.
 */
public abstract class AbstractMobileApplication extends AbstractApplication {

    /**
     * @return the phone application, or null until it has been created
     */
    public static AbstractMobileApplication getInstance() {
        return (AbstractMobileApplication) mInstance;
    }

    @Override
    public boolean isWear() {
        return false;
    }

    /**
     * The default preferences, which the widget service and the config screen read the saved
     * config (CURRENT_DATA) from.
     */
    public SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * @return the activity that first-time users see
     */
    public abstract Class<?> getWelcomeClass();

    /**
     * @return the face's config activity, opened by a tap on the home-screen widget
     */
    public abstract Class<?> getConfigClass();

    /**
     * @return the drawable of the face's preview, shown by the widget until it is drawn and used
     * as the widget service's notification icon
     */
    public abstract int getPreviewIcon();

    public abstract String getAdAppId();

    public abstract String getAdUnitId();
}
