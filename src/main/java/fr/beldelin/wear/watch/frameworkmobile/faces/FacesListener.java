package fr.beldelin.wear.watch.frameworkmobile.faces;

/**
 * Told once the catalogue is loaded, on the loader's own thread.
 */
public interface FacesListener {

    /**
     * @param facesTable the catalogue, or null when it could not be fetched or read.
     */
    void onFacesLoaded(FacesTable facesTable);
}
