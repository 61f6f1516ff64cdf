package fr.beldelin.wear.watch.frameworkmobile.activity.welcome;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers whether the welcome screen has been gone through, in a preference file of its own.
 */
public class WelcomeSession {

    private static final String PREF_NAME = "WELCOME";
    private static final String IS_FIRST_TIME_LAUNCH = "IS_FIRST_TIME_LAUNCH";

    private final SharedPreferences mPrefs;

    public WelcomeSession(Context context) {
        mPrefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return true until the welcome screen calls {@link #setFirstTimeLaunch(boolean)} with false.
     */
    public boolean isFirstTimeLaunch() {
        return mPrefs.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        mPrefs.edit().putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime).apply();
    }
}
