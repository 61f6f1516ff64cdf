/*
 * Wraps a SettingsCustomShortcutActivity so adapters can pass it a chosen app's package and
 * activity name and reach its PackageManager.
 */
package fr.beldelin.wear.watch.frameworkwear.settings;

public class ControllerShortcut {

    private SettingsCustomShortcutActivity mView;

    public ControllerShortcut(SettingsCustomShortcutActivity view) {
        mView = view;
    }

    public SettingsCustomShortcutActivity getView() {
        return mView;
    }

    public void itemSelected(String appPackage, String activityName) {
        mView.itemSelected(appPackage, activityName);
    }
}
