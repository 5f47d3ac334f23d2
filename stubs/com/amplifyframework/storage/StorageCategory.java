/*
 * Stand-in for AWS Amplify Android: StorageCategory (Amplify.Storage), which hands each call to the
 * added storage plugin. Using it before Amplify.configure fails as in Amplify.
 */
package com.amplifyframework.storage;

import android.content.Context;

import com.amplifyframework.AmplifyException;
import com.amplifyframework.core.Consumer;
import com.amplifyframework.storage.options.StorageUploadFileOptions;
import com.amplifyframework.storage.result.StorageTransferProgress;
import com.amplifyframework.storage.result.StorageUploadFileResult;
import com.amplifyframework.storage.result.StorageUploadInputStreamResult;

import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;

public final class StorageCategory {
    private StoragePlugin<?> plugin;
    private boolean configured;

    public synchronized void addPlugin(StoragePlugin<?> plugin) {
        // A second storage plugin replaces the earlier one in this stub, whereas Amplify keeps
        // each added plugin side by side under its plugin key.
        this.plugin = plugin;
    }

    public synchronized void configure(JSONObject configuration, Context context) throws AmplifyException {
        if (plugin != null) {
            plugin.configure(configuration, context);
        }
        configured = true;
    }

    private synchronized StoragePlugin<?> getSelectedPlugin() {
        if (!configured) {
            throw new IllegalStateException("Storage category is not configured. Make sure to call Amplify.configure().");
        }
        if (plugin == null) {
            throw new IllegalStateException("Tried to get a plugin but that plugin was not present. "
                    + "Check if the plugin was added originally or perhaps was already removed.");
        }
        return plugin;
    }

    public void uploadFile(String key, File local, StorageUploadFileOptions options,
                           Consumer<StorageTransferProgress> onProgress,
                           Consumer<StorageUploadFileResult> onSuccess,
                           Consumer<StorageException> onError) {
        getSelectedPlugin().uploadFile(key, local, options, onProgress, onSuccess, onError);
    }

    public void uploadInputStream(String key, InputStream local,
                                  Consumer<StorageUploadInputStreamResult> onSuccess,
                                  Consumer<StorageException> onError) {
        getSelectedPlugin().uploadInputStream(key, local, onSuccess, onError);
    }
}
