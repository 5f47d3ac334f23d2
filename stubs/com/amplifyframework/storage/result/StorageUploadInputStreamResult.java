/*
 * Stand-in for AWS Amplify Android: StorageUploadInputStreamResult, the key a stream was stored
 * under.
 */
package com.amplifyframework.storage.result;

public final class StorageUploadInputStreamResult {
    private final String key;

    private StorageUploadInputStreamResult(String key) {
        this.key = key;
    }

    public static StorageUploadInputStreamResult fromKey(String key) {
        return new StorageUploadInputStreamResult(key);
    }

    public String getKey() {
        return key;
    }
}
