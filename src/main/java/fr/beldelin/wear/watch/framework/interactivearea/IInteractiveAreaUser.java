package fr.beldelin.wear.watch.framework.interactivearea;

import fr.beldelin.wear.watch.framework.bridge.BridgeConfig;

/**
 * What the areas and the painter need from the one that runs them (the watch face engine, or the
 * phone's view of the face).
 */
public interface IInteractiveAreaUser {
    /**
     * @return the config that the engine keeps up to date
     */
    BridgeConfig getConfig();
}
