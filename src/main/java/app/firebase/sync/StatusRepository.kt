/*
 * Keeps status records in the Firebase Realtime Database and Storage in step with the local
 * ChatRepository. Each public method returns an Rx type that does the network step first and
 * touches local data only in a success callback, so a failed remote write leaves local data
 * unchanged. Removing, publishing and marking statuses write database nodes. Downloads share the
 * in-memory downloadingIds list across calls. Viewer loading reads the seen node and resolves uids
 * through UserResolver. Uploads write the status map, then add the status locally and notify
 * StatusSync.
 */
package app.firebase.sync

import android.net.Uri
import app.util.downloadToFile
import app.util.downloadUrl
import app.util.observeSingleValue
import app.util.setValueTask
import app.util.updateChildrenTask
import app.util.uploadFile
import com.devlomi.fireapp.model.realms.Status
import com.devlomi.fireapp.model.realms.TextStatus
import com.devlomi.fireapp.model.realms.User
import com.devlomi.fireapp.model.realms.UserTimestamp
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.ServerValue
import app.media.ChatRepository
import app.media.ContentLimits
import app.media.FileUtils2
import app.media.StatusFactory
import app.status.StatusSync
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import java.io.File

class StatusRepository {

    /**
     * Ids of downloads in flight. An id is added before the download starts and removed in
     * doFinally on success, error or disposal, so only one download per id runs at a time.
     */
    private val downloadingIds = arrayListOf<String>()


    /**
     * Writes null to the status node under the type's ref, then deletes the same status locally
     * for the current user; the local deletion runs only if the remote write completes.
     */
    fun setStatusRecord(statusId: String, type: Int): Completable {
        val ref = ContentLimits.getStatusRef(type).child(statusId)
        // writing null removes the status node
        return ref.setValueTask(null).doOnComplete {
            cacheOwnStatusId(statusId)
        }
    }

    private fun cacheOwnStatusId(statusId: String) {
        ChatRepository.getInstance().deleteStatus(
            CurrentUser.currentUid,
            statusId
        )
    }

    /**
     * Runs setStatusRecord for every status at once; the result completes when all of them
     * complete and errors on the first failure. An empty list completes at once.
     */
    fun publishStatuses(statuses: List<Status>): Completable {
        return Observable.fromIterable(statuses).flatMapCompletable { status ->
            setStatusRecord(status.statusId, status.type)
        }
    }

    fun downloadStatus(
        id: String,
        url: String,
        file: File
    ): Single<String> {
        // A second call for an id still downloading errors at once instead of writing the same
        // file twice.
        if (downloadingIds.contains(id)) return Single.error(Throwable("already downloading"))

        downloadingIds.add(id)

        // url is used as a child path of the main storage ref, and the emitted value is the local
        // file path.
        return ContentLimits.mainStorageRef.child(url)
            .downloadToFile(file).map {
                file.path
            }.doOnSuccess { setLocalPathInDB(id, file, it) }
            .doFinally {
                downloadingIds.remove(id)
            }

    }

    /**
     * Stores file.path as the status's local path.
     */
    private fun setLocalPathInDB(id: String, file: File, it: String) {
        ChatRepository.getInstance().setStatusLocalPath(id, file.path)
    }

    /**
     * Reads the current user's seen node for statusId once and emits statusId paired with its
     * viewers, which are also saved locally. A missing node gives an empty Observable, so nothing
     * is saved.
     */
    fun loadViewers(statusId: String): Observable<Pair<String, List<UserTimestamp>>> {
        val ref = ContentLimits.statusSeenRef.child(CurrentUser.currentUid).child(statusId)

        return ref.observeSingleValue()
            .flatMapObservable { dataSnapshot ->

                if (!dataSnapshot.exists())
                    return@flatMapObservable Observable.empty<Pair<List<User>, DataSnapshot>>()

                // Child keys of the seen node are viewer uids, as written by markViewed.
                val usersUids = dataSnapshot.children.map { it.key }.filterNotNull()
                val storedUsers = UserResolver.resolveUsers(usersUids)
                storedUsers.map { users -> users to dataSnapshot }
            }
            .map<Pair<String, List<UserTimestamp>>> { pair ->
                val viewersWithSeen = arrayListOf<UserTimestamp>()
                val viewers = pair.first
                val snapshot = pair.second
                for (childSnapshot in snapshot.children) {
                    val uid = childSnapshot.key ?: ""

                    val seenAt = childSnapshot.child("seenAt").value
                    var seenAtTimestamp = 0L
                    // A seenAt that is missing or not a Long becomes 0.
                    if (seenAt is Long) {
                        seenAtTimestamp = seenAt
                    }

                    // Uids that UserResolver did not return, such as the current user's own, are
                    // dropped. For example, children {a, b, me} with resolved users {a, b} give
                    // two entries.
                    val currentViewer = viewers.firstOrNull { it.uid == uid }

                    if (currentViewer != null) {
                        val userTimestamp = UserTimestamp(
                            currentViewer,
                            seenAtTimestamp
                        )
                        viewersWithSeen.add(userTimestamp)
                    }
                }

                statusId to viewersWithSeen
            }
            .doOnNext {
                //save them in local db
                ChatRepository.getInstance().addSeenByList(statusId, it.second)
            }
    }


    /**
     * Writes under statusSeenRef/uid/statusId/currentUid, the layout loadViewers reads when uid is
     * the status owner. seenAt is filled in by the server clock.
     */
    fun markViewed(uid: String, statusId: String): Completable {
        val data = mapOf(
            "uid" to CurrentUser.currentUid,
            "seenAt" to ServerValue.TIMESTAMP
        )
        val ref = ContentLimits.statusSeenRef.child(uid).child(statusId).child(CurrentUser.currentUid)
        return ref.setValueTask(data).doOnComplete {
            deleteLocalStatus(statusId)
        }
    }


    /**
     * Marks the seen count as sent for the status in the local store.
     */
    private fun deleteLocalStatus(statusId: String) {
        ChatRepository.getInstance().markStatusSeenCountSent(statusId)

    }

    /**
     * Uploads the file, then merges the status map into its node under the type's status ref.
     */
    fun uploadMedia(filePath: String, type: Int, isVideo: Boolean): Single<Status> {
        val mimeType = FileUtils2.getMimeType(filePath)
        // A photo is an image status (type 1, made by createTextStatus from its path), a video a media status (type 2).
        var status = if (isVideo)
            StatusFactory.createMediaStatus(filePath)
        else StatusFactory.createTextStatus(filePath)
        //upload

        val ref = CurrentUser.createStorageRef(8888, filePath)
        return ref.uploadFile(Uri.fromFile(File(filePath)))
            .flatMap {
                if (isVideo) {
                    // A video keeps its storage path as content, while an image stores its
                    // download URL.
                    status.content = it.storage.path

                    val filesRef = ContentLimits.getStatusRef(type).child(status.statusId)

                    return@flatMap filesRef.updateChildrenTask(status.toMap() as Map<String, Any>)
                        .toSingle { }.map { status }

                } else {
                    return@flatMap it.storage
                        .downloadUrl()
                        .flatMapSingle { downloadUri ->
                            status.content = downloadUri.toString()

                            val filesRef = ContentLimits.getStatusRef(type).child(status.statusId)
                            //update the database with data above
                            return@flatMapSingle filesRef.updateChildrenTask(status.toMap() as Map<String, Any>)
                                .toSingle { }.map { status }
                        }
                }

            }.doOnSuccess {

                // Runs only after the database update succeeds, so local data and StatusSync see
                // only statuses that were stored remotely.
                ChatRepository.getInstance().addStatusForUser(CurrentUser.currentUid, status)

                StatusSync.onStatusUploaded(status.userId, status.statusId)
            }

    }

    //send Text statuses , nothing to upload.. text only
    fun uploadTextStatus(textStatus: TextStatus): Completable {
        val status = StatusFactory.createStatusFromTextStatus(textStatus)
        val ref = ContentLimits.getStatusRef(3).child(status.statusId)
        // A text status has nothing to upload and is written straight under the ref for type 3.
        return ref.updateChildrenTask(status.toMap() as MutableMap<String, Any>).doOnComplete {

            //add locally
            ChatRepository.getInstance().addStatusForUser(CurrentUser.currentUid, status)

            StatusSync.onStatusUploaded(status.userId, status.statusId)
        }
    }

}
