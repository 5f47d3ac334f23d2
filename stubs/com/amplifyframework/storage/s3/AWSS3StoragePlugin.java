/*
 * Stand-in for AWS Amplify Android (com.amplifyframework:aws-storage-s3): AWSS3StoragePlugin. The
 * bucket is a folder of this machine: <app files dir>/amplify-s3/<bucket>, bucket taken from the
 * plugin configuration ("bucket", default "local"). As with the guest access level, a key is
 * stored under "public/<key>". Transfers run on a worker thread and call back from it, with
 * progress after each chunk.
 */
package com.amplifyframework.storage.s3;

import android.content.Context;

import com.amplifyframework.core.Consumer;
import com.amplifyframework.storage.StorageException;
import com.amplifyframework.storage.StoragePlugin;
import com.amplifyframework.storage.options.StorageUploadFileOptions;
import com.amplifyframework.storage.result.StorageTransferProgress;
import com.amplifyframework.storage.result.StorageUploadFileResult;
import com.amplifyframework.storage.result.StorageUploadInputStreamResult;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AWSS3StoragePlugin extends StoragePlugin<Void> {
    private static final String PUBLIC_PREFIX = "public/";
    private static final int CHUNK = 64 * 1024;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private volatile File bucketDir;

    public AWSS3StoragePlugin() {
    }

    @Override
    public String getPluginKey() {
        return "awsS3StoragePlugin";
    }

    @Override
    public void configure(JSONObject pluginConfiguration, Context context) {
        // A missing or null configuration quietly falls back to bucket "local" here, whereas
        // Amplify's S3 plugin fails configuration when the bucket or region is absent.
        String bucket = pluginConfiguration == null ? "local" : pluginConfiguration.optString("bucket", "local");
        bucketDir = new File(new File(context.getFilesDir(), "amplify-s3"), bucket);
    }

    @Override
    public void uploadFile(String key, File local, StorageUploadFileOptions options,
                           Consumer<StorageTransferProgress> onProgress,
                           Consumer<StorageUploadFileResult> onSuccess,
                           Consumer<StorageException> onError) {
        // The options are ignored, so every key goes under "public/" whatever access level or
        // metadata they ask for, unlike Amplify, which honours them.
        executor.execute(() -> {
            try (InputStream in = new FileInputStream(local)) {
                store(key, in, local.length(), onProgress);
            } catch (IOException | RuntimeException e) {
                onError.accept(new StorageException("Issue uploading file.", e,
                        "See included exception for more details and suggestions to fix."));
                return;
            }
            onSuccess.accept(StorageUploadFileResult.fromKey(key));
        });
    }

    @Override
    public void uploadInputStream(String key, InputStream local,
                                  Consumer<StorageUploadInputStreamResult> onSuccess,
                                  Consumer<StorageException> onError) {
        executor.execute(() -> {
            try (InputStream in = local) {
                store(key, in, -1, null);
            } catch (IOException | RuntimeException e) {
                onError.accept(new StorageException("Issue uploading inputStream.", e,
                        "See included exception for more details and suggestions to fix."));
                return;
            }
            onSuccess.accept(StorageUploadInputStreamResult.fromKey(key));
        });
    }

    /** Copies the data to the key's file through a temporary file, so a failed copy leaves no object. */
    private void store(String key, InputStream in, long total, Consumer<StorageTransferProgress> onProgress)
            throws IOException {
        File target = objectFile(key);
        File dir = target.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        File partial = new File(dir, target.getName() + ".part");
        long done = 0;
        try (OutputStream out = new FileOutputStream(partial)) {
            byte[] buffer = new byte[CHUNK];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                if (onProgress != null) {
                    onProgress.accept(new StorageTransferProgress(done, total));
                }
            }
        }
        if (!partial.renameTo(target)) {
            target.delete();
            if (!partial.renameTo(target)) {
                partial.delete();
                throw new IOException("Cannot store " + target);
            }
        }
    }

    private File objectFile(String key) throws IOException {
        File root = bucketDir;
        if (root == null) {
            throw new IllegalStateException("AWSS3StoragePlugin is not configured.");
        }
        File file = new File(root, PUBLIC_PREFIX + key);
        // A key may hold folders ("images/a.jpg") but may not leave the bucket.
        if (!file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
            throw new IOException("Invalid key: " + key);
        }
        return file;
    }
}
