/*
 * Stand-in for com.google.firebase.storage.StorageMetadata (firebase-storage, not served here).
 */
package com.google.firebase.storage;

import androidx.annotation.NonNull;

public class StorageMetadata {

    private final String path;

    StorageMetadata(String path) {
        this.path = path;
    }

    /** The object's path in the bucket, without a leading "/". */
    @NonNull
    public String getPath() {
        return path;
    }
}
