package fr.beldelin.wear.watch.frameworkwear;

import fr.beldelin.wear.watch.framework.AbstractApplication;

/**
 * The watch app's Application: what the watch framework needs from the face that uses it.
 */
public abstract class AbstractWearApplication extends AbstractApplication {

    /**
     * @return the watch application, or null until it has been created
     */
    public static AbstractWearApplication getInstance() {
        return (AbstractWearApplication) mInstance;
    }

    @Override
    public boolean isWear() {
        return true;
    }

    /**
     * @return the capability the phone companion app offers, used to find it among the nodes
     */
    public abstract String getCompagnionCapability();

    /**
     * @return the face's WatchFaceService class
     */
    public abstract Class<?> getWatchFaceClass();

    /**
     * @return the config key the colour screen writes its colour under
     */
    public abstract String getConfigColor();
}
