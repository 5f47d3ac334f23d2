/*
 * Where the app's data lives on the server and how big a text may be: the Realtime Database nodes
 * (users, groups, presence, receipts, flags, statuses ...), the Storage folders for each kind of media,
 * and the text limits. Also reached under the names DatabaseRefs (getStatusRef, users, defaults,
 * mainStorageRef), FirebaseRefs and Constant (presence.userPresence).
 */
package app.media;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

public class ContentLimits {

    // A message travels in a push payload, which holds at most 4000 bytes of data: a longer text
    // cannot be sent, and a ciphertext longer than this also sends its first half separately.
    public static final int MAX_TEXT_BYTES = 4000;
    public static final int X = MAX_TEXT_BYTES;

    public static final DatabaseReference databaseRef = FirebaseDatabase.getInstance().getReference();
    public static final DatabaseReference rootRef = databaseRef;

    public static final DatabaseReference usersRef = databaseRef.child("users");
    public static final DatabaseReference users = usersRef;
    public static final DatabaseReference phoneNumbersRef = databaseRef.child("phoneNumbers");
    public static final DatabaseReference deletedUsersRef = databaseRef.child("deletedUsers");
    public static final DatabaseReference contactsRef = databaseRef.child("contacts");
    public static final DatabaseReference deviceIds = databaseRef.child("deviceIds");
    public static final DatabaseReference fcmTokens = databaseRef.child("fcmTokens");
    public static final DatabaseReference userPresenceRef = databaseRef.child("presence");
    public static final DatabaseReference constantsRef = databaseRef.child("constants");
    public static final DatabaseReference defaults = constantsRef;

    public static final DatabaseReference groupsRef = databaseRef.child("groups");
    public static final DatabaseReference userGroupsRef = databaseRef.child("userGroups");
    public static final DatabaseReference groupMembersRef = databaseRef.child("groupMembers");
    public static final DatabaseReference groupEventsRef = databaseRef.child("groupEvents");

    public static final DatabaseReference readsRef = databaseRef.child("reads");
    public static final DatabaseReference messageStatuses = databaseRef.child("messageStatuses");
    public static final DatabaseReference messageStatRef = messageStatuses;
    public static final DatabaseReference voiceMessageSeenRef = readsRef;
    public static final DatabaseReference messageFlags = databaseRef.child("messageFlags");
    public static final DatabaseReference messageFlagsByUser = databaseRef.child("messageFlagsByUser");
    public static final DatabaseReference chatFlags = databaseRef.child("chatFlags");
    public static final DatabaseReference statusSeenRef = databaseRef.child("statusSeen");

    public static final StorageReference storageRef = FirebaseStorage.getInstance().getReference();
    public static final StorageReference mainStorageRef = storageRef;
    public static final StorageReference photosStorage = storageRef.child("photos");
    public static final StorageReference videosStorage = storageRef.child("videos");
    public static final StorageReference audioStorage = storageRef.child("audio");
    public static final StorageReference documentsStorage = storageRef.child("documents");
    public static final StorageReference contactsStorage = storageRef.child("contacts");
    public static final StorageReference stickersStorage = storageRef.child("stickers");
    public static final StorageReference filesStorage = storageRef.child("files");
    public static final StorageReference profileImagesStorage = storageRef.child("profileImages");
    public static final StorageReference imagesStorageRef = storageRef.child("groupImages");

    public static final Presence presence = new Presence();

    /**
     * The signed-in user's statuses of one type: text statuses (type 3) apart from photo and video
     * ones, e.g. textStatuses/<uid> or statuses/<uid>.
     */
    public static DatabaseReference getStatusReference(int type) {
        DatabaseReference ref = databaseRef.child(type == 3 ? "textStatuses" : "statuses");
        String uid = FirebaseAuth.getInstance().getUid();
        return uid == null ? ref : ref.child(uid);
    }

    public static DatabaseReference getStatusRef(int type) {
        return getStatusReference(type);
    }

    /**
     * The "deleted for everyone" mark of a message in the chat with uid: a group, a broadcast list or
     * one user.
     */
    public static DatabaseReference getMessageRef(String messageId, boolean isGroup, boolean isBroadcast, String uid) {
        String node = isGroup ? "deletedGroupMessages" : isBroadcast ? "deletedBroadcastMessages" : "deletedMessages";
        return databaseRef.child(node).child(uid).child(messageId);
    }

    /** Where an outgoing message is written: the broadcast list's node, or the recipient's (user or group). */
    public static DatabaseReference getDatabaseRef(String recipientId, boolean isBroadcast, String chatId) {
        return isBroadcast
                ? databaseRef.child("broadcastMessages").child(chatId)
                : databaseRef.child("messages").child(recipientId);
    }

    public static class Presence {

        /** "Online" while the user is connected, else the time last seen. */
        public DatabaseReference userPresence(String uid) {
            return userPresenceRef.child(uid);
        }
    }
}
