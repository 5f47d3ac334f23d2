/*
 * Stand-in for com.google.firebase.storage.StorageTask (firebase-storage, not served here): a
 * cancellable transfer with progress. The copy runs as one job on the main looper, so a cancel()
 * made before the looper reaches it stops it; progress listeners are called from that job and
 * completion listeners after it, on the main thread as in the real library.
 */
package com.google.firebase.storage;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * Has no pause(), resume(), getSnapshot(), isInProgress() or addOnPausedListener(), all of which
 * Firebase's StorageTask offers.
 */
public abstract class StorageTask<ResultT> extends Task<ResultT> {

    private final TaskCompletionSource<ResultT> source = new TaskCompletionSource<>();
    private final List<OnProgressListener<? super ResultT>> progressListeners = new CopyOnWriteArrayList<>();
    private volatile boolean canceled;
    long bytesTransferred;
    long totalByteCount = -1;

    /** Makes the result snapshot for the current counters. */
    abstract ResultT snapshot();

    /** Does the transfer, calling copy() for the bytes. */
    abstract void run() throws IOException, StorageException;

    void schedule() {
        Looper main = Looper.getMainLooper();
        if (main == null) execute();
        else new Handler(main).post(this::execute);
    }

    private void execute() {
        if (canceled) {
            source.trySetException(new StorageException(StorageException.ERROR_CANCELED, "The operation was cancelled.", null));
            return;
        }
        try {
            run();
            source.trySetResult(snapshot());
        } catch (StorageException e) {
            source.trySetException(e);
        } catch (IOException e) {
            source.trySetException(new StorageException(StorageException.ERROR_UNKNOWN, "An unknown error occurred, please check the HTTP result code and inner exception for server response.", e));
        }
    }

    void copy(File from, File to) throws IOException, StorageException {
        if (!from.isFile()) throw new IOException("No such file: " + from);
        File parent = to.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) throw new IOException("Cannot create " + parent);
        totalByteCount = from.length();
        byte[] buffer = new byte[256 * 1024];
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            int n;
            while ((n = in.read(buffer)) > 0) {
                if (canceled) throw new StorageException(StorageException.ERROR_CANCELED, "The operation was cancelled.", null);
                out.write(buffer, 0, n);
                bytesTransferred += n;
                ResultT progress = snapshot();
                for (OnProgressListener<? super ResultT> l : progressListeners) l.onProgress(progress);
            }
        }
    }

    /** Stops a transfer that has not run yet; the task then fails with ERROR_CANCELED. */
    public boolean cancel() {
        if (source.getTask().isComplete()) return false;
        canceled = true;
        return true;
    }

    @NonNull
    public StorageTask<ResultT> addOnProgressListener(@NonNull OnProgressListener<? super ResultT> listener) {
        progressListeners.add(listener);
        return this;
    }

    private Task<ResultT> inner() {
        return source.getTask();
    }

    @Override
    public boolean isComplete() {
        return inner().isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return inner().isSuccessful();
    }

    @Override
    public boolean isCanceled() {
        return canceled && isComplete();
    }

    @Override
    public ResultT getResult() {
        return inner().getResult();
    }

    @Override
    public <X extends Throwable> ResultT getResult(@NonNull Class<X> exceptionType) throws X {
        return inner().getResult(exceptionType);
    }

    @Nullable
    @Override
    public Exception getException() {
        return inner().getException();
    }

    @NonNull
    @Override
    public StorageTask<ResultT> addOnSuccessListener(@NonNull OnSuccessListener<? super ResultT> listener) {
        inner().addOnSuccessListener(listener);
        return this;
    }

    @NonNull
    @Override
    public StorageTask<ResultT> addOnSuccessListener(@NonNull Activity activity, @NonNull OnSuccessListener<? super ResultT> listener) {
        inner().addOnSuccessListener(activity, listener);
        return this;
    }

    @NonNull
    @Override
    public StorageTask<ResultT> addOnSuccessListener(@NonNull Executor executor, @NonNull OnSuccessListener<? super ResultT> listener) {
        inner().addOnSuccessListener(executor, listener);
        return this;
    }

    @NonNull
    @Override
    public StorageTask<ResultT> addOnFailureListener(@NonNull OnFailureListener listener) {
        inner().addOnFailureListener(listener);
        return this;
    }

    @NonNull
    @Override
    public StorageTask<ResultT> addOnFailureListener(@NonNull Activity activity, @NonNull OnFailureListener listener) {
        inner().addOnFailureListener(activity, listener);
        return this;
    }

    @NonNull
    @Override
    public StorageTask<ResultT> addOnFailureListener(@NonNull Executor executor, @NonNull OnFailureListener listener) {
        inner().addOnFailureListener(executor, listener);
        return this;
    }

    @NonNull
    @Override
    public StorageTask<ResultT> addOnCompleteListener(@NonNull OnCompleteListener<ResultT> listener) {
        inner().addOnCompleteListener(task -> listener.onComplete(this));
        return this;
    }

    @NonNull
    @Override
    public StorageTask<ResultT> addOnCompleteListener(@NonNull Activity activity, @NonNull OnCompleteListener<ResultT> listener) {
        inner().addOnCompleteListener(activity, task -> listener.onComplete(this));
        return this;
    }

    @NonNull
    @Override
    public StorageTask<ResultT> addOnCompleteListener(@NonNull Executor executor, @NonNull OnCompleteListener<ResultT> listener) {
        inner().addOnCompleteListener(executor, task -> listener.onComplete(this));
        return this;
    }

    @NonNull
    @Override
    public StorageTask<ResultT> addOnCanceledListener(@NonNull OnCanceledListener listener) {
        inner().addOnCompleteListener(task -> {
            if (isCanceled()) listener.onCanceled();
        });
        return this;
    }

    @NonNull
    @Override
    public <R> Task<R> continueWith(@NonNull Continuation<ResultT, R> continuation) {
        return inner().continueWith(task -> continuation.then(this));
    }

    @NonNull
    @Override
    public <R> Task<R> continueWithTask(@NonNull Continuation<ResultT, Task<R>> continuation) {
        return inner().continueWithTask(task -> continuation.then(this));
    }

    @NonNull
    @Override
    public <R> Task<R> onSuccessTask(@NonNull SuccessContinuation<ResultT, R> continuation) {
        return inner().onSuccessTask(continuation);
    }
}
