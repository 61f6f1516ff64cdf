/*
 * Watch-face service whose engine plugs the Wear painter into the shared AbstractWatchFaceService
 * machinery. createPainter supplies a WatchFacePainterWear; after super.onCreate the engine
 * registers that painter's battery area, three widget areas and four shortcut areas. It also adds
 * one extra default complication provider and fills default config values, both depending on
 * mIsIphone.
 */
package fr.beldelin.wear.watch.venom;

import android.graphics.Color;
import android.support.wearable.complications.ComplicationData;
import android.view.SurfaceHolder;

import com.google.android.gms.wearable.DataMap;

import fr.beldelin.wear.watch.common.WatchFacePainter;
import fr.beldelin.wear.watch.framework.AbstractWatchFacePainter;
import fr.beldelin.wear.watch.framework.BaseConfig;
import fr.beldelin.wear.watch.frameworkwear.service.AbstractWatchFaceService;

public class WatchFaceService extends AbstractWatchFaceService {

    @Override
    public Engine onCreateEngine() {
        return new Engine();
    }

    public class Engine extends AbstractEngine {

        public Engine() {
            super();
        }

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            // The cast relies on createPainter returning a WatchFacePainterWear, a
            // WatchFacePainter subclass; the painter's fields are read only after super.onCreate
            // has run.
            final WatchFacePainter painter = (WatchFacePainter) mPainter;
            addInteractiveArea(painter.mWBatteryWatch);
            addWidgetInteractiveArea(painter.mWidgetLeft);
            addWidgetInteractiveArea(painter.mWidgetCenter);
            addWidgetInteractiveArea(painter.mWidgetRight);
            addShortcutInteractiveArea(painter.mShortcutBLeft);
            addShortcutInteractiveArea(painter.mShortcutBRight);
            addShortcutInteractiveArea(painter.mShortcutTRight);
            addShortcutInteractiveArea(painter.mShortcutTLeft);
        }

        @Override
        protected AbstractWatchFacePainter createPainter() {
            // getBaseContext passes the service's underlying context, and this engine serves as
            // the IInteractiveAreaUser.
            return new WatchFacePainterWear(WatchFaceService.this.getBaseContext(), this, mPathGiver, mConfig);
        }

        @Override
        protected void initializeComplications() {
            super.initializeComplications();
            // extra default system provider when paired with an iPhone
            if (mIsIphone) {
                // Only when mIsIphone is set is one more default system provider, of type
                // TYPE_SHORT_TEXT, set after the base defaults.
                setDefaultSystemComplicationProvider(1, 4, ComplicationData.TYPE_SHORT_TEXT);
            }
        }


        @Override
        protected void setDefaultValuesForMissingConfigKeys(final DataMap config) {
            super.setDefaultValuesForMissingConfigKeys(config);
            addIntKeyIfMissing(config, "WIDGET_LEFT", mIsIphone ? BaseConfig.WIDGET_TYPE_NONE : BaseConfig.WIDGET_TYPE_MOBILE);
            addIntKeyIfMissing(config, "WIDGET_CENTER", mIsIphone ? BaseConfig.WIDGET_TYPE_COMPLICATION : BaseConfig.WIDGET_TYPE_NONE);
            addIntKeyIfMissing(config, "WIDGET_RIGHT", mIsIphone ? BaseConfig.WIDGET_TYPE_NONE : BaseConfig.WIDGET_TYPE_WEATHER);
            addIntKeyIfMissing(config, "SHORTCUT_BLEFT", BaseConfig.SHORTCUT_DESKCLOCK);
            addIntKeyIfMissing(config, "SHORTCUT_BRIGHT", BaseConfig.SHORTCUT_STOPWATCH);
            addIntKeyIfMissing(config, "SHORTCUT_TLEFT", BaseConfig.SHORTCUT_FLASHLIGHT);
            addIntKeyIfMissing(config, "SHORTCUT_TRIGHT", BaseConfig.SHORTCUT_TIMER);
            addIntKeyIfMissing(config, "BG_COLOR", getResources().getColor(R.color.teal600_color_widgets_center));
            addIntKeyIfMissing(config, "BGSEC_COLOR", getResources().getColor(R.color.amber600_color_widgets_center));
            addIntKeyIfMissing(config, "DIGIT_TEXT_COLOR", Color.WHITE);
        }
    }
}
