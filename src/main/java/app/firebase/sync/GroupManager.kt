/*
 * Manages chat groups stored under a group id in the Firebase Realtime Database, where each group
 * node holds an "info" child and a "users" child. Reads resolve member uids through UserResolver
 * and turn the snapshot into a local User wrapper around a Group2 record. Most reads funnel into
 * createGroup, which builds that record and saves it through ChatRepository. Writes change
 * membership, title or photo on the server. Photo files go through Firebase Storage, and joining
 * or leaving a group also subscribes to or unsubscribes from a messaging topic named after the
 * group id.
 */
package app.firebase.sync

import android.net.Uri
import android.util.Log
import app.constants.FieldNames
import app.media.ChatRepository
import app.media.AppPrefs
import app.media.ContentLimits
import app.media.FileUtils2
import app.media.MediaUtils
import app.rx.RxDatabase
import app.rx.RxStorage
import app.util.observeSingleValue
import app.util.setValueTask
import app.util.subscribeToTopic as subscribeToTopicCompletable
import app.util.unsubscribeFromTopic as unsubscribeFromTopicCompletable
import app.util.uploadFile
import app.util.valueEvents
import app.util.valueSingle
import com.devlomi.fireapp.model.realms.GroupEvent
import com.devlomi.fireapp.model.realms.Group2
import com.devlomi.fireapp.model.realms.User
import com.devlomi.fireapp.utils.MyApp
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.ServerValue
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.storage.FileDownloadTask
import com.google.firebase.storage.FirebaseStorage
import io.reactivex.SingleSource
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Single
import java.io.File
import java.util.ArrayList
import java.util.Date
import java.util.UUID

class GroupManager {

    /**
     * Reads groups/<groupId> once and resolves up to six member uids. It returns an unsaved User
     * whose group carries those users, paired with the full member count. Example: ten children
     * under "users" give six resolved users and a count of 10.
     */
    fun fetchGroupInfo(groupId: String): Observable<Pair<User, Int>> {
        Log.e("GroupManager", "fetchGroupInfo")

        val groupNode = ContentLimits.groupsRef.child(groupId)

        return groupNode.observeSingleValue()
            .flatMapObservable { snapshot ->
                val infoSnapshot = snapshot.child("info")
                val usersSnapshot = snapshot.child("users")

                // take(6) limits only the lookup; usersCount below still comes from childrenCount,
                // so the two can differ.
                val userIds = usersSnapshot.children
                    .take(6)
                    .map { it.key!! }
                    .toList()

                UserResolver.resolveUsers(userIds).map { users ->
                    Triple(users, infoSnapshot, usersSnapshot)
                }
            }
            .map { (users, infoSnapshot, usersSnapshot) ->
                val name = infoSnapshot.child("name").getValue(String::class.java)
                val photo = infoSnapshot.child("photo").getValue(String::class.java)
                val createdBy = infoSnapshot.child("createdBy").getValue(String::class.java)
                val usersCount = usersSnapshot.childrenCount.toInt()

                // Unlike createGroup, this record is never saved, and only name and photo are
                // copied, not thumbImg.
                val groupUser = User().apply {
                    this.userName = name
                    this.photo = photo
                }

                val group = Group2().apply {
                    this.groupId = groupId
                    this.groupName = createdBy
                    this.users = io.realm.RealmList<User>().apply {
                        this.addAll(users)
                    }
                }

                groupUser.group = group

                Pair(groupUser, usersCount)
            }
    }

    /**
     * Each child key under the current user's userGroupsRef entry is taken as a group id. Every id
     * is run through fetchGroupUsers, which also saves and subscribes each group, and the results
     * are combined into one list.
     */
    fun observeMyGroups(): Observable<List<User>> {
        val myUid = CurrentUser.currentUid

        return RxDatabase.observeSingleValue(ContentLimits.userGroupsRef.child(myUid))
            .flatMapObservable { snapshot -> loadGroupsOfUsers(this, snapshot) }
    }

    private fun loadGroupsOfUsers(
        t1: GroupManager,
        dataSnapshot: DataSnapshot,
    ): ObservableSource<List<User>> {
        val uids = dataSnapshot.children.map { it.key!! }

        return Observable.merge(
            uids.map { uid ->
                t1.fetchGroupUsers(uid)
            }
        ).toList().toObservable()
    }

    /**
     * The raw snapshot is returned, so the caller must check whether the member entry exists.
     */
    fun getGroupMember(groupId: String, userId: String): Single<Boolean> {
        return ContentLimits.groupMembersRef.child(groupId).child(userId).valueSingle.map { it as Boolean }
    }

    /**
     * Runs fetchGroupUsers first, which saves the group locally and subscribes to its topic. Then
     * it writes false at users/<currentUid>; the emitted User is not used in that write.
     */
    fun removeGroupFromUsers(groupId: String): Completable {
        return fetchGroupUsers(groupId).flatMapCompletable { groupUser ->
            RxDatabase.setValue(
                ContentLimits.groupsRef.child(groupId)
                    .child("users")
                    .child(CurrentUser.currentUid),
                false
            )
        }
    }

    /**
     * Writing null deletes the child in the Realtime Database, so the uid disappears from "users"
     * rather than keeping a false value.
     */
    fun removeUserFromGroup(groupId: String, uidOfUserToRemove: String): Completable {
        return RxDatabase.setValue(
            ContentLimits.groupsRef.child(groupId)
                .child("users")
                .child(uidOfUserToRemove), null
        )
    }

    /**
     * updateChildren merges, so members not in selectedUsers keep their entries; only the selected
     * uids are added or overwritten.
     */
    fun addUsersToGroup(groupId: String, selectedUsers: ArrayList<User>): Completable {
        return RxDatabase.updateChildren(
            ContentLimits.groupsRef.child(groupId)
                .child("users"),
            User.toMap(selectedUsers, false)
        )
    }

    /**
     * A random UUID plus the path's extension names the Storage object, so repeated uploads of the
     * same file never share a name. The steps are: put the file, fetch its download URL, then
     * write it into "info".
     */
    fun uploadGroupImage(imagePath: String, groupId: String): Completable {

        val uuid = UUID.randomUUID()
        val extension = FileUtils2.getFileExtension(imagePath)

        val ref = ContentLimits.imagesStorageRef.child("$uuid$extension")
        val file = Uri.fromFile(File(imagePath))!!

        return ref.uploadFile(file)
            .flatMapMaybe { RxStorage.getDownloadUrl(ref) }
            .flatMapCompletable { downloadUrl ->
                updateGroupPhoto(imagePath, groupId, downloadUrl)
            }

    }

    /**
     * The thumbnail is made from the local file, not the uploaded one. Both fields go in one
     * updateChildren call, so name, createdBy and the other info fields stay untouched.
     */
    private fun updateGroupPhoto(
        imagePath: String,
        groupId: String,
        it: Uri
    ): Completable {
        val smallBitmap = MediaUtils.loadBitmap(imagePath)
        val toUploadBitmap = MediaUtils.createThumbnail(smallBitmap)
        val bytes = MediaUtils.encodeToBase64(toUploadBitmap)

        val updatedData = hashMapOf<String, Any?>(
            "photo" to it.toString(),
            "thumbImg" to bytes
        )

        return RxDatabase.updateChildren(
            ContentLimits.groupsRef.child(groupId)
                .child("info"),
            updatedData
        )
    }

    /**
     * Reads the whole group node, syncs the local group in loadGroupEvents, then hands each
     * resolved user list to addMembersToGroup.
     */
    fun getGroupEvents(
        groupId: String,
        groupEvent: GroupEvent?,
    ): Observable<List<User>> {
        return RxDatabase.observeSingleValue(ContentLimits.groupsRef.child(groupId))
            .flatMapObservable { dataSnapshot ->
                loadGroupEvents(groupId, groupEvent, dataSnapshot)
            }.doOnNext {
                addMembersToGroup(groupId, it)
            }
    }

    /**
     * A null from syncGroupFromSnapshot and an empty member list both end in Observable.empty(); only the
     * empty list also deletes local group info.
     */
    private fun loadGroupEvents(
        groupId: String,
        groupEvent: GroupEvent?,
        dataSnapshot: DataSnapshot,
    ): ObservableSource<List<User>> {

        val infoSnapshot = dataSnapshot.child("info")
        val usersSnapshot = dataSnapshot.child("users")

        val users = ChatRepository.getInstance().syncGroupFromSnapshot(groupId, infoSnapshot, usersSnapshot)
            ?: return Observable.empty()

        if (groupEvent != null) {

            // When start equals end, the event is rebuilt with type 6 and the literal string
            // "null" as end; buildGroupUser applies the same rule. Example: start "a", end "a"
            // gives ("a", 6, "null"), while start "a", end "b" keeps its type and "b".
            val event = if (groupEvent.contextStart == groupEvent.contextEnd) {
                GroupEvent(groupEvent.contextStart, 6, "null")
            } else {
                GroupEvent(
                    groupEvent.contextStart,
                    groupEvent.eventType,
                    groupEvent.contextEnd
                )
            }

            // Looks up the local record by the group id used as a uid, which createGroup sets
            // through groupInfo.uid.
            val relatedUser = ChatRepository.getInstance().getUserByUid(groupId)
                ?: return Observable.empty()

            event.createGroupEvent(relatedUser, event.eventId)
        }

        return if (users.isNotEmpty()) {
            UserResolver.resolveUsers(users)
        } else {
            ChatRepository.getInstance().deleteGroupInfo(groupId)
            Observable.empty()
        }
    }

    /**
     * Runs once for each list emitted by getGroupEvents, passing each user to ChatRepository for
     * this group.
     */
    private fun addMembersToGroup(groupId: String, users: List<User>) {
        for (user in users) {
            ChatRepository.getInstance().addUserToGroup(groupId, user)
            ChatRepository.getInstance().deleteGroupInfo(groupId)
        }
    }

    /**
     * The local rename sits in the lambda chained onto the server write of info/name, not beside
     * it.
     */
    fun setGroupTitle(groupTitle: String, groupId: String): Completable {

        return RxDatabase.setValue(
            ContentLimits.groupsRef.child(groupId)
                .child("info")
                .child("name"),
            groupTitle
        ).doOnComplete {

            saveGroupName(groupId, groupTitle)
        }
    }

    private fun saveGroupName(groupId: String, groupTitle: String) {
        ChatRepository.getInstance()
            .updateGroupName(groupId, groupTitle)
    }


    /**
     * Builds a group in five steps. It reads the default photo URL from constants and downloads
     * that file into the cache. It makes a thumbnail and the group map, writes the whole node
     * under pushKey, then builds the local record with its creation events.
     */
    fun createGroupWithUsers(groupTitle: String, users: List<User>):
            Single<User> {

        val appContext = MyApp.getContext()
        // The key is taken before any network call, so the server write and the local record share
        // the same group id.
        val pushKey = ContentLimits.groupsRef.push().key!!

        // The default image is downloaded to this path, and buildGroupData reads the thumbnail
        // back from it.
        val file = File(appContext.cacheDir, "group-img.png")

        return RxDatabase.observeSingleValue(ContentLimits.constantsRef.child("defaultGroupProfilePhoto"))
            .flatMap { snapshot ->
                uploadDefaultPhoto(file, snapshot)
            }
            .map { (downloadUrl, firebaseUrl) ->
                buildGroupData(
                    file,
                    users,
                    groupTitle,
                    Pair(downloadUrl, firebaseUrl)
                )
            }
            .flatMapSingle { data ->
                createGroupOnServer(
                    pushKey,
                    data
                )
            }
            .flatMap { (downloadUrl, firebaseUrl) ->
                createGroupInternal(
                    this,
                    pushKey,
                    groupTitle,
                    users,
                    Pair(downloadUrl, firebaseUrl)
                )
            }
    }

    private fun uploadDefaultPhoto(file: File?, snapshot: DataSnapshot): Maybe<Pair<FileDownloadTask.TaskSnapshot, String>> {
        // The constants value must be a String; a missing value makes this cast throw.
        val uri = snapshot.value as String
        val ref = FirebaseStorage.getInstance().getReferenceFromUrl(uri)
        return RxStorage.getFile(ref, file).toMaybe()
            .map { downloadTask -> Pair(downloadTask, uri) }
    }

    private fun buildGroupData(
        file: File,
        users: List<User>,
        groupTitle: String,
        pair: Pair<FileDownloadTask.TaskSnapshot, String>,
    ): Triple<String, String?, Map<String, Any?>> {
        // firebaseUrl is the URL string read from constants; it becomes the group's "photo".
        val (downloadUrl, firebaseUrl) = pair

        val thumbImg: String? = MediaUtils.encodeToBase64(
            MediaUtils.createThumbnail(
                MediaUtils.loadBitmap(file.path)
            )
        )

        // ServerValue.TIMESTAMP is replaced by server time on write. createdBy's !! throws when
        // firebaseUid is null.
        val groupInfoMap = mapOf(
            "name" to groupTitle,
            "photo" to firebaseUrl,
            "thumbImg" to thumbImg,
            FieldNames.TIMESTAMP to ServerValue.TIMESTAMP,
            "createdBy" to CurrentUser.getFirebaseUid(),
            "onlyAdminsCanPost" to false
        )

        val groupMap = mapOf(
            "info" to groupInfoMap,
            "users" to User.toMap(users, true)
        )

        // The thumbnail travels on with the URL so the local record reuses it instead of encoding
        // again.
        return Triple(firebaseUrl, thumbImg, groupMap)
    }

    /**
     * setValue replaces everything at groups/<pushKey> with groupMap, then emits (URL, thumbnail)
     * for the local step.
     */
    private fun createGroupOnServer(
        pushKey: String,
        triple: Triple<String, String?, Map<String, Any?>>,
    ): SingleSource<Pair<String, String?>> {

        val firebaseUrl = triple.first
        val thumbnailBase64 = triple.second
        val groupMap = triple.third
        val result = Pair(firebaseUrl, thumbnailBase64)

        return ContentLimits.groupsRef.child(pushKey).setValueTask(groupMap)
            .toSingleDefault(triple)
            .map {
                result
            }
    }

    /**
     * The !! throws if encoding gave a null thumbnail. Only the creator becomes admin, and the
     * local timestamp comes from Date().time, so it can differ slightly from the server's. Passing
     * true makes createGroup write creation events.
     */
    private fun createGroupInternal(
        t1: GroupManager,
        pushKey: String,
        groupTitle: String,
        users: List<User>,
        it: Pair<String, String?>,
    ): SingleSource<User> {
        val thumbnailBase64 = it.second!!
        val admins = listOf(CurrentUser.currentUid)

        return Single.just(
            t1.createGroup(
                pushKey,
                groupTitle,
                thumbnailBase64,
                it.first,
                users,
                admins,
                Date().time,
                CurrentUser.getFirebaseUid(),
                false,
                true
            )
        )
    }

    /**
     * The topic name is the group id, the same one subscribeToGroupTopic uses; the membership
     * child is then deleted with null.
     */
    fun leaveGroup(groupId: String, uid: String): Completable {
        val messaging = FirebaseMessaging.getInstance()
        return messaging.unsubscribeFromTopicCompletable(groupId)
            .andThen(
                RxDatabase.setValue(
                    ContentLimits.groupsRef.child(groupId)
                        .child("users")
                        .child(uid),
                    null
                )
            )
    }

    /**
     * Reads the group node and resolves every member. It builds and saves the local record,
     * subscribes to the group's topic, reads the ten latest events and replays them into the local
     * record before emitting the User.
     */
    fun fetchGroupUsers(groupId: String): Observable<User> {
        return RxDatabase.observeSingleValue(ContentLimits.groupsRef.child(groupId))
            .toObservable()
            .flatMap { dataSnapshot ->
                loadGroupUsers(dataSnapshot)
            }
            .map { data: Pair<List<User>, DataSnapshot> ->
                parseGroup(this, groupId, data)
            }
            .flatMap { groupUser: User ->
                subscribeToGroupTopic(groupId, groupUser)
            }
            .flatMap {
                loadRecentGroupMessages(groupId, it)
            }.map {
                buildGroupUser(it)
            }
    }

    /**
     * Unlike fetchGroupInfo, every member uid is resolved here, with no cap of six.
     */
    private fun loadGroupUsers(dataSnapshot: DataSnapshot): ObservableSource<Pair<List<User>, DataSnapshot>> {
        val usersSnapshot = dataSnapshot.child("users")
        val userIds = usersSnapshot.children.map { it.key!! }
        return UserResolver.resolveUsers(userIds)
            .map { users -> Pair(users, dataSnapshot) }
    }

    /**
     * Missing or wrongly typed fields fall back to "", 0L or false. Passing false to createGroup
     * means no creation events are written when syncing.
     */
    private fun parseGroup(
        t1: GroupManager,
        groupId: String,
        pair: Pair<List<User>, DataSnapshot>,
    ): User {

        val (users, snapshot) = pair

        val infoSnapshot = snapshot.child("info")
        val usersSnapshot = snapshot.child("users")

        val name = infoSnapshot.child("name").value as? String ?: ""
        val photo = infoSnapshot.child("photo").value as? String ?: ""
        val thumb = infoSnapshot.child("thumbImg").value as? String ?: ""
        val createdBy = infoSnapshot.child("createdBy").value as? String ?: ""

        // Realtime Database returns whole numbers as Long, so a stored number passes this cast; a
        // missing node gives 0L.
        val timestamp = infoSnapshot.child("timestamp").value as? Long ?: 0L
        val onlyAdminsCanPost =
            infoSnapshot.child("onlyAdminsCanPost").value as? Boolean ?: false

        // Only entries whose value is true count as admins. Example: users {"u1": true, "u2":
        // 5} gives admins ["u1"].
        val admins = usersSnapshot.children
            .filter { it.value == true }
            .map { it.key!! }

        return t1.createGroup(
            groupId,
            name,
            thumb,
            photo,
            users,
            admins,
            timestamp,
            createdBy,
            onlyAdminsCanPost,
            false
        )
    }

    /**
     * Subscribes to the topic named by the group id, then passes groupUser on unchanged.
     */
    private fun subscribeToGroupTopic(groupId: String, groupUser: User): ObservableSource<User> {
        val messaging = FirebaseMessaging.getInstance()
        return messaging.subscribeToTopicCompletable(groupId).andThen(Observable.just(groupUser))
    }

    private fun loadRecentGroupMessages(
        groupId: String,
        groupUser: User,
    ): ObservableSource<Pair<DataSnapshot, User>> {

        // Without an orderBy, limitToLast(10) keeps the last ten children in key order. A group with
        // no events yet still goes on (buildGroupUser checks that the snapshot exists).
        return (
            ContentLimits.groupEventsRef
                .child(groupId)
                .limitToLast(10)
        ).valueEvents()
            .toObservable()
            .map { snapshot ->
                Pair(snapshot, groupUser)
            }
    }

    /**
     * Children that fail to map to GroupEvent give null and are skipped by ?.apply. Matching
     * events are changed in place, so they keep their eventId, which is passed on to
     * createGroupEvent.
     */
    private fun buildGroupUser(pair: Pair<DataSnapshot, User>): User {
        val (messagesSnapshot, groupUser) = pair

        if (messagesSnapshot.exists()) {

            for (snapshot in messagesSnapshot.children) {

                val value = snapshot.getValue(GroupEvent::class.java)

                value?.apply {
                    if (contextStart == contextEnd) {
                        eventType = 6
                        contextEnd = "null"
                    }

                    createGroupEvent(groupUser, eventId)
                }
            }
        }

        return groupUser
    }

    /**
     * Builds the User wrapper, with uid set to the group id and groupBool true, around a Group2.
     * It saves the wrapper and, if asked, writes the creation events. groupName receives createdBy
     * from parseGroup and firebaseUid from createGroupInternal.
     */
    private fun createGroup(
        groupId: String,
        name: String,
        thumbImg: String,
        photo: String,
        users: List<User>,
        admins: List<String>,
        timestamp: Long,
        groupName: String,
        onlyAdminsCanPost: Boolean,
        createGroupEvent: Boolean,
    ): User {
        val groupInfo = User().apply {
            this.userName = name
            this.photo = photo
            this.thumbImg = thumbImg
        }

        val usersArray = io.realm.RealmList<User>()
        for (u in users) {
            usersArray.add(u)
        }

        // add the current user
        usersArray.add(AppPrefs.getCurrentUser())

        val group = Group2().apply {
            val adminsList: List<String> = admins
            this.admins = io.realm.RealmList<String>().apply {
                this.addAll(adminsList)
            }
            this.groupId = groupId
            this.isActive = true
            this.users = usersArray
            this.timestamp = timestamp
            this.groupName = groupName
            this.onlyAdminsCanPost = onlyAdminsCanPost
            this.isDeleted = true


        }
        android.util.Log.e("GroupManager", "is Public group true dupdudpdudpudpd")

        groupInfo.group = group
        groupInfo.groupBool = true
        groupInfo.uid = groupId

        // The wrapper is saved before any events are created from it.
        ChatRepository.getInstance().saveRealmObject(groupInfo)
        if (createGroupEvent) {
            run {
                // Create a group created msg
                val groupEvent = GroupEvent()
                groupEvent.contextStart = CurrentUser.getFirebaseUid()
                groupEvent.eventType = 6
                groupEvent.createGroupEvent(groupInfo, null)

                // Create group members added msgs
                for (u in usersArray) {
                    // Members are compared by currentUid while contextStart uses firebaseUid. With
                    // [A, B, me], two events are written, one for A and one for B, each with that
                    // member's phone as contextEnd.
                    if (u.uid != CurrentUser.currentUid) {
                        val event = GroupEvent()
                        event.contextStart = CurrentUser.getFirebaseUid()
                        event.eventType = 2
                        event.contextEnd = u.phone
                        event.createGroupEvent(groupInfo, null)
                    }
                }
            }
        }

        // The returned object is the same instance that was passed to saveRealmObject.
        return groupInfo
    }
}
