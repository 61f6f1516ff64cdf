package fr.beldelin.wear.watch.frameworkmobile.faces;

/**
 * The external store promoted by the catalogue. Its card shows only while it is activated.
 */
public class StoreData {

    private final boolean mActivated;
    private final String mImage;
    private final String mLink;

    public StoreData(boolean activated, String image, String link) {
        mActivated = activated;
        mImage = image;
        mLink = link;
    }

    public boolean isActivated() {
        return mActivated;
    }

    /**
     * @return the image file name, relative to {@link FacesLoader#getBaseUrl()}.
     */
    public String getImage() {
        return mImage;
    }

    /**
     * @return the full URL of the store page.
     */
    public String getLink() {
        return mLink;
    }
}
