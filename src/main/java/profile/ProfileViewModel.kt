/*
 * Saves the user's profile to the user's database node and to local preferences, then reports
 * success or failure on the update status stream. updateProfile picks one of three flows:
 * uploading a newly chosen photo, reusing the photo held in photoUrl, or fetching the default
 * profile photo from the database and storage. Each flow writes the profile map and merges in the
 * groups and broadcasts streams. When the merged stream ends, the user phone record is saved and
 * registration is marked. Every subscription goes into one bag, which dispose releases.
 */
package profile

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.firebase.sync.BroadcastRepository
import app.firebase.sync.CurrentUser
import app.firebase.sync.GroupManager
import app.media.AppPrefs
import app.media.AppVersion
import app.media.ChatRepository
import app.media.ContentLimits as DatabaseRefs
import app.media.MediaFiles
import app.media.MediaUtils
import app.util.downloadToFile
import app.util.observeSingleValue
import app.util.updateChildrenTask
import com.devlomi.fireapp.R
import com.devlomi.fireapp.model.realms.UserPhone
import com.devlomi.fireapp.utils.MyApp
import com.google.firebase.storage.FirebaseStorage
import errors.MissingPhotoException
import groups.GroupList
import groups.GroupException
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.disposables.CompositeDisposable as DisposableBag
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import java.io.File

class ProfileViewModel {

    private val disposables = DisposableBag()

    private val userSource = CurrentUser()
    private val storageSource = GroupManager()
    private val photoSource = BroadcastRepository()

    /**
     * Each emission pairs a success flag with the error, which is null on success.
     */
    private val updateStatus = MutableLiveData<Pair<Boolean, Throwable?>>()
    private var updateDisposable: Disposable? = null

    /**
     * When this is non-empty and no photo path is given, updateProfile reuses this photo instead
     * of fetching the default.
     */
    private var photoUrl = ""
    /**
     * The default-photo flow fills this with a base64 thumbnail. The reuse flow stores it in
     * preferences when it is non-empty.
     */
    private var thumbnailUrl = ""

    fun getUpdateStatus(): LiveData<Pair<Boolean, Throwable?>> {
        return updateStatus
    }

    fun dispose() {
        disposables.dispose()
    }

    fun updateProfile(photoPath: String?, userName: String) {
        // A new photo path wins over a stored photo URL. With neither, the default photo is
        // fetched.
        val single = when {
            photoPath != null -> updateProfilePhoto(photoPath, userName)
            photoUrl != "" -> updateLocalProfile(userName)
            else -> buildUpdateFlow(userName)
        }
        // Only the last callback saves the phone record and marks registration. The error callback
        // instead reports false with the throwable.
        val disposable = single.subscribe({ }, { e ->
            updateStatus.postValue(Pair(false, e))
            e.printStackTrace()
        }) {
            ChatRepository.getInstance().saveRealmObject(UserPhone(CurrentUser.currentUid, CurrentUser.getFirebaseUid()))
            AppPrefs.setRegistered(true)
            updateStatus.postValue(Pair(true, null))
        }

        // Held in the bag so that dispose also releases an update that is still running.
        disposable.addTo(disposables)
    }

    private fun buildUpdateFlow(name: String): Observable<*> {
        updateDisposable?.dispose()
        val myGroups = storageSource.observeMyGroups()
        val myBroadcasts = photoSource.observeBroadcasts(CurrentUser.currentUid)
        return buildDefaultPhotoFlow()
                .map { triple ->
                    val localPath = triple.first
                    val defaultPhotoUrl = triple.second
                    val thumb = triple.third
                    CurrentUser.getFirebaseUid()

                    // Preferences get the downloaded file's path and its thumbnail. Because the
                    // local path is non-null, the map re-reads that file to build its own
                    // thumbnail.
                    saveUserPreferences(localPath, thumb, name)
                    buildUpdateMap(name, thumb, defaultPhotoUrl, localPath)
                }
                .flatMap { userMap ->
                    val userRef = DatabaseRefs.users.child(CurrentUser.currentUid)
                    val updateTask = userRef.updateChildrenTask(userMap).toObservable<Any>()
                     // The profile write is merged with the groups and broadcasts streams, so the
                     // flow ends only when all three do.
                     Observable.merge(myGroups, myBroadcasts, updateTask)
                }
    }

    private fun updateProfilePhoto(photoPath: String, name: String): Observable<*> {
        // Here the triple is read as thumbnail, local path and photo URL, an order unlike the
        // default-photo triple.
        return userSource.uploadImage(photoPath).toObservable()
            .flatMap { triple ->
                val thumb = triple.first
                val localPath = triple.second
                val photo = triple.third

                val userInfo = buildUpdateMap(name, thumb, photo, localPath)
                saveUserPreferences(localPath, thumb, name)

                val userRef = DatabaseRefs.users.child(CurrentUser.currentUid)
                return@flatMap userRef.updateChildrenTask(userInfo).toObservable<Any>()
            }
            .flatMap { reloadProfile() }
    }

    private fun updateLocalProfile(name: String): Observable<*> {
        // Downloads the stored photo URL to a local file. Its path goes both to preferences and to
        // the profile map.
        return userSource.downloadPhoto(photoUrl).toObservable()
                .map { localPhotoPath ->
                    saveUserPreferences(localPhotoPath, thumbnailUrl, name)
                    localPhotoPath
                }
                .flatMap { localPhotoPath ->
                    val myGroups = storageSource.observeMyGroups()
                    val myBroadcasts = photoSource.observeBroadcasts(CurrentUser.currentUid)
                    val userInfo = buildUpdateMap(name, thumbnailUrl, photoUrl, localPhotoPath)
                    val userRef = DatabaseRefs.users.child(CurrentUser.currentUid)
                    val updateTask = userRef.updateChildrenTask(userInfo).toObservable<Any>()

                    Observable.merge(listOf(myGroups, myBroadcasts, updateTask))
                }
    }

    private fun reloadProfile(): ObservableSource<*> {
        return Observable.merge(storageSource.observeMyGroups(), photoSource.observeBroadcasts(CurrentUser.currentUid))
    }

    private fun buildDefaultPhotoFlow(): Observable<Triple<String, String, String>> {
        val photoRef = DatabaseRefs.defaults.child("defaultUserProfilePhoto")
        // an absent default photo completes the read empty: that too is a missing photo
        return photoRef.observeSingleValue().switchIfEmpty(Maybe.error(MissingPhotoException())).toObservable()
                .flatMap { snap ->
                    val url = snap.getValue() as? String
                    // A read value that is null or not a String fails the flow with
                    // MissingPhotoException.
                    if (url != null) {
                        val downloadFile = MediaFiles.createFile()
                        val storageRef = FirebaseStorage.getInstance().getReferenceFromUrl(url)
                        // The file downloaded from storage is paired with the URL it came from.
                        storageRef.downloadToFile(downloadFile!!).toObservable()
                                .map { downloadFile to url }
                    } else {
                        Observable.error<Pair<File, String>>(MissingPhotoException())
                    }
                }.map { (photo, defaultPhotoUrl) ->
                    val localPath = photo.path
                    val url = defaultPhotoUrl
                    // As for an uploaded photo, MissingNodeListener writes the URL as the profile's
                    // uimage when that node does not exist yet.
                    DatabaseRefs.databaseRef.child("userprofile/${CurrentUser.currentUid}/uimage").addListenerForSingleValueEvent(CurrentUser.MissingNodeListener(url))

                    // The thumbnail is the file's bytes, compressed and then base64-encoded. It is
                    // also kept in thumbnailUrl.
                    val thumbCompressed = MediaUtils.compress(MediaUtils.readBytes(localPath))
                    val thumb = MediaUtils.encodeBase64(thumbCompressed)
                    thumbnailUrl = thumb
                    Triple(localPath, url, thumbnailUrl)
                }
    }

    /**
     * Builds the map written to the user's node. photoUrl must be non-null for the !! to pass, and
     * thumbUrl is used only when localPhotoPath is null.
     */
    private fun buildUpdateMap(name: String, thumbUrl: String, photoUrl: String?, localPhotoPath: String?): HashMap<String, String> {
        val userInfo = HashMap<String, String>()

        userInfo["photo"] = photoUrl!!
        userInfo["name"] = name
        userInfo["phone"] = CurrentUser.getFirebaseUid()

        val app = MyApp.getContext()
        // The status is the default status text with the app name formatted into it.
        val status = String.format(app.getString(R.string.default_status), app.getString(R.string.app_name))
        userInfo["status"] = status

        val versionName = AppVersion.versionName(MyApp.getContext())
        // An empty version name leaves the ver key out of the map.
        if (versionName != "") userInfo["ver"] = versionName

        if (localPhotoPath != null) {
            val thumbBytes = MediaUtils.readBytes(localPhotoPath)
            val thumbCompressed = MediaUtils.compress(thumbBytes)
            val thumb = MediaUtils.encodeBase64(thumbCompressed)
            userInfo["thumbImg"] = thumb
        } else {
            userInfo["thumbImg"] = thumbUrl
        }

        return userInfo
    }

    /**
     * The first parameter is used as a local file path. When thumbUrl is null or empty, the
     * thumbnail is built from that file.
     */
    private fun saveUserPreferences(photoUrl: String, thumbUrl: String?, name: String) {
        AppPrefs.setPhotoPath(photoUrl)
        if (thumbUrl == null || thumbUrl.isEmpty()) {
            val thumbBytes = MediaUtils.readBytes(photoUrl)
            val thumbCompressed = MediaUtils.compress(thumbBytes)
            AppPrefs.setThumbPath(MediaUtils.encodeBase64(thumbCompressed))
        } else {
            AppPrefs.setThumbPath(thumbUrl)
        }

        AppPrefs.setName(name)
        AppPrefs.setPhone(CurrentUser.getFirebaseUid())

        val app = MyApp.getContext()
        val status = String.format(app.getString(R.string.default_status), app.getString(R.string.app_name))
        AppPrefs.setStatus(status)
        // The profile is marked complete before the group list is refreshed, and that refresh runs
        // on every save.
        AppPrefs.setProfileCompleted(true)
        refreshUserPreferences()
    }

    private fun refreshUserPreferences() {
        val group = GroupList.from(MyApp.getContext())
        // A GroupException is only printed, so failing to load groups never fails the profile
        // update.
        try {
            val groupList = group.groupList(group.query(CurrentUser.getFirebaseUid(), ""))
            AppPrefs.setGroupList(groupList)
        } catch (e: GroupException) {
            e.printStackTrace()
        }
    }

}
