/*
 * Builds the face's companion settings screen on the phone, filling the hooks of the base
 * companion activity. It reports the face as premium-based rather than ad-based, hands over the
 * in-app purchase public key and a preset fragment, and lays out the picker cards.
 * setUpAllPickersImpl receives the current config DataMap and passes it to every picker it adds,
 * alongside a config key and a default value. It then hands the same map on to the base
 * implementation.
 */
package fr.beldelin.wear.watch.venom.mobile;

import com.google.android.gms.wearable.DataMap;

import fr.beldelin.wear.watch.common.WatchFaceConfig;
import fr.beldelin.wear.watch.framework.BaseConfig;
import fr.beldelin.wear.watch.frameworkmobile.activity.config.AbstractWatchFaceCompanionConfigActivity;
import fr.beldelin.wear.watch.frameworkmobile.preset.AbstractPresetFragment;
import fr.beldelin.wear.watch.venom.R;

/**
 * The face's companion configuration screen, on the phone. Its cards offer the keys, arrays,
 * defaults and premium flags of the watch's settings screens, except the shortcuts, which open
 * apps on the watch.
 */
public class ConfigActivity extends AbstractWatchFaceCompanionConfigActivity {

    /**
     * No ads: the face is sold through premium, as on the watch.
     */
    @Override
    public boolean isAdBased() {
        return false;
    }

    @Override
    public boolean isPremiumBased() {
        return true;
    }

    /**
     * The key is the three parts joined in the order 1, 2, 3, as on the watch.
     */
    @Override
    protected String getInAppPurchasePublicKey() {
        return WatchFaceConfig.base64EncodedPublicKey1 +
                WatchFaceConfig.base64EncodedPublicKey2 +
                WatchFaceConfig.base64EncodedPublicKey3;
    }

    /**
     * Each call builds a fresh PresetFragment, so no fragment instance is shared between calls.
     */
    @Override
    protected AbstractPresetFragment getPresetFragmentInstance() {
        return new PresetFragment();
    }

    /**
     * Widget defaults are the types the watch engine fills in (left mobile battery, center none,
     * right weather); the colour defaults are colour resources.
     */
    @Override
    protected void setUpAllPickersImpl(DataMap config) {
        // Each addCard result becomes the target of the add calls that follow it. Reassigning card
        // starts a new section, so a picker's card is set by where its line sits.
        CardContainer card = addCard(R.string.config_colors, false);
        addColor(card, false, R.string.bgColor, R.array.color_main_array, "BG_COLOR", config, R.color.teal600_color_widgets_center);
        addColor(card, false, R.string.bgSecColor, R.array.color_main_array, "BGSEC_COLOR", config, R.color.amber600_color_widgets_center);
        addColor(card, false, R.string.textColor, R.array.color_main_array, "DIGIT_TEXT_COLOR", config, android.R.color.white);

        // This card and the interactivity card pass an extra true to addCard; the other sections
        // use the two-argument form.
        card = addCard(R.string.config_widgets_prem, true, true);
        addWidgetSpinner(card, true, R.string.widgetLeft, R.array.widget_arrays, true, "WIDGET_LEFT", config, BaseConfig.WIDGET_TYPE_MOBILE);
        addWidgetSpinner(card, true, R.string.widgetCenter, R.array.widget_arrays, true, "WIDGET_CENTER", config, BaseConfig.WIDGET_TYPE_NONE);
        addWidgetSpinner(card, true, R.string.widgetRight, R.array.widget_arrays, true, "WIDGET_RIGHT", config, BaseConfig.WIDGET_TYPE_WEATHER);
        // Switch defaults here are 0. Only AMBIENT_DECO and BATTERYAMB, further down, default to
        // 1.
        addSwitch(card, true, R.string.hideComplication, "WIDGET_COMPLICATION_HIDE", config, 0);
        addSwitch(card, true, R.string.hideBattW, "WIDGET_HIDE_BATTERY_W", config, 0);
        addSwitch(card, true, R.string.hideShortcut, "SHORTCUT_HIDE", config, 0);
        addFitConnection(card);

        card = addCard(R.string.config_general, false);
        // Unlike the other spinners, the timezone choices come from a TimezonePopulateRunnable
        // rather than an array resource.
        addSpinner(card, true, R.string.timezone, new TimezonePopulateRunnable(), "TIMEZONE", config, 0);
        addSpinner(card, false, R.string.screenOn, R.string.screenOnDesc, R.array.screenOn_arrays, "SCREEN_ON_DURATION", config, 0);
        addSwitch(card, false, R.string.date, "EUROPEAN_DATE", config, 0);
        addSwitch(card, false, R.string.smalldate, "SMALL_DATE", config, 0);
        addSwitch(card, false, R.string.dateForcedUS, "FORCED_US_DATE", config, 0);
        addSwitch(card, false, R.string.twelveMode, "TWELVE_MODE", config, 0);
        addSwitch(card, false, R.string.leadingZero, "LEADING_ZERO", config, 0);
        addSwitch(card, false, R.string.vibrate, "VIBRATE", config, 0);
        // One selector writes two keys, VIBRATE_FROM and VIBRATE_TO, each defaulting to 0. It sits
        // right after the VIBRATE switch in the same card.
        addHoursSelector(card, "VIBRATE_FROM", "VIBRATE_TO", config, 0, 0);

        card = addCard(R.string.config_ambient, false);
        addSpinner(card, true, R.string.ambientFull, R.string.ambientFullDesc, R.array.ambientFull_arrays, "AMBIENT_FULL", config, 0);
        // The ambient colour draws from color_ambient_array, not the main colour array. Its value
        // is stored under AMBIENT_LUMINOSITY.
        addColor(card, false, R.string.ambientColor, R.string.ambientColorDesc, R.array.color_ambient_array, "AMBIENT_LUMINOSITY", config, android.R.color.white);
        addSwitch(card, false, R.string.ambientDeco, "AMBIENT_DECO", config, 1);
        addSwitch(card, false, R.string.batteryamb, "BATTERYAMB", config, 1);

        card = addCard(R.string.config_interactivity_prem, true, true);
        // INTERACTIV_MODE defaults to 2, the only spinner default here other than 0.
        addSpinner(card, true, R.string.interactivWidget, R.string.interactivDesc, R.array.interactivity_arrays, "INTERACTIV_MODE", config, 2);
        addSwitch(card, true, R.string.touchAreas, "TOUCH_AREAS", config, 0);

        card = addCard(R.string.config_units, false);
        addSpinner(card, false, R.string.weatherUnit, R.array.weatherUnit_arrays, "WEATHER_UNIT", config, 0);
        addSpinner(card, false, R.string.distanceUnit, R.array.distanceUnit_arrays, "DISTANCE_UNIT", config, 0);
        addSpinner(card, false, R.string.weatherRefresh, R.array.weatherRefresh_arrays, "WEATHER_REFRESH", config, 0);
        addSpinner(card, false, R.string.heartRefresh, R.array.heartRefresh_arrays, "HEART_REFRESH", config, 0);
        addUpdateWeatherNowButton(card);

        // The base implementation runs last, after every face-specific card is built, and gets the
        // same config map.
        super.setUpAllPickersImpl(config);
    }
}
