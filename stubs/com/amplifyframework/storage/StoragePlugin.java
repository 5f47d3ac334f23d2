/*
 * Stand-in for AWS Amplify Android: StoragePlugin, a plugin that carries out the storage calls.
 */
package com.amplifyframework.storage;

import com.amplifyframework.core.Consumer;
import com.amplifyframework.core.plugin.Plugin;
import com.amplifyframework.storage.options.StorageUploadFileOptions;
import com.amplifyframework.storage.result.StorageTransferProgress;
import com.amplifyframework.storage.result.StorageUploadFileResult;
import com.amplifyframework.storage.result.StorageUploadInputStreamResult;

import java.io.File;
import java.io.InputStream;

public abstract class StoragePlugin<E> extends Plugin<E> {
    /**
     * Returns nothing in this stub, while Amplify returns an upload operation that the caller can
     * pause, resume or cancel.
     */
    public abstract void uploadFile(String key, File local, StorageUploadFileOptions options,
                                    Consumer<StorageTransferProgress> onProgress,
                                    Consumer<StorageUploadFileResult> onSuccess,
                                    Consumer<StorageException> onError);

    public abstract void uploadInputStream(String key, InputStream local,
                                           Consumer<StorageUploadInputStreamResult> onSuccess,
                                           Consumer<StorageException> onError);
}
