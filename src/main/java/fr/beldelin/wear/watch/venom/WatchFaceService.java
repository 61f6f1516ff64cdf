package fr.beldelin.wear.watch.venom;

import android.graphics.Color;
import android.view.SurfaceHolder;

import com.google.android.gms.wearable.DataMap;

import fr.beldelin.wear.watch.common.WatchFacePainter;
import fr.beldelin.wear.watch.framework.AbstractWatchFacePainter;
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
            // The cast holds because createPainter below returns a WatchFacePainterWear.
            final WatchFacePainter painter = (WatchFacePainter) mPainter;
            // mPainter is read after super.onCreate, so the base has to create the painter before
            // these areas are registered.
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
            return new WatchFacePainterWear(WatchFaceService.this.getBaseContext(), this, mPathGiver, mConfig);
        }

        @Override
        protected void initializeComplications() {
            super.initializeComplications();
            // extra default system provider when paired with an iPhone
            if (mIsIphone) {
                // Added only when paired with an iPhone, after the base class has set its own
                // defaults.
                setDefaultSystemComplicationProvider(1, 4, 3);
            }
        }


        @Override
        protected void setDefaultValuesForMissingConfigKeys(final DataMap config) {
            super.setDefaultValuesForMissingConfigKeys(config);
            // Fills only missing keys, so values the user already chose are kept. The widget
            // defaults differ when paired with an iPhone.
            addIntKeyIfMissing(config, "WIDGET_LEFT", mIsIphone ? 7 : 1);
            addIntKeyIfMissing(config, "WIDGET_CENTER", mIsIphone ? 8 : 7);
            addIntKeyIfMissing(config, "WIDGET_RIGHT", mIsIphone ? 7 : 0);
            addIntKeyIfMissing(config, "SHORTCUT_BLEFT", 3);
            addIntKeyIfMissing(config, "SHORTCUT_BRIGHT", 8);
            addIntKeyIfMissing(config, "SHORTCUT_TLEFT", 0);
            addIntKeyIfMissing(config, "SHORTCUT_TRIGHT", 4);
            // Only the default colors are taken from resources. A color already in the map is
            // kept.
            addIntKeyIfMissing(config, "BG_COLOR", getResources().getColor(R.color.teal600_color_widgets_center));
            addIntKeyIfMissing(config, "BGSEC_COLOR", getResources().getColor(R.color.amber600_color_widgets_center));
            addIntKeyIfMissing(config, "DIGIT_TEXT_COLOR", Color.WHITE);
        }
    }
}
