/*
 * Stand-in for com.google.firebase.storage.StorageReference (firebase-storage, not served here): a
 * path in the bucket folder (see FirebaseStorage). Uploads and downloads copy files and report
 * progress and completion on the main looper.
 */
package com.google.firebase.storage;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;

public class StorageReference {

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    @NonNull
    public StorageReference child(@NonNull String pathString) {
        StringBuilder joined = new StringBuilder(path);
        for (String part : pathString.split("/")) {
            if (part.isEmpty()) continue;
            if (joined.length() > 0) joined.append('/');
            joined.append(part);
        }
        return new StorageReference(storage, joined.toString());
    }

    /** The path in the bucket, starting with "/". */
    @NonNull
    public String getPath() {
        return "/" + path;
    }

    @NonNull
    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    @NonNull
    public UploadTask putFile(@NonNull Uri uri) {
        UploadTask task = new UploadTask(this, uri);
        task.schedule();
        return task;
    }

    @NonNull
    public FileDownloadTask getFile(@NonNull File destination) {
        FileDownloadTask task = new FileDownloadTask(this, destination);
        task.schedule();
        return task;
    }

    @NonNull
    public Task<Uri> getDownloadUrl() {
        File file = file();
        if (!file.isFile()) {
            return Tasks.forException(StorageException.notFound());
        }
        return Tasks.forResult(Uri.fromFile(file));
    }

    File file() {
        return new File(storage.root, path);
    }

    @Override
    public String toString() {
        return "gs://" + storage.bucket() + "/" + path;
    }
}
