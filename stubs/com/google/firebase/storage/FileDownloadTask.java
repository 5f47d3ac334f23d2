/*
 * Stand-in for com.google.firebase.storage.FileDownloadTask (firebase-storage, not served here):
 * copies an object of the bucket folder to a local file.
 */
package com.google.firebase.storage;

import java.io.File;
import java.io.IOException;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {

    private final StorageReference ref;
    private final File destination;

    FileDownloadTask(StorageReference ref, File destination) {
        this.ref = ref;
        this.destination = destination;
    }

    @Override
    TaskSnapshot snapshot() {
        return new TaskSnapshot(bytesTransferred, totalByteCount);
    }

    @Override
    void run() throws IOException, StorageException {
        if (!ref.file().isFile()) throw StorageException.notFound();
        copy(ref.file(), destination);
    }

    /**
     * Unlike the real snapshot, this one offers only the two byte counts, with no getError,
     * getTask or getStorage.
     */
    public class TaskSnapshot {

        private final long bytesTransferred;
        private final long totalByteCount;

        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }
}
