/*
 * Stand-in for com.google.firebase.storage.UploadTask (firebase-storage, not served here): copies a
 * local file (file:// Uri) into the bucket folder.
 */
package com.google.firebase.storage;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.IOException;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    private final StorageReference ref;
    private final Uri uri;

    UploadTask(StorageReference ref, Uri uri) {
        this.ref = ref;
        this.uri = uri;
    }

    @Override
    TaskSnapshot snapshot() {
        return new TaskSnapshot(bytesTransferred, totalByteCount, new StorageMetadata(ref.getPath().substring(1)));
    }

    @Override
    void run() throws IOException, StorageException {
        if (!"file".equals(uri.getScheme()) || uri.getPath() == null) throw new IOException("Only file:// Uris can be uploaded: " + uri);
        copy(new File(uri.getPath()), ref.file());
    }

    public class TaskSnapshot {

        private final long bytesTransferred;
        private final long totalByteCount;
        private final StorageMetadata metadata;

        TaskSnapshot(long bytesTransferred, long totalByteCount, StorageMetadata metadata) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
            this.metadata = metadata;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }

        @NonNull
        public StorageMetadata getMetadata() {
            return metadata;
        }

        /** The reference the file was uploaded to. */
        @NonNull
        public StorageReference getStorage() {
            return ref;
        }
    }
}
