/*
 * Wraps Firebase Authentication, Realtime Database, Storage and Functions calls for the signed-in
 * user, and copies their results into the local ChatRepository and AppPrefs. The companion
 * object's static helpers resolve the current uid, check keys for forbidden characters, pick
 * storage folders, and keep profile photos and thumbnails in sync. The instance methods handle
 * profile uploads, presence, status text and message flags. Most methods return Rx types whose
 * local side effects run in doOnSuccess or doOnComplete, so they happen only after the remote step
 * succeeds and only once the caller subscribes. The companion's downloadingList is shared by
 * downloadThumbImage and downloadUserPhoto, so one uid is never downloaded by both at once.
 */
package app.firebase.sync

import android.content.Context
import android.net.Uri
import app.media.AppPrefs
import app.media.ChatRepository
import app.media.ContentLimits
import app.media.FileUtils
import app.media.FileUtils2
import app.media.MediaFiles
import app.media.MediaUtils
import app.media.ServiceLauncher
import app.presence.LastSeenStatus
import app.profile.ProfileImageResult
import app.util.awaitTask
import app.util.downloadToFile
import app.util.observeSingleValue
import app.util.setValueTask
import app.util.valueEvents
import durdinapps.rxfirebase2.RxFirebaseDatabase
import durdinapps.rxfirebase2.RxFirebaseFunctions
import durdinapps.rxfirebase2.RxFirebaseStorage
import com.devlomi.fireapp.model.realms.User
import com.devlomi.fireapp.utils.ContactsHelper
import com.devlomi.fireapp.utils.DeviceId
import com.devlomi.fireapp.utils.MyApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.google.firebase.functions.FirebaseFunctions
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import java.io.File
import java.util.Date
import java.util.UUID
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single

/**
 * All state lives in the companion object and instances hold no fields, so any instance behaves
 * the same.
 */
class CurrentUser {

    companion object {

        /**
         * Throws a NullPointerException when nobody is signed in, because of the non-null
         * assertions.
         */
        fun getFirebaseUid(): String = FirebaseAuth.getInstance().currentUser!!.phoneNumber!!

        fun getCurrentUserKey(): String = ContentLimits.databaseRef.push().key!!

        @JvmStatic
        fun isAdminUid(uid: String?, adminUids: List<String>): Boolean {
            // adminUids holds only non-null strings, so a null uid always yields false.
            return adminUids.contains(uid)
        }

        @JvmStatic
        fun isAdminList(adminUids: List<String>): Boolean {
            // Reads currentUid, so it throws when no user is signed in.
            return adminUids.contains(currentUid)
        }

        /**
         * Names the new reference with a random UUID, a dot and the extension taken from fromPath,
         * so two uploads of the same file never share a name.
         */
        fun createStorageRef(activityType: Int, fromPath: String?): StorageReference {
            val uuid = UUID.randomUUID()
            val ext = FileUtils2.extensionOf(fromPath)
            val fileName = "$uuid.$ext"

            // Example: activityType 5 with a jpg path puts the file under photosStorage, while any
            // value not listed, such as 0, falls through to filesStorage.
            return when (activityType) {
                2 -> ContentLimits.audioStorage.child(fileName)
                5 -> ContentLimits.photosStorage.child(fileName)
                9 -> ContentLimits.videosStorage.child(fileName)
                11 -> ContentLimits.documentsStorage.child(fileName)
                33 -> ContentLimits.contactsStorage.child(fileName)
                8888 -> ContentLimits.stickersStorage.child(fileName)
                else -> ContentLimits.filesStorage.child(fileName)
            }
        }


        /**
         * Throws a NullPointerException when signed out, and nearly every instance method below
         * reads it to build its database path.
         */
        @JvmStatic
        val currentUid: String get() = FirebaseAuth.getInstance().currentUser!!.uid

        // characters that are not allowed in Firebase database keys
        @JvmStatic
        val deniedFirebaseStrings = arrayOf(".", "#", "$", "[", "]")

        /**
         * Returns true on the first forbidden character found, and an empty string contains none,
         * so it yields false. Example: "a.b" is rejected because of the dot.
         */
        fun containsDeniedString(deniedString: String): Boolean {
            val FORBIDDEN_STRINGS = deniedFirebaseStrings
            for (s in FORBIDDEN_STRINGS) {
                if (deniedString.contains(s)) return true
            }
            return false
        }


        @JvmStatic
        fun isSignedIn(): Boolean = FirebaseAuth.getInstance().currentUser != null

        /**
         * Signs out of Firebase and resets the logged-in and setup-complete flags, but keeps the
         * other preferences.
         */
        fun signOut() {
            FirebaseAuth.getInstance().signOut()
            AppPrefs.setLoggedIn(false)
            AppPrefs.setSetupComplete(false)
        }

        /**
         * Commits pending local database work before clearing every preference and signing out, so
         * the commit runs while the session still exists.
         */
        fun clearLocalData() {
            ChatRepository.getInstance().commitRealmOnThread()
            AppPrefs.clearAll()
            FirebaseAuth.getInstance().signOut()
        }

        /**
         * Emits the new thumb image when it changed and the local photo path
         * when the full photo had to be downloaded.
         */
        @JvmStatic
        fun createUserObservable(user: User?): Observable<ProfileImageResult> {
            // A null user gives an error stream rather than a thrown exception.
            if (user == null) return Observable.error(Throwable("User is null"))

            // Groups keep their public fields under an info child, while users keep them directly
            // under their uid.
            val userRef = if (user.isGroupBool)
                ContentLimits.groupsRef.child(user.uid).child("info")
            else
                ContentLimits.usersRef.child(user.uid)

            // Reads the node once and can emit up to two results: first a thumbnail change, then a
            // downloaded photo path.
            return Observable.create { emitter ->
                userRef.observeSingleValue()
                    .subscribe({ snapshot ->
                        if (!snapshot.exists()) {
                            emitter.onError(Throwable("Snapshot Not Exists"))
                            return@subscribe
                        }

                        val photo = snapshot
                            .child("photo")
                            .getValue(String::class.java)

                        val thumbImg = snapshot
                            .child("thumbImg")
                            .getValue(String::class.java)

                        // A missing local thumbnail is always replaced, even by a null remote one.
                        // Otherwise the thumbnail is stored and emitted only when the remote value
                        // differs.
                        if (user.thumbImg == null) {
                            ChatRepository.getInstance().setUserThumbImg(user.uid, thumbImg)
                            emitter.onNext(ProfileImageResult(thumbImg, null))
                        } else if (user.thumbImg != null && user.thumbImg != thumbImg) {
                            ChatRepository.getInstance().setUserThumbImg(user.uid, thumbImg)
                            emitter.onNext(ProfileImageResult(thumbImg, null))
                        }


                        // True when a known photo url differs from the remote one, or when the
                        // stored local photo file is absent. So a deleted local file forces a
                        // fresh download even when the url is unchanged.
                        val isPhotoChanged = user.photo != null && photo != user.photo
                                || !FileUtils.fileExists(user.userLocalPhoto)


                        if (isPhotoChanged) {
                            // The current local photo path is handed over so the repository can
                            // replace it with the new file.
                            downloadThumbImage(
                                url = photo,
                                uid = user.uid,
                                oldUserLocalPhoto = user.userLocalPhoto
                            ).subscribe({ pathToDownload ->
                                emitter.onNext(ProfileImageResult(null, pathToDownload))
                                emitter.onComplete()
                            }, {
                                //nothing downloaded , ignore
                                emitter.onComplete()
                            })

                        } else {
                            emitter.onComplete()
                        }

                    }, { emitter.onError(it) })
            }
        }

        @JvmStatic
        fun getUserThumb(user: User?): Maybe<String?> {
            if (user == null) return Maybe.error(Throwable("user is null"))

            val userRefString = if (user.isGroupBool)
                ContentLimits.groupsRef.child(user.uid).child("info")
            else
                ContentLimits.usersRef.child(user.uid)


            // The mapping updates the local thumbnail by the same rule as createUserObservable and
            // passes the remote value on. Once that value is produced, the current time is
            // recorded as the last fetch time for this uid.
            return RxFirebaseDatabase.observeSingleValueEvent(
                userRefString.child("thumbImg")
            ).map { dataSnapshot ->
                val thumbImg = dataSnapshot.getValue(String::class.java)

                if (user.thumbImg == null) {
                    ChatRepository.getInstance().setUserThumbImg(user.uid, thumbImg)
                } else if (user.thumbImg != null && thumbImg != user.thumbImg) {
                    ChatRepository.getInstance().setUserThumbImg(user.uid, thumbImg)
                }

                thumbImg

            }.doOnSuccess { thumbImg ->

                ChatRepository.getInstance()
                    .setLastTimeFetchedImage(user.uid, Date().time)

            }

        }

        /**
         * Holds the uids whose photo is being downloaded. An entry is added before a download
         * starts and removed in doFinally on success, error or disposal. It is shared by
         * downloadThumbImage and downloadUserPhoto.
         */
        @JvmStatic
        val downloadingList: MutableList<String> = mutableListOf<String>()

        /**
         * Downloads the photo of [uid] unless it is already being downloaded
         * and stores the local path of the downloaded file.
         */
        fun downloadThumbImage(
            url: String?,
            uid: String,
            oldUserLocalPhoto: String?
        ): Single<String> {
            // A null url is rejected with the same error message as a uid that is already in
            // progress.
            if (url == null || downloadingList.contains(uid)) {
                return Single.error(Throwable("Already Downloading"))
            }

            val photoRef = FirebaseStorage.getInstance().getReferenceFromUrl(url)
            val file = MediaFiles.newFile()
            // The uid is marked when this method is called, not when the Single is subscribed, and
            // doFinally below is the only place that clears it.
            downloadingList.add(uid)

            return RxFirebaseStorage.getFile(photoRef, file)
                .map { file.path }
                .doFinally { downloadingList.remove(uid) }
                .doOnSuccess {
                    // Stores the remote url and the new local path, and passes the previous local
                    // path along.
                    ChatRepository.getInstance().updateUserPhoto(uid, url, file.path, oldUserLocalPhoto)
                }
        }


        /**
         * Fetch user by uid and save it into realm
         */
        fun fetchUserByUid(uid: String): Maybe<User?> {
            // For an existing user, the uid comes from the snapshot's key. The contact name and
            // saved-in-contacts flag are computed locally from the phone number, with a missing
            // phone treated as an empty string.
            return RxFirebaseDatabase.observeSingleValueEvent(ContentLimits.usersRef.child(uid))
                .map { dataSnapshot ->
                    val user = dataSnapshot.getValue(User::class.java)
                    val context = MyApp.getContext()

                    user?.let {
                        val phone = it.phone ?: ""
                        it.uid = dataSnapshot.ref.key
                        it.userName = ContactsHelper.resolveContactName(phone)
                        it.isStoredInContacts = ContactsHelper.isInContacts(context, phone)
                    }
                    user
                }.doOnSuccess {
                    // Only a parsed user is saved locally, and a snapshot that maps to null is
                    // passed on unsaved.
                    if (it != null) {
                        ChatRepository.getInstance().saveRealmObject(it)
                    }
                }
        }
    }

    /**
     * After sign-in: keeps the uid and phone of the signed-in account in the preferences, and
     * copies the profile stored under users/<uid> (name, status, photo, thumbnail) there once read.
     */
    fun syncUser(uid: String) {
        AppPrefs.setUid(uid)
        FirebaseAuth.getInstance().currentUser?.phoneNumber?.let { AppPrefs.setPhone(it) }
        ContentLimits.usersRef.child(uid).observeSingleValue().subscribe({ snapshot ->
            (snapshot.child("name").value as? String)?.let { AppPrefs.setName(it) }
            (snapshot.child("status").value as? String)?.let { AppPrefs.setStatus(it) }
            (snapshot.child("photo").value as? String)?.let { AppPrefs.setPhotoUrl(it) }
            (snapshot.child("thumbImg").value as? String)?.let { AppPrefs.setThumbImage(it) }
        }, { })
    }

    /**
     * Uploads a local image as the profile photo and yields a Triple of the encoded thumbnail, the
     * local file path and the download URL.
     */
    fun uploadImage(imagePath: String): Maybe<Triple<String, String, String>> {
        val uuid = UUID.randomUUID()
        val ext = FileUtils2.extensionOf(imagePath)
        val filename: String = "$uuid.$ext"

        // The file is stored under profileImagesStorage with a random name, so each upload creates
        // a new object.
        val storageRef = ContentLimits.profileImagesStorage.child(filename)
        val file = File(imagePath)
        val fileToUpload: Uri = Uri.fromFile(file)

        return RxFirebaseStorage.putFile(storageRef, fileToUpload)
            .flatMapMaybe {
                RxFirebaseStorage.getDownloadUrl(storageRef)
            }
            .flatMap { downloadUrl: Uri ->

                val downloadUrlStr = downloadUrl.toString()
                // MissingNodeListener receives the download URL, and its code writes that value
                // only when the snapshot it receives does not exist.
                FirebaseDatabase.getInstance().getReference("userprofile/${FirebaseAuth.getInstance().uid}/uimage").addListenerForSingleValueEvent(CurrentUser.MissingNodeListener(downloadUrlStr))
                // The thumbnail is made locally by decoding, resizing and encoding the image at
                // imagePath. It is saved to preferences, together with the local path as the photo
                // url.
                val thumbImg = MediaUtils.encodeImage(MediaUtils.resizeImage(MediaUtils.decodeImage(imagePath)))
                AppPrefs.setThumbImage(thumbImg)
                AppPrefs.setPhotoUrl(imagePath)

                // Both fields go in one map, so photo and thumbImg are sent to the user node
                // together.
                val values = HashMap<String, Any>()
                values.put("photo", downloadUrlStr)
                values.put("thumbImg", thumbImg)
                // The Triple is emitted only after that write completes, because it follows the
                // write through andThen.
                RxFirebaseDatabase.updateChildren(
                    ContentLimits.usersRef.child(currentUid),
                    values
                ).andThen(
                    Maybe.just(Triple(thumbImg, fileToUpload.path!!, downloadUrlStr))
                )
            }
    }

    /**
     * On success the message is flagged locally and its log entries are removed. On failure a log
     * record with the flag true is saved for myUid and messageId, and the error still reaches the
     * subscriber.
     */
    fun markMessageRead(myUid: String, messageId: String): Completable {
        return RxFirebaseDatabase.setValue(
            ContentLimits.readsRef.child(myUid).child(messageId),
            true
        ).doOnComplete {
            ChatRepository.getInstance().markMessageFlagged(messageId)
            ChatRepository.getInstance().deleteLogsByUid(messageId)
        }.doOnError { e: Throwable ->
            ChatRepository.getInstance().saveLogRecord(myUid, messageId, true)
        }
    }

    fun downloadPhoto(photoUrl: String): Single<String> {
        // An empty url is rejected before any storage reference is built.
        if (photoUrl == "") {
            return Single.error(Throwable("already downloading"))
        }

        val photoRef = FirebaseStorage.getInstance().getReferenceFromUrl(photoUrl)
        // Throws at once if MediaFiles.newFile() returns null.
        val file = MediaFiles.newFile()!!

        return photoRef.downloadToFile(file)
            .map { file.path }
    }

    /**
     * Uses the shared downloadingList guard like downloadThumbImage, but reads the photo url from
     * the database itself instead of taking it as an argument.
     */
    fun downloadUserPhoto(uid: String, url: String?, isGroup: Boolean): Single<String> {
        val downloadingList = CurrentUser.downloadingList
        if (downloadingList.contains(uid)) {
            return Single.error(Throwable("already downloading"))
        }

        downloadingList.add(uid)

        val dbRef = if (isGroup) {
            ContentLimits.groupsRef.child(uid).child("info")
        } else {
            ContentLimits.usersRef.child(uid)
        }

        val file = MediaFiles.newFile()
        // Captured by the lambdas below: it is set when the url is read and used after the
        // download to update the repository.
        var photoName: String? = null

        return RxFirebaseDatabase.observeSingleValueEvent(dbRef.child("photo"))
            .toSingle()
            .flatMap { dataSnapshot ->
                if (dataSnapshot.exists()) {
                    val photoUrl = dataSnapshot.getValue(String::class.java)
                    // A node that exists but yields a null string fails the chain through the
                    // non-null assertion.
                    val storeRef = FirebaseStorage.getInstance().getReferenceFromUrl(photoUrl!!)
                    photoName = photoUrl
                    RxFirebaseStorage.getFile(storeRef, file)
                } else {
                    // A missing photo node ends in an error, which still reaches doFinally and
                    // releases the uid.
                    Single.error(Throwable("Not exists"))
                }
            }
            .map { file.path }
            .doOnSuccess { filePath ->
                photoName?.let {
                    // The url argument fills the slot where downloadThumbImage passes the previous
                    // local photo path.
                    ChatRepository.getInstance().updateUserPhoto(uid, it, file.path, url)
                }
            }
            .doFinally {
                downloadingList.remove(uid)
            }
    }

    fun fetchUserByPhone(phone: String): Maybe<User?> {
        // The phone becomes a database key, so numbers holding ., #, $, [ or ] are refused before
        // any read.
        if (containsDeniedString(phone)) {
            return Maybe.error(Throwable("HasDeniedFirebaseStrings"))
        }

        val phoneRef = ContentLimits.phoneNumbersRef.child(phone)
        return phoneRef.observeSingleValue()
            .flatMap { dataSnapshot ->
                // the phone node holds the uid as a plain value
                if (dataSnapshot.value != null && dataSnapshot.value !is Map<*, *>) {
                    // If the value cannot be read as a String, the chain emits null instead of a
                    // user.
                    val uid = dataSnapshot.getValue(String::class.java)
                        ?: return@flatMap Maybe.just<User?>(null)

                    ContentLimits.usersRef.child(uid).observeSingleValue()
                        .map { userSnapshot ->
                            val user = userSnapshot.getValue(User::class.java)
                            if (user != null) {
                                // The uid is taken from the phone node's value, the same uid the
                                // user snapshot was read under.
                                user.uid = dataSnapshot.value as? String
                            }
                            val context = MyApp.getContext()
                            if (user != null) {
                                // The display name is looked up with the phone argument, but the
                                // contacts check below uses the phone stored on the user.
                                user.userName = ContactsHelper.resolveContactName(phone)
                            }
                            if (user != null) {
                                user.isStoredInContacts = ContactsHelper.isInContacts(context, user.phone)
                            }
                            user
                        }
                        .doOnSuccess { user ->
                            if (user != null) {
                                // Only a non-null user is saved locally.
                                ChatRepository.getInstance().saveRealmObject(user)
                            }
                        }
                } else {
                    // A missing node, or one holding a map, completes empty.
                    Maybe.empty()
                }
            }
    }

    /**
     * The presence node holds either the string "Online" or a server timestamp. The local
     * last-seen status changes only after the write completes.
     */
    fun setOnlineStatus(): Completable {

        val userRef = ContentLimits.userPresenceRef.child(CurrentUser.currentUid)

        return RxFirebaseDatabase.setValue(userRef, "Online")
            .doOnComplete { AppPrefs.setLastSeenStatus(LastSeenStatus.ONLINE) }
    }

    fun setLastSeenNow(): Completable {

        val userRef = ContentLimits.userPresenceRef.child(CurrentUser.currentUid)

        // ServerValue.TIMESTAMP is filled in by the server, so the stored time does not depend on
        // the device clock.
        return RxFirebaseDatabase.setValue(userRef, ServerValue.TIMESTAMP)
            .doOnComplete { AppPrefs.setLastSeenStatus(LastSeenStatus.LAST_SEEN) }
    }

    fun getUserStatus(uid: String): Maybe<String?> {
        val ref = ContentLimits.usersRef.child(uid).child("status")
        // Non-string values become null and are not stored locally.
        return ref.observeSingleValue()
            .map { it.value as? String }
            .doOnSuccess { if (it != null) ChatRepository.getInstance().setUserStatusText(uid, it) }
    }

    /**
     * Asks ServiceLauncher to set each unread message in chatId to state 3 for the current user,
     * with one call per message.
     */
    fun deleteChatMedia(context: Context, chatId: String) {
        val unreadMessages = ChatRepository.getInstance().getUnreadMessages(chatId)

        for (unreadMessage in unreadMessages) {
            ServiceLauncher.updateMessageState(context,
                unreadMessage.messageId, CurrentUser.currentUid, chatId, 3)
        }

    }

    fun getChatPresence(otherUserUid: String): Single<DataSnapshot> {
        // Reads the flag the other user keeps for the current user, at
        // chatFlags/otherUserUid/currentUid.
        val presenceRef = ContentLimits.chatFlags.child(otherUserUid).child(CurrentUser.currentUid)
        return presenceRef.valueEvents()
    }

    fun setChatFlag(uid: String, receiverUid: String, enabled: Boolean): Completable {
        val ref = ContentLimits.chatFlags.child(uid).child(receiverUid)
        // Disabling passes null instead of false, so only true is ever written.
        return ref.setValueTask(if (enabled) true else null)
    }

    suspend fun saveFcmToken(uid: String) {
        // Suspends until the write task finishes; the value stored under the uid is this device's
        // push token.
        ContentLimits.fcmTokens.child(uid).setValue(FirebaseMessaging.getInstance().token.awaitTask()).awaitTask()
    }

    fun getServerTime(): Single<Long> {
        // Calls the callable function named getTime, and a result that is not a Long becomes null.
        return RxFirebaseFunctions.getHttpsCallable(FirebaseFunctions.getInstance(), "getTime")
            .map { (it.data as? Long) }
    }

    fun setUsername(username: String): Completable {
        val ref = ContentLimits.usersRef.child(CurrentUser.currentUid).child("name")
        return RxFirebaseDatabase.setValue(ref, username)
    }

    fun setStatus(status: String): Completable {
        val ref = ContentLimits.usersRef.child(CurrentUser.currentUid).child("status")
        return ref.setValueTask(status)
    }

    fun writeMessageFlag(receiverUid: String, flag: Int, isSingleChat: Boolean, isGroupAdmin: Boolean): Completable {
        // Group admins skip the write entirely and get an already completed Completable.
        if (isGroupAdmin) return Completable.complete()

        // One-to-one chats key the flag by receiver and then sender. Group chats use only the
        // receiver key, so every sender writes the same node.
        val baseRef = if (isSingleChat)
            ContentLimits.messageFlagsByUser.child(receiverUid).child(CurrentUser.currentUid)
        else
            ContentLimits.messageFlags.child(receiverUid)

        return RxFirebaseDatabase.setValue(baseRef, flag)
    }

    /**
     * The local status is set and matching invites are deleted only after the remote status write
     * completes.
     */
    private fun setMessageStatus(uid: String, messageId: String, status: Int): Completable {
        return RxFirebaseDatabase.setValue(
            ContentLimits.messageStatuses.child(uid).child(messageId),
            status
        ).doOnComplete {
            ChatRepository.getInstance().setMessageStatus(messageId, status)
            ChatRepository.getInstance().deleteInvitesByUid(messageId)
        }
    }

    /**
     * Writes this message's status, then repeats the write for every pending invite in
     * ChatRepository, using its stored uid, message id and tagCountValue.
     */
    fun completeMessageUpload(myUid: String, messageId: String, status: Int, isSingleChat: Boolean): Completable {
        return setMessageStatus(myUid, messageId, status)
            .andThen(Observable.fromIterable(ChatRepository.getInstance().invites))
            .flatMapCompletable { unUpdatedStat ->
                setMessageStatus(
                    unUpdatedStat.myUid,
                    unUpdatedStat.messageId,
                    unUpdatedStat.tagCountValue
                ).andThen(CompletableSource {
                    // local updates run when this source is subscribed
                    ChatRepository.getInstance().setMessageStatus(unUpdatedStat.messageId, unUpdatedStat.tagCountValue)
                    ChatRepository.getInstance().deleteInvitesByUid(unUpdatedStat.messageId)
                    // Only this path deletes the voice message; setMessageStatus alone does not.
                    ChatRepository.getInstance().deleteVoiceMessage(unUpdatedStat.messageId, isSingleChat)
                    it.onComplete()
                })
            }
    }

    /**
     * Writes the photo url to the node only when the node does not exist yet.
     */
    class MissingNodeListener constructor(private val photoUrl: String) : ValueEventListener {
        /**
         * Writes through the snapshot's own reference, so the url lands on the node that was read,
         * and an existing node is left unchanged.
         */
        override fun onDataChange(snapshot: DataSnapshot) {
            if (!snapshot.exists()) {
                snapshot.ref.setValue(photoUrl)
            }
        }

        /**
         * Cancellation is ignored, so nothing is written and no error is reported.
         */
        override fun onCancelled(error: DatabaseError) {}
    }

}
