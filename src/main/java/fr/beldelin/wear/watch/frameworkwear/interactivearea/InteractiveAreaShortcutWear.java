/*
 * Turns a watch-face shortcut area into a tap target that opens a built-in watch app or, for the
 * custom type, an app the user picked. The custom pick is stored in the default shared preferences
 * under the area's config key as "package;class". setType reads that pick, resolves the app label
 * through PackageManager and asks for a visual refresh, and initVisualContent then shows up to
 * eight upper-case letters of the label. Choosing any other type clears the stored pick. A
 * preference listener calls setType again when the pick changes while the area is already custom,
 * and executeInteractivity either launches the picked app or opens the picker when nothing is
 * stored.
 */
package fr.beldelin.wear.watch.frameworkwear.interactivearea;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.widget.Toast;

import fr.beldelin.wear.watch.framework.BaseConfig;
import fr.beldelin.wear.watch.framework.R;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveAreaShortcut;
import fr.beldelin.wear.watch.frameworkwear.settings.SettingsCustomShortcutActivity;

import java.util.regex.Pattern;

public class InteractiveAreaShortcutWear extends InteractiveAreaShortcut {
    /**
     * Label of the picked app. It is empty when no custom app is set or the app could not be
     * resolved, and initVisualContent then shows a placeholder.
     */
    private String mAppName = "";
    /**
     * Preference key that holds the custom pick. It is the same string as the config key given to
     * the constructor.
     */
    protected String mSharedPrefKey;

    /**
     * A new app picked for a shortcut that is already custom changes no config key, so the
     * shortcut takes its name from here. Kept in a field, as the preferences hold their listeners
     * weakly.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener mPickListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Only this area's key matters here. The clearing write in setType happens only while
            // the type is not custom, so this check keeps that write from calling setType again.
            if (mSharedPrefKey.equals(key) && isType(BaseConfig.SHORTCUT_CUSTOM)) {
                setType(BaseConfig.SHORTCUT_CUSTOM);
            }
        }
    };

    // ----------------------------------------------------------------------------------------------------------------
    // Constructor
    // ----------------------------------------------------------------------------------------------------------------

    /**
     * Constructor, which calls super, keeps the shared preference key and listens to its changes.
     */
    public InteractiveAreaShortcutWear(Context context, String areaName, String keyConfig, int type) {
        super(context, areaName, keyConfig, type);

        mSharedPrefKey = keyConfig;
        // Registered on the same default preferences that setType and executeInteractivity read,
        // so any write to this area's key reaches it.
        PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(mPickListener);
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Setter for shortcut
    // ----------------------------------------------------------------------------------------------------------------

    /**
     * Setter for shortcuts (clock, settings, etc).
     *
     * @param type the type of shortut
     */
    @Override
    public void setType(int type) {
        // The superclass updates the type first, and the branch below then tests it through
        // isType.
        super.setType(type);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);

        // For custom shortcuts
        if (isType(BaseConfig.SHORTCUT_CUSTOM)) {
            // An empty string means no pick, both here and when the pick is cleared below.
            String customPkg = sp.getString(mSharedPrefKey, "");
            if (!customPkg.equals("")) {
                // split takes a regular expression, so the separator is quoted to be matched
                // literally. For example, "com.example.app;com.example.app.MainActivity" gives two
                // parts, the package and then the activity class.
                String[] split = customPkg.split(Pattern.quote(";"));
                // Values with no separator, or with more than one, are skipped.
                if (split.length == 2) {
                    mAppName = getAppName(split[0], split[1]);
                    // A refresh is only requested when the activity resolved. An app that cannot
                    // be found yields an empty name.
                    if (!mAppName.equals("")) {
                        // Detection success
                        needRefreshVisualContent = true;
                    }
                }
            }
        }
        // Other shortcuts, just remove custom data
        else {
            // Leaving the custom type clears the stored pick, so switching back to custom later
            // opens the picker instead of launching the old app. apply writes asynchronously.
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(mSharedPrefKey, "");
            editor.apply();
            mAppName = "";
        }
    }

    /**
     * Get app name of package & class.
     *
     * @param pkg the package name
     * @param cls the class name
     * @return the app name if found, otherwise an empty string
     */
    private String getAppName(String pkg, String cls) {
        // Resolves the exact stored component rather than just the package, so the label comes
        // from that activity. A null from resolveActivity means nothing on the device matches it.
        PackageManager packageManager = mContext.getPackageManager();
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(pkg, cls));
        ResolveInfo app = packageManager.resolveActivity(intent, 0);
        return app == null ? "" : app.loadLabel(packageManager).toString();
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Visual content developments
    // ----------------------------------------------------------------------------------------------------------------

    /**
     * Init visual content in order to customize text.
     */
    @Override
    protected void initVisualContent() {
        // Custom areas show text only: the icon is cleared and the label is cut to eight
        // characters. For example, "Calculator" becomes "CALCULAT", "Maps" becomes "MAPS", and an
        // unresolved pick shows "CUSTOM".
        if (mType == BaseConfig.SHORTCUT_CUSTOM) {
            if (mAppName.equals("")) {
                mText = "CUSTOM";
            } else if (mAppName.length() > 8) {
                mText = mAppName.substring(0, 8).toUpperCase();
            } else {
                mText = mAppName.toUpperCase();
            }
            mIcon = null;
        } else {
            // Built-in types keep the superclass text and icon.
            super.initVisualContent();
        }
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Interactivity developments
    // ----------------------------------------------------------------------------------------------------------------

    /**
     * Executing action for known shortcuts.
     */
    @Override
    public void executeInteractivity() {
        // Read up front, but only the custom case uses it.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);

        // Each built-in type maps to a fixed package and activity class. Types not listed here do
        // nothing on tap.
        switch (mType) {
            case BaseConfig.SHORTCUT_FLASHLIGHT:
                executeShortcut("com.google.android.clockwork.flashlight",
                        "com.google.android.clockwork.flashlight.FlashlightActivity");
                break;
            case BaseConfig.SHORTCUT_SETTINGS:
                // Settings, alarm and timer pass a second package and class pair along to
                // executeShortcut.
                executeShortcut("com.google.android.apps.wearable.settings",
                        "com.google.android.clockwork.settings.SettingsActivity",
                        "com.google.android.apps.wearable.settings",
                        "com.google.android.clockwork.settings.MainSettingsActivity");
                break;
            case BaseConfig.SHORTCUT_TRANSLATE:
                executeShortcut("com.google.android.apps.translate",
                        "com.google.android.wearable.translate.MainActivity");
                break;
            case BaseConfig.SHORTCUT_DESKCLOCK: // alarm
                executeShortcut("com.google.android.deskclock",
                        "com.google.android.deskclock.AlarmGatewayActivity",
                        "com.google.android.deskclock",
                        "com.google.android.deskclock.SetAlarmActivity");
                break;
            case BaseConfig.SHORTCUT_TIMER:
                executeShortcut("com.google.android.deskclock",
                        "com.google.android.deskclock.TimerGatewayActivity",
                        "com.google.android.deskclock",
                        "com.google.android.deskclock.SetTimerActivity");
                break;
            case BaseConfig.SHORTCUT_MAPS:
                executeShortcut("com.google.android.apps.maps",
                        "com.google.android.apps.gmmwearable.MainActivity");
                break;
            case BaseConfig.SHORTCUT_AGENDA:
                executeShortcut("com.google.android.wearable.app",
                        "com.google.android.clockwork.home.calendar.AgendaActivity");
                break;
            case BaseConfig.SHORTCUT_GPLAY: // play store
                executeShortcut("com.android.vending",
                        "com.google.android.finsky.wear.activities.MainActivity");
                break;
            case BaseConfig.SHORTCUT_STOPWATCH:
                executeShortcut("com.google.android.deskclock",
                        "com.google.android.deskclock.StopwatchActivity");
                break;
            case BaseConfig.SHORTCUT_FINDMYPHONE:
                executeShortcut("com.google.android.gms",
                        "com.google.android.gms.mdm.RingMyPhoneActivity");
                break;
            case BaseConfig.SHORTCUT_CUSTOM:
                String customPkg = sp.getString(mSharedPrefKey, "");
                // With no stored pick, the picker opens instead of any launch. It receives the
                // area key, the custom type and the preference key it is meant to fill.
                if ("".equals(customPkg)) {
                    // Trigger choice
                    Intent myIntent = new Intent(mContext, SettingsCustomShortcutActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is required because mContext is not necessarily an
                    // activity.
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    myIntent.putExtra("key", mKey);
                    myIntent.putExtra("value", BaseConfig.SHORTCUT_CUSTOM);
                    myIntent.putExtra("pref",mSharedPrefKey);
                    mContext.startActivity(myIntent);
                } else {
                    try {
                        // Trigger custom choice
                        String[] split = customPkg.split(Pattern.quote(";"));
                        executeShortcut(split[0], split[1]);
                    } catch (Exception e) {
                        Toast.makeText(mContext, R.string.unableShortcut, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }
}
