/*
 * Specializes the shared WatchFacePainter for the watch by overriding its three factory methods so
 * complication, widget and shortcut areas are built as their Wear classes, each given the
 * painter's mContext. The constructor fixes the base constructor's last argument to false.
 */
package fr.beldelin.wear.watch.venom;

import android.content.Context;

import fr.beldelin.wear.watch.common.WatchFacePainter;
import fr.beldelin.wear.watch.framework.PathGiver;
import fr.beldelin.wear.watch.framework.bridge.BridgeConfig;
import fr.beldelin.wear.watch.framework.interactivearea.IInteractiveAreaUser;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveAreaShortcut;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveAreaWidget;
import fr.beldelin.wear.watch.frameworkwear.interactivearea.InteractiveAreaComplication;
import fr.beldelin.wear.watch.frameworkwear.interactivearea.InteractiveAreaShortcutWear;
import fr.beldelin.wear.watch.frameworkwear.interactivearea.InteractiveAreaWidgetWear;

public class WatchFacePainterWear extends WatchFacePainter {
    public WatchFacePainterWear(final Context context, final IInteractiveAreaUser interactiveAreaUser, final PathGiver pathGiver, final BridgeConfig config) {
        super(context, interactiveAreaUser, pathGiver, config, false);
    }

    /**
     * Returns a new InteractiveAreaComplication on each call, passing the slot's keyPrefs,
     * location, id and pathGiver straight through.
     */
    @Override
    protected InteractiveAreaComplication newComplication(IInteractiveAreaUser interactiveAreaUser, String keyPrefs, int complicationLocation, int complicationId, PathGiver pathGiver) {
        return new InteractiveAreaComplication(mContext, interactiveAreaUser, keyPrefs, complicationLocation, complicationId, pathGiver);
    }

    /**
     * Same pattern for widgets: an InteractiveAreaWidgetWear is returned where the base type
     * InteractiveAreaWidget is declared.
     */
    @Override
    protected InteractiveAreaWidget newWidget(IInteractiveAreaUser interactiveAreaUser, String packageName, int appWidgetId, PathGiver pathGiver) {
        return new InteractiveAreaWidgetWear(mContext, interactiveAreaUser, packageName, appWidgetId, pathGiver);
    }

    /**
     * Shortcut areas take no area user or path giver, only the package name, preference key and
     * id.
     */
    @Override
    protected InteractiveAreaShortcut newShortcut(String packageName, String keyPrefs, int id) {
        return new InteractiveAreaShortcutWear(mContext, packageName, keyPrefs, id);
    }
}
