/*
 * RxJava sources for Storage transfers, as the group code uses them: a file download and the
 * download URL of an object.
 */
package app.rx

import android.net.Uri
import com.google.firebase.storage.FileDownloadTask
import com.google.firebase.storage.StorageReference
import durdinapps.rxfirebase2.RxFirebaseStorage
import io.reactivex.Maybe
import io.reactivex.Single
import java.io.File

object RxStorage {

    @JvmStatic
    fun getFile(ref: StorageReference, file: File?): Single<FileDownloadTask.TaskSnapshot> =
        RxFirebaseStorage.getFile(ref, file!!)

    @JvmStatic
    fun getDownloadUrl(ref: StorageReference): Maybe<Uri> =
        RxFirebaseStorage.getDownloadUrl(ref)
}
