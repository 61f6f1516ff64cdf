package fr.beldelin.wear.watch.frameworkmobile.faces;

/**
 * One face of the catalogue: the package name that its store page is opened with, and the image
 * file name under the catalogue's base URL.
 */
public class FaceData {

    private final String mLink;
    private final String mImage;

    public FaceData(String link, String image) {
        mLink = link;
        mImage = image;
    }

    /**
     * @return the package name of the face, e.g. "com.a.b.face".
     */
    public String getLink() {
        return mLink;
    }

    /**
     * @return the image file name, relative to {@link FacesLoader#getBaseUrl()}.
     */
    public String getImage() {
        return mImage;
    }
}
