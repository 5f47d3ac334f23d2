/*
 * Stand-in for durdinapps.rxfirebase2.RxFirebaseStorage (RxFirebase 2, not served here): RxJava 2
 * sources over Firebase Storage transfers.
 */
package durdinapps.rxfirebase2;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;

import io.reactivex.Maybe;
import io.reactivex.Single;

public class RxFirebaseStorage {

    private RxFirebaseStorage() {
    }

    @NonNull
    public static Maybe<Uri> getDownloadUrl(@NonNull StorageReference ref) {
        return Maybe.create(emitter -> ref.getDownloadUrl()
                .addOnSuccessListener(uri -> {
                    if (uri != null) emitter.onSuccess(uri);
                    else emitter.onComplete();
                })
                .addOnFailureListener(emitter::onError));
    }

    /** Downloads into the file; disposing cancels a transfer that has not finished. */
    @NonNull
    public static Single<FileDownloadTask.TaskSnapshot> getFile(@NonNull StorageReference ref, @NonNull File destinationFile) {
        return Single.create(emitter -> {
            FileDownloadTask task = ref.getFile(destinationFile);
            emitter.setCancellable(task::cancel);
            task.addOnSuccessListener(emitter::onSuccess).addOnFailureListener(emitter::onError);
        });
    }

    /** Uploads the file; disposing cancels a transfer that has not finished. */
    @NonNull
    public static Single<UploadTask.TaskSnapshot> putFile(@NonNull StorageReference ref, @NonNull Uri uri) {
        return Single.create(emitter -> {
            UploadTask task = ref.putFile(uri);
            emitter.setCancellable(task::cancel);
            task.addOnSuccessListener(emitter::onSuccess).addOnFailureListener(emitter::onError);
        });
    }
}
