package fr.beldelin.wear.watch.framework;

import android.app.Application;

import java.util.Locale;

public abstract class AbstractApplication extends Application {
    /**
     * Set only in onCreate, so getInstance returns null until the application has been created.
     */
    protected static AbstractApplication mInstance;

    /**
     * The full package name is **...**.watch.**short**; only the short part is kept here.
     */
    private String mShortPackageName = "";
    private String mLogTag = "";

    @Override
    public void onCreate() {
        super.onCreate();

        mInstance = this;
        String completePackage = getBaseContext().getPackageName();
        // Keeps the text after the last dot, e.g. "fr.beldelin.wear.watch.foo" gives "foo"; with no
        // dot, lastIndexOf is -1 and the whole name is kept.
        mShortPackageName = completePackage.substring(completePackage.lastIndexOf(".") + 1);
        mLogTag = mShortPackageName.toUpperCase(Locale.getDefault());
    }

    public static AbstractApplication getInstance() {
        return mInstance;
    }

    /**
     * Get the short package name (without the **...**.watch. part).
     *
     * @return the short package name.
     */
    public String getShortPackageName() {
        return mShortPackageName;
    }

    public String getLogTag() {
        return mLogTag;
    }

    public String getFeaturePath() {
        return BaseConfig.BASE_PATH_WITH_FEATURE + mShortPackageName;
    }

    public String getPlayStoreUri() {
        return BaseConfig.PLAY_STORE_APP_URI + mShortPackageName;
    }

    public abstract String getAppName();

    public abstract String getAppNameWF();

    public abstract boolean isWear();
}
