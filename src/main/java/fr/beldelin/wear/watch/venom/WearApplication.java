/*
 * Supplies the app-specific values AbstractWearApplication asks for: string resources for the
 * names and companion capability, the WatchFaceService class, and "BG_COLOR" as the config key
 * that SettingsOldColorActivity writes a picked color under, the same key WatchFaceService gives a
 * resource default.
 */
package fr.beldelin.wear.watch.venom;

import fr.beldelin.wear.watch.frameworkwear.AbstractWearApplication;

public class WearApplication extends AbstractWearApplication {

    @Override
    public String getCompagnionCapability() {
        return getResources().getString(R.string.capabilityCompanion);
    }

    @Override
    public Class<?> getWatchFaceClass() {
        return WatchFaceService.class;
    }

    @Override
    public String getConfigColor() {
        return "BG_COLOR";
    }

    @Override
    public String getAppName() {
        return getResources().getString(R.string.app_name);
    }

    @Override
    public String getAppNameWF() {
        return getResources().getString(R.string.app_name_wf);
    }
}
