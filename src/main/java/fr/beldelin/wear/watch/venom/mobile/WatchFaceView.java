package fr.beldelin.wear.watch.venom.mobile;

import android.content.Context;

import fr.beldelin.wear.watch.common.WatchFacePainter;
import fr.beldelin.wear.watch.frameworkmobile.AbstractWatchFaceView;

/**
 * The venom face on the phone: the shared painter, with the widgets that the watch engine feeds.
 */
public class WatchFaceView extends AbstractWatchFaceView {

    public WatchFaceView(Context context, boolean isWidget) {
        WatchFacePainter painter = new WatchFacePainter(context, this, mPathGiver, mConfig, isWidget);
        mPainter = painter;
        addWidgetInteractiveArea(painter.mWBatteryWatch);
        addWidgetInteractiveArea(painter.mWidgetLeft);
        addWidgetInteractiveArea(painter.mWidgetCenter);
        addWidgetInteractiveArea(painter.mWidgetRight);
    }
}
