// Stands in for Firebase Storage's FirebaseStorage (firebase-storage), a cloud service: the app's
// default bucket is a local folder, from the setting (system property) stub.firebase.storage.dir,
// stubs/data/storage by default.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /** The bucket's root. */
    public StorageReference getReference() {
        return new StorageReference(new File(System.getProperty("stub.firebase.storage.dir", "stubs/data/storage")), "");
    }
}
