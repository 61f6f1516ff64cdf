/*
 * Supplies the framework's abstract application with this face's specifics: display names and ad
 * identifiers read from string resources, the preview drawable, and the welcome and configuration
 * activity classes that the framework opens.
 */
package fr.beldelin.wear.watch.venom.mobile;

import fr.beldelin.wear.watch.frameworkmobile.AbstractMobileApplication;
import fr.beldelin.wear.watch.frameworkmobile.activity.welcome.WelcomeActivity;
import fr.beldelin.wear.watch.venom.R;

public class MobileApplication extends AbstractMobileApplication {

    @Override
    public String getAppName() {
        return getResources().getString(R.string.app_name);
    }

    @Override
    public String getAppNameWF() {
        return getResources().getString(R.string.app_name_wf);
    }

    @Override
    public Class<?> getWelcomeClass() {
        // The framework's own welcome screen is used unchanged; only the configuration screen
        // comes from this face's package.
        return WelcomeActivity.class;
    }

    @Override
    public Class<?> getConfigClass() {
        return ConfigActivity.class;
    }

    @Override
    public int getPreviewIcon() {
        return R.drawable.preview;
    }

    @Override
    public String getAdAppId() {
        return getResources().getString(R.string.ad_app_id);
    }

    @Override
    public String getAdUnitId() {
        return getResources().getString(R.string.ad_unit_id);
    }
}
