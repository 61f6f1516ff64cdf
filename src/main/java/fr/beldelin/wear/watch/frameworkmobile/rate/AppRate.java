package fr.beldelin.wear.watch.frameworkmobile.rate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkmobile.R;

/**
 * Asks the user to rate the app in its store. The rules given by the last {@link #with(Context)}
 * decide when: enough days since the first monitored launch, enough monitored launches, enough
 * days since "later" was chosen, and neither "rate" nor "never" chosen yet. The counts are kept
 * in the preference file {@link #PREF_NAME}.
 */
public class AppRate {

    private static final String TAG = "AppRate";

    private static final String PREF_NAME = "RATE";
    private static final String KEY_INSTALL_DATE = "INSTALL_DATE";
    private static final String KEY_LAUNCH_TIMES = "LAUNCH_TIMES";
    private static final String KEY_REMIND_DATE = "REMIND_DATE";
    private static final String KEY_DONE = "DONE";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * A store, with the URI that its page of an app starts with.
     */
    public enum StoreType {
        GOOGLEPLAY("market://details?id=");

        private final String mUriPrefix;

        StoreType(String uriPrefix) {
            mUriPrefix = uriPrefix;
        }
    }

    private static AppRate sInstance;

    private final SharedPreferences mPrefs;
    private StoreType mStoreType;
    private int mInstallDays;
    private int mLaunchTimes;
    private int mRemindInterval;
    private boolean mShowLaterButton;
    private boolean mCancelable;

    private AppRate(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Starts new rules, which the setters then fill in.
     */
    public static AppRate with(Context context) {
        sInstance = new AppRate(context);
        return sInstance;
    }

    public AppRate setStoreType(StoreType storeType) {
        mStoreType = storeType;
        return this;
    }

    public AppRate setInstallDays(int installDays) {
        mInstallDays = installDays;
        return this;
    }

    public AppRate setLaunchTimes(int launchTimes) {
        mLaunchTimes = launchTimes;
        return this;
    }

    /**
     * @param remindInterval days to wait after "later" before asking again.
     */
    public AppRate setRemindInterval(int remindInterval) {
        mRemindInterval = remindInterval;
        return this;
    }

    public AppRate setShowLaterButton(boolean showLaterButton) {
        mShowLaterButton = showLaterButton;
        return this;
    }

    public AppRate setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        return this;
    }

    /**
     * Counts one launch; the first one ever also sets the install date.
     */
    public void monitor() {
        SharedPreferences.Editor ed = mPrefs.edit();
        if (!mPrefs.contains(KEY_INSTALL_DATE)) {
            ed.putLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        }
        ed.putInt(KEY_LAUNCH_TIMES, mPrefs.getInt(KEY_LAUNCH_TIMES, 0) + 1);
        ed.apply();
    }

    /**
     * @return true if the rules are met, and so the dialog was shown.
     */
    public static boolean showRateDialogIfMeetsConditions(Activity activity) {
        boolean meets = sInstance.meetsConditions();
        Logger.d(TAG, "showRateDialogIfMeetsConditions: " + meets);
        if (meets) {
            sInstance.showRateDialog(activity);
        }
        return meets;
    }

    private boolean meetsConditions() {
        long now = System.currentTimeMillis();
        return !mPrefs.getBoolean(KEY_DONE, false)
                && mPrefs.getInt(KEY_LAUNCH_TIMES, 0) >= mLaunchTimes
                && now - mPrefs.getLong(KEY_INSTALL_DATE, now) >= mInstallDays * DAY_MILLIS
                && now - mPrefs.getLong(KEY_REMIND_DATE, 0) >= mRemindInterval * DAY_MILLIS;
    }

    /**
     * "Rate" opens the app's store page; it and "never" stop the dialog for good. "Later" asks
     * again after the remind interval.
     */
    private void showRateDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setCancelable(mCancelable)
                .setPositiveButton(R.string.rate_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPrefs.edit().putBoolean(KEY_DONE, true).apply();
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(mStoreType.mUriPrefix + activity.getPackageName())));
                    }
                })
                .setNegativeButton(R.string.rate_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPrefs.edit().putBoolean(KEY_DONE, true).apply();
                    }
                });
        if (mShowLaterButton) {
            builder.setNeutralButton(R.string.rate_later, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mPrefs.edit().putLong(KEY_REMIND_DATE, System.currentTimeMillis()).apply();
                }
            });
        }
        builder.show();
    }
}
