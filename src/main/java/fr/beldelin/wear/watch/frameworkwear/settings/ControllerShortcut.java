package fr.beldelin.wear.watch.frameworkwear.settings;

/**
 * Passes the chosen app's package and activity name on to the shortcut activity.
 */
public class ControllerShortcut {

    private SettingsCustomShortcutActivity mView;

    public ControllerShortcut(SettingsCustomShortcutActivity standaloneMainActivity) {
        mView = standaloneMainActivity;
    }

    public SettingsCustomShortcutActivity getView() {
        return mView;
    }

    public void itemSelected(String appPackage, String appName) {
        mView.itemSelected(appPackage, appName);
    }
}
