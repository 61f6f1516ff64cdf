package fr.beldelin.wear.watch.common;

/**
 * The face's own constants.
 */
public class WatchFaceConfig {
    /**
     * The three parts, joined in order, of the publisher's Play billing public key. The key is not
     * in this tree, so they are empty.
     */
    public static String base64EncodedPublicKey1 = "";
    public static String base64EncodedPublicKey2 = "";
    public static String base64EncodedPublicKey3 = "";
}
