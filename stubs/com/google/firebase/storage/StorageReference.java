// Stands in for Firebase Storage's StorageReference (firebase-storage): an object's path in the
// bucket, here a file under the bucket's local folder.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class StorageReference {

    private final File mBucket;
    private final String mPath;

    StorageReference(File bucket, String path) {
        mBucket = bucket;
        mPath = path;
    }

    /** The reference at the path below this one; slashes at the ends of the path are dropped. */
    public StorageReference child(String pathString) {
        String child = pathString.replaceAll("^/+|/+$", "");
        return new StorageReference(mBucket, mPath.isEmpty() ? child : mPath + "/" + child);
    }

    public String getPath() {
        return "/" + mPath;
    }

    /** The object's bytes, or an exception when it does not exist or is larger than the limit. */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        try {
            byte[] bytes = Files.readAllBytes(new File(mBucket, mPath).toPath());
            if (bytes.length > maxDownloadSizeBytes) {
                return new Task<>(null, new IOException("Object " + getPath() + " is larger than " + maxDownloadSizeBytes + " bytes"));
            }
            return new Task<>(bytes, null);
        } catch (IOException e) {
            return new Task<>(null, e);
        }
    }

    @Override
    public String toString() {
        return "gs://" + mBucket.getName() + getPath();
    }
}
