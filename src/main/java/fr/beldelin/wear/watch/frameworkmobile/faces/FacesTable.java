package fr.beldelin.wear.watch.frameworkmobile.faces;

/**
 * The catalogue as loaded. mLastFace and mStore are null when the catalogue has none, and so is
 * mFriends; mMine is always set.
 */
public class FacesTable {

    public FaceData mLastFace;

    public StoreData mStore;

    public FaceData[] mMine;

    public FaceData[] mFriends;
}
