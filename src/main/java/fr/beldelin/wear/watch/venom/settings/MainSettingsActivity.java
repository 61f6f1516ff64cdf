/*
 * Builds the list of entries for the face's main settings screen, each pairing a target activity
 * with an icon and a label, and supplies the in-app purchase key by joining three fragments.
 * initializeElements picks one of three fixed lists from the inherited mIsWear2 and mIsIphone
 * flags and fills the inherited mElements list. The premium check only swaps labels and never adds
 * or removes an entry.
 */
package fr.beldelin.wear.watch.venom.settings;

import fr.beldelin.wear.watch.common.WatchFaceConfig;
import fr.beldelin.wear.watch.frameworkwear.activity.CompagnionCheckActivity;
import fr.beldelin.wear.watch.frameworkwear.activity.CompagnionRateActivity;
import fr.beldelin.wear.watch.frameworkwear.activity.CompagnionVersionActivity;
import fr.beldelin.wear.watch.frameworkwear.activity.CompagnionWFActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.AbstractMainSettingsActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.SettingsOldColorActivity;
import fr.beldelin.wear.watch.venom.R;

public class MainSettingsActivity extends AbstractMainSettingsActivity {

    @Override
    public boolean isPremiumBased() {
        return true;
    }

    /**
     * Concatenates the three fragments in the order 1, 2, 3 into a single string; reordering them
     * or dropping one produces a different key.
     */
    @Override
    protected String getInAppPurchasePublicKey() {
        return WatchFaceConfig.base64EncodedPublicKey1 +
                WatchFaceConfig.base64EncodedPublicKey2 +
                WatchFaceConfig.base64EncodedPublicKey3;
    }

    @Override
    protected void initializeElements() {
        // Clearing first makes a repeated call rebuild the list instead of appending a second copy
        // of every entry.
        mElements.clear();
        if(mIsWear2) {
            // Read once so the three premium-dependent labels below agree; when true, the widgets,
            // shortcuts and interactivity entries use their _prem label variants.
            boolean premium = canAccessPremiumSettings();
            // The iPhone list has nine entries: it drops the refresh, units and companion-check
            // entries that the other Wear 2 list carries, and keeps the rest in the same relative
            // order.
            if(mIsIphone) {
                mElements.add(new MainSettingsElement(SettingsDisplayActivity.class, R.drawable.config_colors, R.string.config_colors));
                mElements.add(new MainSettingsElement(SettingsWidgetActivity.class, R.drawable.config_widgets, premium ? R.string.config_widgets_prem : R.string.config_widgets));
                mElements.add(new MainSettingsElement(SettingsShortcutActivity.class, R.drawable.config_shortcuts, premium ? R.string.config_shortcuts_prem : R.string.config_shortcuts));
                mElements.add(new MainSettingsElement(SettingsAmbientActivity.class, R.drawable.config_ambient, R.string.config_ambient));
                mElements.add(new MainSettingsElement(SettingsGeneralActivity.class, R.drawable.config_settings, R.string.config_general));
                mElements.add(new MainSettingsElement(SettingsInteractivityActivity.class, R.drawable.config_interactivity, premium ? R.string.config_interactivity_prem : R.string.config_interactivity));
                mElements.add(new MainSettingsElement(CompagnionWFActivity.class, R.drawable.config_wf, R.string.config_wf));
                mElements.add(new MainSettingsElement(CompagnionRateActivity.class, R.drawable.config_rate, R.string.config_rate));
                mElements.add(new MainSettingsElement(CompagnionVersionActivity.class, R.drawable.config_version, R.string.config_version));
            } else {
                // Twelve entries: refresh and units sit right after shortcuts, and the
                // companion-check entry sits just before the watch-face link.
                mElements.add(new MainSettingsElement(SettingsDisplayActivity.class, R.drawable.config_colors, R.string.config_colors));
                mElements.add(new MainSettingsElement(SettingsWidgetActivity.class, R.drawable.config_widgets, premium ? R.string.config_widgets_prem : R.string.config_widgets));
                mElements.add(new MainSettingsElement(SettingsShortcutActivity.class, R.drawable.config_shortcuts, premium ? R.string.config_shortcuts_prem : R.string.config_shortcuts));
                mElements.add(new MainSettingsElement(SettingsRefreshActivity.class, R.drawable.config_refresh, R.string.config_refresh));
                mElements.add(new MainSettingsElement(SettingsUnitsActivity.class, R.drawable.config_units, R.string.config_units));
                mElements.add(new MainSettingsElement(SettingsAmbientActivity.class, R.drawable.config_ambient, R.string.config_ambient));
                mElements.add(new MainSettingsElement(SettingsGeneralActivity.class, R.drawable.config_settings, R.string.config_general));
                mElements.add(new MainSettingsElement(SettingsInteractivityActivity.class, R.drawable.config_interactivity, premium ? R.string.config_interactivity_prem : R.string.config_interactivity));
                mElements.add(new MainSettingsElement(CompagnionCheckActivity.class, R.drawable.config_more, R.string.config_settings));
                mElements.add(new MainSettingsElement(CompagnionWFActivity.class, R.drawable.config_wf, R.string.config_wf));
                mElements.add(new MainSettingsElement(CompagnionRateActivity.class, R.drawable.config_rate, R.string.config_rate));
                mElements.add(new MainSettingsElement(CompagnionVersionActivity.class, R.drawable.config_version, R.string.config_version));
            }
        } else {
            // Without mIsWear2 there are only two entries, the older color screen and the
            // companion check, and the premium check above is never made.
            mElements.add(new MainSettingsElement(SettingsOldColorActivity.class, R.drawable.config_colors, R.string.config_colors));
            mElements.add(new MainSettingsElement(CompagnionCheckActivity.class, R.drawable.config_more, R.string.config_settings));
        }
    }
}
