/*
 * Stand-in for AWS Amplify Android: StorageUploadFileOptions; the default options upload with the
 * guest ("public/") access level.
 */
package com.amplifyframework.storage.options;

public class StorageUploadFileOptions {
    private static final StorageUploadFileOptions DEFAULT = new StorageUploadFileOptions();

    protected StorageUploadFileOptions() {
    }

    public static StorageUploadFileOptions defaultInstance() {
        return DEFAULT;
    }
}
