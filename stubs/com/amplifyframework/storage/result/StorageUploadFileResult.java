/*
 * Stand-in for AWS Amplify Android: StorageUploadFileResult, the key a file was stored under.
 */
package com.amplifyframework.storage.result;

public final class StorageUploadFileResult {
    private final String key;

    private StorageUploadFileResult(String key) {
        this.key = key;
    }

    public static StorageUploadFileResult fromKey(String key) {
        return new StorageUploadFileResult(key);
    }

    public String getKey() {
        return key;
    }
}
