/*
 * Keeps the app's locally stored chats, users, messages, statuses, calls, groups, reminders, tags
 * and job records in Realm, all through the one realm handle each repository instance takes in its
 * constructor. Write methods first look up a managed object with a query and return early when it
 * is missing. Only then do they change it, either after beginTransaction or inside a lambda passed
 * to executeTransaction. Incoming messages are stored through saveRealmObject, then a chat is created when absent
 * and pointed at the stored message as its last message. A chat's own message list serves as its
 * unread list: addUnreadMessage fills it and raises the counter, while markChatAsRead and
 * refreshChat empty it. Group membership and admin lists are reconciled against Firebase snapshots
 * in syncGroupFromSnapshot, and notification and job ids are derived as one above a stored value.
 */
package app.media;

import android.content.Context;
import android.util.Log;

import app.firebase.sync.CurrentUser;
import com.devlomi.fireapp.R;
import com.devlomi.fireapp.model.realms.Chat;
import com.devlomi.fireapp.model.realms.Conversation;
import com.devlomi.fireapp.model.realms.FireCall;
import com.devlomi.fireapp.model.realms.Group2;
import com.devlomi.fireapp.model.realms.Message;
import com.devlomi.fireapp.model.realms.Message2;
import com.devlomi.fireapp.model.realms.Preference2;
import com.devlomi.fireapp.model.realms.RealmGroupEvent;
import com.devlomi.fireapp.model.realms.Reminder;
import com.devlomi.fireapp.model.realms.Status;
import com.devlomi.fireapp.model.realms.Tag;
import com.devlomi.fireapp.model.realms.Token;
import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.model.realms.UserPhone;
import com.devlomi.fireapp.model.realms.UserStatuses;
import com.devlomi.fireapp.model.realms.UserTimestamp;
import com.devlomi.fireapp.utils.ContactsHelper;
import com.devlomi.fireapp.utils.MyApp;
import com.google.firebase.database.DataSnapshot;
import events.GroupAdminEvent;
import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;
import app.constants.FieldNames;
import app.messages.MessageTypes;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Objects and results returned by these methods come from the realm field of the instance that
 * produced them, so they follow Realm's thread rules for that handle.
 */
public class ChatRepository {

    /**
     * Assigned once in the constructor and never replaced; every query, transaction and delete in
     * the class goes through it.
     */
    private Realm realm;
    /**
     * Written by every getInstance call and never read inside this class.
     */
    private static ChatRepository instance;

    private ChatRepository() {
        realm = Realm.getDefaultInstance();
    }

    /**
     * A new repository, and with it a new realm field from Realm.T0, is built on every call; the
     * static field keeps only the most recent one, so two calls never return the same object.
     */
    public static ChatRepository getInstance() {
        instance = new ChatRepository();
        return instance;
    }

    //    *******Broadcast******//

    public void addUserToBroadcast(String id, User user) {
        // Broadcasts are found by their broadcastId; a missing conversation or a null user list
        // ends the call before any transaction is opened.
        Conversation broadcast = getBroadcastById(id);
        if (broadcast == null) return;

        RealmList<User> realmList = broadcast.getUserList();
        if (realmList == null) return;
        // Realm allows changes to a managed list only inside a write transaction, which is why
        // beginTransaction comes before the add.
        realm.beginTransaction();
        // No contains check is made, so adding a user who is already in the broadcast leaves that
        // user listed twice.
        realmList.add(user);
        realm.commitTransaction();
    }

    public void removeUserFromBroadcast(String id, String uid) {
        Conversation broadcast = getBroadcastById(id);
        if (broadcast == null) return;

        RealmList<User> realmList = broadcast.getUserList();

        realm.beginTransaction();

        // The entry that UserLookup.findByUid returns for this uid is taken out of the list;
        // removing from a Realm list only unlinks it, so the User record stays stored.
        realmList.remove(UserLookup.findByUid(uid, realmList));

        realm.commitTransaction();
    }

    /**
     * Callers treat a null result as no broadcast with this id and return without writing.
     */
    private Conversation getBroadcastById(String id) {
        return realm.where(Conversation.class).equalTo("broadcastId", id).findFirst();
    }

    //********* Unread chats *******//

    public boolean hasUnreadMutedChats() {
        // Chats are filtered on unReadCount compared with 0 and on isMuted compared with
        // Boolean.TRUE; the answer is true exactly when count on that query gives more than zero.
        RealmQuery<Chat> query = realm.where(Chat.class).notEqualTo("unReadCount", 0).notEqualTo("muted", Boolean.TRUE);
        return query.count() > 0;
    }

    public long sumUnreadCount() {
        return realm.where(Chat.class)
                .notEqualTo("unReadCount", 0)
                .notEqualTo("muted", Boolean.TRUE)
                .sum("unReadCount")
                .longValue();
    }

    /**
     * Same filter again; hasUnreadMutedChats is true exactly when this value is above zero, so
     * either one serves a yes or no check.
     */
    public long countUnreadMutedChats() {
        return realm.where(Chat.class).notEqualTo("unReadCount", 0).notEqualTo("muted", Boolean.TRUE).count();
    }

    /**
     * Same filter, with FieldNames.CHAT_TIMESTAMP and Sort.ASCENDING applied to the results.
     */
    public List<Chat> getUnreadMutedChats() {
        return realm.where(Chat.class)
                .notEqualTo("unReadCount", 0)
                .notEqualTo("muted", Boolean.TRUE)
                .findAll()
                .sort(FieldNames.CHAT_TIMESTAMP, Sort.ASCENDING);
    }

    //    *******User******//
    public void saveRealmObject(RealmObject model) {
        realm.beginTransaction();
        // Message and Message2 go to copyToRealm and every other model goes to copyToRealmOrUpdate; the choice rests only on
        // the runtime class, so a subclass of Message also takes the copyToRealm path.
        if (model instanceof Message || model instanceof Message2) {

            realm.copyToRealm(model);
        } else {
            realm.copyToRealmOrUpdate(model);

        }
        realm.commitTransaction();
    }

    public void updateUserPhoto(String uid, String userPhoto, String userLocalPhoto, String oldLocalPath) {
        User user = realm.where(User.class).equalTo("uid", uid).findFirst();

        // An unknown uid leaves both the record and the old file alone; otherwise the database is
        // updated first, and the old local file is deleted only after that.
        if (user != null) {
            realm.beginTransaction();

            //set new photo link
            String currentPhotoInDb = user.getPhoto();
            // After this block the stored photo always equals userPhoto; the equals check only
            // skips rewriting an identical non-null value.
            if (currentPhotoInDb == null) {
                user.setPhoto(userPhoto);
            } else {
                if (!user.getPhoto().equals(userPhoto)) {
                    user.setPhoto(userPhoto);
                }
            }

            //set new photo local path
            user.setUserLocalPhoto(userLocalPhoto);

            //save
            realm.commitTransaction();

            //delete old photo
            FileUtils.deleteFile(oldLocalPath);
        }
    }

    public void setUserThumbImg(String uid, String thumbImgPath) {
        User user = realm.where(User.class).equalTo("uid", uid).findFirst();

        // Unknown uids are ignored; the thumbnail path is written even when it equals the stored
        // one.
        if (user != null) {
            realm.beginTransaction();
            user.setThumbImg(thumbImgPath);
            realm.copyToRealmOrUpdate(user);
            realm.commitTransaction();
        }
    }


    public void setStatusLocalPath(String statusId, String localPath) {
        Status status = getStatusById(statusId);
        // Only an existing status gets the path; an unknown statusId creates nothing.
        if (status != null) {
            realm.beginTransaction();
            status.setLocalPath(localPath);
            realm.commitTransaction();
        }
    }

    //mark all chat messages as read
    public void markChatAsRead(String chatId) {
        //clear unread messages
        Chat chat = getChatById(chatId);
        if (chat == null) return;
        // The chat's message list holds only the pending unread messages that addUnreadMessage put
        // there, so clearing it below does not touch the chat history itself.
        RealmList<Message> unreadMessages = chat.getMessages();
        realm.beginTransaction();
        chat.setUnReadCount(0);
        // Seen flags are set only while LogoutHelper.isReadReceiptsEnabled() returns true, but the
        // counter and the list are reset either way, so a chat with receipts off still ends up
        // read.
        if (LogoutHelper.isReadReceiptsEnabled()) {
            for (Message unreadMessage : unreadMessages) {
                unreadMessage.setSeen(true);
            }
        }
        // clear unlinks the messages from the list; the Message objects themselves stay stored.
        unreadMessages.clear();
        realm.commitTransaction();
    }

    //adds the message to the chat's unread messages
    public void addUnreadMessage(String messageKey, String chatId) {
        // The message must already be stored under this chat; an unknown key or chat makes the
        // call do nothing.
        Message message = getMessageInChat(messageKey, chatId);
        if (message == null) return;
        Chat chat = getChatById(chatId);
        if (chat != null) {
            // The count is read before the transaction and written back plus one, e.g. 2 becomes
            // 3; the message is appended without a contains check, so adding the same one twice
            // counts it twice.
            int unReadCount = chat.getUnReadCount();
            RealmList<Message> unreadMessages = chat.getMessages();
            realm.beginTransaction();
            unreadMessages.add(message);
            chat.setUnReadCount(unReadCount + 1);
            // firstUnreadMessageId is set only while it still compares equal to the empty string,
            // so the earliest unread message keeps the mark as later ones arrive.
            if (chat.getFirstUnreadMessageId().equals("")) {
                chat.setFirstUnreadMessageId(message.getMessageKey());
            }
            realm.commitTransaction();
        }
    }

    public void deleteUserAndChat(String uid) {
        // The user, chat, broadcast and message results are all looked up before beginTransaction,
        // and every removal then happens inside that one transaction.
        User user = realm.where(User.class).equalTo("uid", uid).findFirst();
        Chat chat = realm.where(Chat.class).equalTo(FieldNames.CHAT_ID, uid).findFirst();
        Conversation broadcast = getBroadcastById(uid);

        RealmResults<Message> messageList = getMessagesSorted(uid);

        realm.beginTransaction();

        if (chat != null) chat.deleteFromRealm();
        if (broadcast != null) broadcast.deleteFromRealm();

        messageList.deleteAllFromRealm();

        user.deleteFromRealm();

        realm.commitTransaction();
    }

    public void setUserBlocked(User user, boolean isBlocked) {
        // A null user is ignored; the blocked flag is written even when it already has this value.
        if (user == null) return;
        realm.beginTransaction();
        user.setBlocked(isBlocked);
        realm.copyToRealmOrUpdate(user);
        realm.commitTransaction();
    }

    public void clearUserData(String uid, boolean isDeleted) {
        User user = getUserByUid(uid);
        if (user == null) return;
        // Everything runs in the lambda given to executeTransaction. The name becomes the deleted_account string
        // from app resources, the contacts flag becomes false, and phone, photo, status, thumbnail
        // and local photo are blanked. The uid is kept, so chats and groups that link to this User
        // still reach it.
        realm.executeTransaction((realm) -> {

            user.setDeleted(isDeleted);
            user.setUserName(MyApp.getContext().getString(R.string.deleted_account));
            user.setPhone("");
            user.setPhoto("");
            user.setStatus("");
            user.setThumbImg("");
            user.setUserLocalPhoto("");
            user.setStoredInContacts(false);

        });
    }

    public void setLastTimeFetchedImage(String uid, long lastTimeFetched) {
        User user = getUserByUid(uid);
        // An unknown uid means no write at all.
        if (user != null) {

            realm.executeTransaction((realm) -> {

                user.setLastTimeFetchedImage(lastTimeFetched);
            });
        }
    }

    public void setUserName(String uid, String userName) {
        User user = getUserByUid(uid);
        // Unknown uids return before the transaction; the name is written unconditionally.
        if (user == null) return;

        realm.beginTransaction();
        user.setUserName(userName);

        realm.commitTransaction();
    }

    public void setUserStatusText(String uid, String status) {
        User user = getUserByUid(uid);
        if (user == null) return;


        realm.executeTransaction(realm -> {
            user.setStatus(status);
        });


    }

    /**
     * Matches the stored phone string exactly, so the same number stored in another format does
     * not match.
     */
    public User getUserByPhone(String phone) {
        return realm.where(User.class).equalTo("phone", phone).findFirst();
    }

    public User getUserByUid(String uid) {
        return realm.where(User.class).equalTo("uid", uid).findFirst();
    }

    public boolean isAnotherAccountLoggedIn(String uid) {
        // The UserPhone record that findFirst yields is taken with no filter; with none stored the answer
        // is false, otherwise it is true exactly when its uid differs from uid.
        UserPhone userPhone = realm.where(UserPhone.class).findFirst();

        return userPhone != null && !userPhone.getUid().equals(uid);
    }

    public void copyUserFields(User userToCopy, User currentUser, String contactName, boolean isInContacts) {

        // All the field updates below share this one transaction.
        realm.beginTransaction();

        //copy
        if (currentUser.getStatus() == null) {
            currentUser.setStatus(userToCopy.getStatus());

        } else {
            if (!currentUser.equals(userToCopy.getStatus())) {
                currentUser.setStatus(userToCopy.getStatus());
            }
        }

        // The name always ends up as the contactName argument, not as the name of userToCopy.
        if (currentUser.getUserName() == null) {
            currentUser.setUserName(contactName);
        } else {
            if (!currentUser.getUserName().equals(contactName)) {
                currentUser.setUserName(contactName);
            }
        }

        // After this block the thumbnail always equals that of userToCopy; a null current value is
        // overwritten directly and a different one is replaced.
        if (currentUser.getThumbImg() == null) {
            currentUser.setThumbImg(userToCopy.getThumbImg());

        } else {
            if (!currentUser.getThumbImg().equals(userToCopy.getThumbImg())) {
                currentUser.setThumbImg(userToCopy.getThumbImg());
            }
        }

        // isInContacts overrides the stored flag only when the two differ.
        if (currentUser.isStoredInContacts() != isInContacts) {
            currentUser.setStoredInContacts(isInContacts);
        }

        // The version is copied when the local one is null and the remote one is not, or when the
        // local one is set and differs; so a set local value with a null remote one becomes null,
        // while both null stays null.
        if (currentUser.getAppVer() == null && userToCopy.getAppVer() != null) {
            currentUser.setAppVer(userToCopy.getAppVer());
        } else if (currentUser.getAppVer() != null && !currentUser.getAppVer().equals(userToCopy.getAppVer())) {
            currentUser.setAppVer(userToCopy.getAppVer());
        }

        realm.commitTransaction();
    }


    // **** Statuses ****//

    //statuses of other users that are not expired and not empty, unseen first
    public RealmResults<UserStatuses> getStatusesQuery() {

        return realm.where(UserStatuses.class)
                .not()
                .in("userId", new String[]{CurrentUser.getCurrentUid()})
                .between("lastStatusTimestamp", DateUtils.getStatusExpiryTime(), Long.MAX_VALUE)
                .isNotEmpty("statuses")
                .findAll().sort("areAllSeen", Sort.ASCENDING, "lastStatusTimestamp", Sort.DESCENDING);
    }

    /**
     * Uses the same userId clause with CurrentUser.getCurrentUid() and the same areAllSeen
     * then lastStatusTimestamp order as getStatusesQuery. Here the time range ends at the current
     * time instead of Long.MAX_VALUE, and the linked user's userName must match query with
     * Case.INSENSITIVE.
     */
    public RealmResults<UserStatuses> searchStatusesByName(String query) {
        return realm.where(UserStatuses.class)
                .not()
                .in("userId", new String[]{CurrentUser.getCurrentUid()})
                .between("lastStatusTimestamp", DateUtils.getStatusExpiryTime(), new Date().getTime())
                .contains("user.userName", query, Case.INSENSITIVE)
                .findAll().sort("areAllSeen", Sort.ASCENDING, "lastStatusTimestamp", Sort.DESCENDING);
    }

    public UserStatuses getStatusesByUser(String uid) {
        // addStatusForUser, markStatusesAsSeen and deleteStatus use it to find the UserStatuses
        // entry for a uid.
        return realm.where(UserStatuses.class).equalTo("userId", uid).isNotEmpty("statuses").findFirst();
    }

    public void addStatusForUser(String uid, Status status) {
        UserStatuses userStatuses = getStatusesByUser(uid);
        User user;



        // For the "guddy" uid a User is built in memory with fixed profile values instead of being
        // looked up, so its statuses do not depend on a stored User row; any other uid goes
        // through getUserByUid, and a missing user is attached as null.
        if ("guddy".equals(uid)) {
            user = new User();
            user.setUid("guddy");
            user.setDeleted(false);
            user.setUserName("Official Account");
            user.setThumbImg("gs://app-storage.example/default_user_img.png");
            user.setPhoto("gs://app-storage.example/default_user_img.png");
            user.setGroupBool(false);
            user.setPhone("1");

        } else {
            user = getUserByUid(uid);
        }






        realm.beginTransaction();
        // A first status creates the UserStatuses holder with that status alone and its timestamp
        // as lastStatusTimestamp.
        if (userStatuses == null) {     //if no status for this user create new one

            RealmList<Status> statusList = new RealmList<>();
            statusList.add(status);
            userStatuses = new UserStatuses(uid, status.getTimestamp(), user, statusList);

            realm.copyToRealmOrUpdate(userStatuses);

        } else { //if there is user statuses then check if the status is already added before or not
            try {
                RealmList<Status> statusList = userStatuses.getStatuses();
                //if status is not added before add it
                if (!statusList.contains(status)) {
                    statusList.add(status);
                    userStatuses.setLastStatusTimestamp(status.getTimestamp());
                    userStatuses.setUser(user); //assign the user to get the updated user details
                    userStatuses.setAreAllSeen(false);
                }
            } catch (Exception e) {
                // failures while adding the status are ignored
            }


        }
        realm.commitTransaction();


    }

    public RealmResults<Status> getMyStatuses() {
        return realm.where(Status.class)
                .equalTo("userId", CurrentUser.getCurrentUid())
                .findAll();

    }

    public RealmResults<Status> getStatusesById(String id) {
        return realm.where(Status.class)
                .equalTo("statusId", id)
                .findAll();
    }

    public Status getStatusById(String id) {
        return realm.where(Status.class).equalTo("statusId", id).findFirst();
    }

    public void markStatusSeen(String statusId) {
        Status status = getStatusById(statusId);
        if (status == null) return;
        realm.beginTransaction();
        status.setSeen(true);
        realm.commitTransaction();
    }

    public void markStatusesAsSeen(String uid) {
        UserStatuses userStatuses = getStatusesByUser(uid);
        // Only the aggregate areAllSeen flag changes; each Status keeps its own seen flag, which
        // markStatusSeen sets separately.
        if (userStatuses == null) return;
        realm.beginTransaction();
        userStatuses.setAreAllSeen(true);
        realm.commitTransaction();
    }

    public void markStatusSeenCountSent(String statusId) {
        Status status = getStatusById(statusId);
        if (status == null) return;
        realm.beginTransaction();
        status.setSeenCountSent(true);
        realm.commitTransaction();
    }

    public void setStatusSeenCount(String statusId, int seenCount) {
        Status status = getStatusById(statusId);
        if (status == null) return;
        // Equal counts return before beginTransaction, so repeated reports of the same number open
        // no write.
        if (seenCount == status.getSeenCount()) return;

        realm.beginTransaction();
        status.setSeenCount(seenCount);
        realm.commitTransaction();
    }

    public void addSeenByList(String statusId, List<UserTimestamp> list) {
        Status status = getStatusById(statusId);
        if (status == null) return;
        realm.executeTransaction(realm -> {

            RealmList<UserTimestamp> realmList = status.getSeenBy();
            for (UserTimestamp userTimestamp : list) {
                // contains relies on UserTimestamp equality, so entries already in seenBy are not
                // added again while new ones are appended in the order of list; an empty list
                // leaves seenBy unchanged.
                if (!realmList.contains(userTimestamp)) {
                    realmList.add(userTimestamp);
                }
            }
        });

    }

    public RealmResults<UserTimestamp> getSeenByDescending(RealmList<UserTimestamp> seenBy) {
        return seenBy.sort("timestamp", Sort.DESCENDING);
    }


    public void deleteStatus(String uid, String statusId) {
        Status status = getStatusById(statusId);
        UserStatuses userStatuses = getStatusesByUser(uid);
        // Both the status and the user's UserStatuses must exist, otherwise nothing is removed,
        // not even the status record.
        if (status == null || userStatuses == null) return;
        realm.beginTransaction();
        RealmList<Status> realmList = userStatuses.getStatuses();
        // Local files of other users' statuses are deleted from disk, but when uid is the current
        // user's the file is kept and only the record goes.
        if (!uid.equals(CurrentUser.getCurrentUid())) {
            String localPath = status.getLocalPath();
            if (localPath != null) {
                FileUtils.deleteFile(localPath);
            }
        }
        // The status is unlinked from the user's list first and then removed from the database by
        // deleteFromRealm.
        realmList.remove(status);
        status.deleteFromRealm();
        realm.commitTransaction();
    }

    public void deleteStatusesNotIn(List<String> statusesIds) {
        // Each status from getMyStatuses whose id is missing from statusesIds goes through
        // deleteStatus with its own userId, in one transaction per deletion; an empty statusesIds
        // therefore removes all of them.
        RealmResults<Status> statuses = getMyStatuses();
        for (Status status : statuses) {
            if (!statusesIds.contains(status.getStatusId())) {
                deleteStatus(status.getUserId(), status.getStatusId());
            }
        }
    }


    // ******* Messages *******//

    public void saveIncomingMessage(Context context, Message message, String contactName) {
        // The message is stored before createChatForMessage runs, because updateChatWithMessage
        // looks it up again through getMessageInChat to set the chat's last message.
        saveRealmObject(message);
        createChatForMessage(context, message, contactName);
    }

    public void saveMessageWithUser(Message message, User user) {
        // Same order as saveIncomingMessage, but with a known user instead of one built from a
        // phone number.
        saveRealmObject(message);
        createChatWithUser(message, user);
    }

    public void createChatWithUser(Message message, User user) {
        // The message's chatId serves as the chat id; when no chat exists yet, one is created with
        // user and a fresh notification id.
        String sender = message.getChatId();
        boolean hasChat = hasChat(sender);
        if (!hasChat) {
            Chat chat = new Chat();
            chat.setChatId(sender);
            chat.setUser(user);
            // nextNotificationId works from the notificationId values of chats already stored, so
            // it has to run before this chat is saved; e.g. a stored value of 7 gives 8.
            chat.setNotificationId(nextNotificationId());
            chat.setLastMessageTimestamp(String.valueOf(new Date().getTime()));
            saveRealmObject(chat);
        }

        // Runs for new and existing chats alike; for a new chat it replaces the creation time set
        // above with the message's timestamp.
        updateChatWithMessage(sender, message);
    }

    public void createChatForMessage(Context context, Message message, String phone) {
        // The third argument is used as a phone number and passed to ContactsHelper;
        // saveIncomingMessage hands its contactName argument in here.
        String sender = message.getChatId();
        boolean hasChat = hasChat(sender);
        if (!hasChat) {
            Chat chat = new Chat();
            chat.setChatId(sender);

            User user = new User();
            user.setPhone(phone);
            String chatName = ContactsHelper.resolveContactName(phone);
            user.setUserName(chatName);
            boolean isInContacts = ContactsHelper.isInContacts(context, user.getPhone());
            user.setStoredInContacts(isInContacts);
            // The new user's uid is the chat id, so getUserByUid with that chat id later finds
            // this user.
            user.setUid(sender);
            chat.setUser(user);
            chat.setNotificationId(nextNotificationId());
            chat.setLastMessageTimestamp(String.valueOf(new Date().getTime()));
            // The User is saved before the Chat that refers to it.
            saveRealmObject(user);
            saveRealmObject(chat);

        }
        updateChatWithMessage(sender, message);
    }

    public void updateChatWithMessage(String sender, Message message) {
        Chat chat = getChatById(sender);
        if (chat == null) return;
        realm.beginTransaction();
        // The stored copy is looked up by key and chat instead of using the argument, so the chat
        // links to the database object; if none is stored, the last message is set to null while
        // the timestamp still comes from the argument.
        Message messageInChat = getMessageInChat(message.getMessageKey(), sender);
        chat.setLastMessage(messageInChat);
        chat.setLastMessageTimestamp(message.getTimestamp());
        realm.copyToRealmOrUpdate(chat);
        realm.commitTransaction();
    }

    public void deleteMessagesForChat(String chatId) {
        // getMessagesByChat matches the key against FieldNames.ID. When nothing is stored yet, a
        // Token with the same id is saved through insertPlaceholder and the method returns;
        // otherwise the matching messages are rewritten in one transaction.
        RealmResults<Message> messageList = getMessagesByChat(chatId);
        if (messageList.isEmpty()) {
            insertPlaceholder(chatId);
            return;
        }
        realm.beginTransaction();

        for (Message message : messageList) {
            // System messages are left untouched. Other messages lose their local file and path
            // and are retyped, to 30 when MessageTypes.isMediaMessage is true and to 31 otherwise,
            // so each row stays in the conversation instead of being deleted.
            if (!MessageTypes.isSystemMessage(message.getType())) {

                if (message.hasLocalFile()) {
                    FileUtils.deleteFile(message.getLocalPath());
                    message.setLocalPath(null);
                }

                if (MessageTypes.isMediaMessage(message.getType())) {
                    message.setType(30);
                } else {
                    message.setType(31);
                }
                // The message is also unlinked from its chat's unread list, and the unread count
                // drops by one but never goes below zero.
                Chat chat = getChatById(message.getChatId());
                if (chat != null) {
                    chat.getMessages().remove(message);
                    int unReadCount = chat.getUnReadCount();
                    if (unReadCount > 0) {
                        unReadCount--;
                        chat.setUnReadCount(unReadCount);
                    }


                }
                // Any placeholder Token stored under the same id is dropped within this transaction.
                Token token = getDeletedEntry(chatId);
                if (token != null) token.deleteFromRealm();
            }
        }
        realm.commitTransaction();
    }

    public void deleteMessagesByChat(String chatId, boolean deleteFiles) {
        // Filters on FieldNames.CHAT_ID, unlike getMessagesByChat, so every message of the chat is
        // reached; an empty result returns before any transaction.
        RealmResults<Message> messageList = realm.where(Message.class).equalTo(FieldNames.CHAT_ID, chatId).findAll();
        if (messageList.isEmpty()) return;
        realm.beginTransaction();

        // With deleteFiles set, every message's local file is deleted, without the
        // isLocalFileShared check that deleteMessage makes.
        if (deleteFiles) {
            for (Message message : messageList) {
                FileUtils.deleteFile(message.getLocalPath());
            }
        }
        messageList.deleteAllFromRealm();

        realm.commitTransaction();
    }

    public void deleteMessage(String chatId, String messageKey, boolean deleteFile) {
        Message message = getMessageInChat(messageKey, chatId);
        if (message == null) return;

        // A file marked as shared by isLocalFileShared is kept on disk even when deleteFile is
        // true.
        if (deleteFile && !message.isLocalFileShared()) {
            FileUtils.deleteFile(message.getLocalPath());
        }

        Chat chat = getChatById(chatId);

        if (chat != null) {
            // The last message is repointed while this message is still stored, because
            // updateLastMessageAfterRemoval counts it among the chat's messages. That method opens
            // its own transactions, so it runs before the beginTransaction below rather than
            // inside it.
            updateLastMessageAfterRemoval(chatId, message, chat);

        }
        realm.beginTransaction();
        message.deleteFromRealm();
        realm.commitTransaction();
    }


    public Token getDeletedEntry(String chatId) {
        return realm.where(Token.class).equalTo(FieldNames.ID, chatId).findFirst();
    }

    public void setMessageStatusInChat(String messageKey, String chatId, int value) {
        Message message = getMessageInChat(messageKey, chatId);
        // The value goes to messageState, not to the status field that updateMessagesState writes.
        if (message == null) return;
        realm.beginTransaction();
        message.setMessageState(value);
        realm.commitTransaction();
    }

    public void setMessageContent(String key, String content) {
        RealmResults<Message> messageList = getMessagesByChat(key);
        realm.beginTransaction();
        for (Message message : messageList) {
            // For a broadcast message, every message that getMessagesByChat returns for its
            // message key gets the same content, inside the same transaction.
            if (message.isBroadcastMessage()) {
                String originalBroadCastKey = message.getMessageKey();
                if (originalBroadCastKey != null) {
                    RealmResults<Message> originalBroadCastMessage = getMessagesByChat(originalBroadCastKey);
                    for (Message broadCastMessage : originalBroadCastMessage) {
                        broadCastMessage.setContent(content);
                    }
                }
            }
            message.setContent(content);
        }
        realm.commitTransaction();
    }

    public void setMessageMediaUrl(String key, String chatId, String url) {
        Message message = getMessageInChat(key, chatId);
        if (message == null) return;
        realm.beginTransaction();
        message.setMediaUrl(url);
        realm.commitTransaction();
    }

    public void setMessageStatus(String key, int status) {
        // Looked up by key alone through getMessageById, with no chat filter.
        Message message = getMessageById(key);
        if (message == null) return;
        realm.beginTransaction();
        message.setMessageState(status);
        realm.commitTransaction();
    }

    public void updateMessagesState(String chatId, int value) {
        RealmResults<Message> messageList = getMessagesByChat(chatId);
        // Every message gets a transaction of its own, so a large chat opens one per message;
        // setMessagesStatus makes its change in a single one.
        for (Message message : messageList) {
            realm.beginTransaction();
            message.setStatus(value);
            realm.commitTransaction();
        }
    }

    public void updateMessageField(String chatId, String value) {
        RealmResults<Message> messageList = getMessagesByChat(chatId);
        // Broadcast copies are updated as in setMessageContent, but through setFieldValue, all
        // within the one executeTransaction call.
        realm.executeTransaction(realm -> applyToMessagesAndReplies(messageList, value, realm));
    }

    /**
     * The Realm argument is not used; nested lookups go through the realm field via
     * getMessagesByChat.
     */
    private void applyToMessagesAndReplies(RealmResults<Message> messageList, String value, Realm realm) {
        for (Message message : messageList) {
            if (message.isBroadcastMessage()) {
                String originalBroadCastKey = message.getMessageKey();
                if (originalBroadCastKey != null) {
                    RealmResults<Message> originalBroadCastMessage = getMessagesByChat(originalBroadCastKey);
                    for (Message broadCastMessage : originalBroadCastMessage) {
                        broadCastMessage.setFieldValue(value);
                    }
                }
            }
            message.setFieldValue(value);
        }
    }

    public void setMessagesStatus(String chatId, int value) {
        RealmResults<Message> messageList = getMessagesByChat(chatId);
        realm.beginTransaction();

        for (Message message : messageList) {
            // A value of 2 also sets messageState to 1; every other value changes status only.
            if (value == 2) {
                message.setMessageState(1);
            }
            message.setStatus(value);
        }
        realm.commitTransaction();
    }


    public void updateMessagesStatusAndPath(String chatId, int value, String localPath) {
        RealmResults<Message> messages = getMessagesByChat(chatId);
        realm.beginTransaction();
        // Every matching message gets the same localPath, and a value of 2 again forces
        // messageState to 1.
        for (Message message : messages) {
            if (value == 2) {
                message.setMessageState(1);

            }
            message.setStatus(value);

            message.setLocalPath(localPath);
        }
        realm.commitTransaction();
    }

    private void updateLastMessageAfterRemoval(String chatId, Message message, Chat chat) {
        if (chat == null) return;
        Message lastMessage = chat.getLastMessage();
        if (lastMessage == null) return;
        if (lastMessage.getMessageKey().equals(message.getMessageKey())) {
            // the removed message was the last one, fall back to the previous message
            RealmResults<Message> messageRealmResults = realm.where(Message.class)
                    .equalTo(FieldNames.CHAT_ID, chatId)
                    .findAll().sort(FieldNames.TIMESTAMP);
            // The removed message is still stored, so size counts it; index - 2 picks the entry
            // before the last, e.g. 5 results pick position 3. This query sorts by
            // FieldNames.TIMESTAMP, like getMessagesSorted.
            int index = messageRealmResults.size();
            // Results are never empty here because the removed message still counts; with a single
            // result only the chat's timestamp is reset to that message's timestamp, and the
            // last-message link is left as it was.
            if (index > 1) {
                Message messageToSet = messageRealmResults.get((index - 1) - 1);

                updateChatLastMessage(messageToSet);
            } else {
                //if there is no previous message then keep the timestamp of the remaining one
                updateChatTimestamp(chat, messageRealmResults.last().getTimestamp());

            }
        }
    }

    private void updateChatTimestamp(Chat chat, String timestamp) {
        realm.beginTransaction();
        chat.setLastMessageTimestamp(timestamp);
        realm.commitTransaction();
    }

    public void updateChatLastMessage(Message message) {
        // Same steps as updateChatWithMessage, with the chat taken from the message's own chatId.
        Chat chat = getChatById(message.getChatId());
        if (chat == null) return;
        realm.beginTransaction();
        Message messageInChat = getMessageInChat(message.getMessageKey(), message.getChatId());
        chat.setLastMessage(messageInChat);
        chat.setLastMessageTimestamp(message.getTimestamp());
        realm.copyToRealmOrUpdate(chat);
        realm.commitTransaction();
    }

    public RealmResults<Message> getMessagesSorted(String key) {
        // deleteUserAndChat and deleteChat use it to reach a chat's messages through
        // FieldNames.CHAT_ID.
        return realm.where(Message.class).equalTo(FieldNames.CHAT_ID, key).findAll()
                .sort(FieldNames.TIMESTAMP);
    }

    public boolean hasMessage(String messageId) {
        // True when at least one message has FieldNames.ID equal to messageId.
        return !realm.where(Message.class)
                .equalTo(FieldNames.ID, messageId)
                .findAll().isEmpty();
    }

    public boolean hasChat(String sender) {
        return !realm.where(Chat.class).equalTo(FieldNames.CHAT_ID, sender).findAll().isEmpty();
    }

    public Message getMessageInChat(String messageKey, String chatId) {
        // A null chatId falls back to a lookup by key alone; otherwise key and chat must both
        // match, so the same key stored under another chat is not found.
        if (chatId == null) return getMessageById(messageKey);
        return realm.where(Message.class)
                .equalTo(FieldNames.ID, messageKey)
                .equalTo(FieldNames.CHAT_ID, chatId)
                .findFirst();
    }

    public Message getMessageById(String messageKey) {
        return realm.where(Message.class)
                .equalTo(FieldNames.ID, messageKey)
                .findFirst();
    }

    public RealmResults<Message> getUnreadMessages(String uid) {
        return realm.where(Message.class)
                .equalTo(FieldNames.CHAT_ID, uid)
                .notEqualTo(FieldNames.SENDER_ID, CurrentUser.getCurrentUid())
                .notEqualTo(FieldNames.STATUS, 3)
                .findAll();
    }

    public RealmResults<Message> getMessagesByStatus(String uid, String key) {
        // The two branches, separated by or(), share the chat and sender conditions and differ only
        // in the STATUS value, 1 in the first and 2 in the second.
        return realm.where(Message.class)
                .equalTo(FieldNames.CHAT_ID, uid)
                .equalTo(FieldNames.SENDER_ID, key)
                .equalTo(FieldNames.STATUS, 1)
                .or()
                .equalTo(FieldNames.CHAT_ID, uid)
                .equalTo(FieldNames.SENDER_ID, key)
                .equalTo(FieldNames.STATUS, 2)
                .findAll();
    }

    public RealmResults<Message> getMessagesByChat(String key) {
        // The key is compared with FieldNames.ID, not FieldNames.CHAT_ID, so the results are the
        // messages whose ID equals key; deleteMessagesForChat, setMessageContent and the status
        // updaters all depend on that.
        return realm.where(Message.class).equalTo(FieldNames.ID, key).findAll();
    }

    public RealmResults<Message> getPendingMessages() {
        return realm.where(Message.class).notEqualTo(FieldNames.TYPE, 9999)
                .equalTo(FieldNames.STATUS, 0).notEqualTo(FieldNames.STATE, 4).findAll();
    }

    public RealmResults<Message> getMediaMessages(String id) {
        return realm.where(Message.class).equalTo(FieldNames.CHAT_ID, id).notEqualTo(FieldNames.STATUS, 3).findAll();
    }

    public RealmResults<Message> getDocumentMessages(String chatId) {
        return realm.where(Message.class)
                .equalTo(FieldNames.CHAT_ID, chatId)
                .equalTo(FieldNames.TYPE, 11)
                .equalTo(FieldNames.FLAG, false)
                .findAll();
    }

    public RealmResults<Message> getStarredMessages() {
        return realm.where(Message.class).equalTo(FieldNames.STATE, 1).findAll();
    }

    public List<Message> getMessagesForChat(String chatId) {
        // Four branches separated by or(), all for the same chat: types 2 and 5 have no STATE
        // condition, while types 4 and 6 also need STATE 2.
        return realm.where(Message.class)
                .equalTo(FieldNames.CHAT_ID, chatId).equalTo(FieldNames.TYPE, 2).or()
                .equalTo(FieldNames.CHAT_ID, chatId).equalTo(FieldNames.TYPE, 4).equalTo(FieldNames.STATE, 2).or()
                .equalTo(FieldNames.CHAT_ID, chatId).equalTo(FieldNames.TYPE, 5).or()
                .equalTo(FieldNames.CHAT_ID, chatId).equalTo(FieldNames.TYPE, 6).equalTo(FieldNames.STATE, 2)
                .findAll().sort(FieldNames.TIMESTAMP);
    }

    public RealmResults<Message> searchMessagesInChat(String chatId, String query) {
        // The content match ignores case and is limited to messages of the chat with TYPE 1 or
        // TYPE 3.
        return realm.where(Message.class)
                .equalTo(FieldNames.CHAT_ID, chatId).contains(FieldNames.CONTENT, query, Case.INSENSITIVE).equalTo(FieldNames.TYPE, 1).or()
                .equalTo(FieldNames.CHAT_ID, chatId).contains(FieldNames.CONTENT, query, Case.INSENSITIVE).equalTo(FieldNames.TYPE, 3)
                .findAll();
    }

    public Message copyMessage(Message message) {
        return realm.copyFromRealm(message);
    }

    public void setMessageFlag(String chatId, boolean isFlagged) {
        // isFlagged is written to the chat's muted flag; the messages themselves are not touched.
        Chat chat = getChatById(chatId);
        if (chat != null) {
            realm.beginTransaction();
            chat.setMuted(isFlagged);
            realm.commitTransaction();
        }
    }

    public void setPinned(String chatId, boolean pinned) {
        Chat chat = getChatById(chatId);
        if (chat == null) return;
        realm.executeTransaction(r -> chat.setPinned(pinned));
    }

    /** The other side has listened to this voice message. */
    public void setVoiceMessageSeen(String messageKey, String chatId) {
        Message message = getMessageInChat(messageKey, chatId);
        if (message == null) return;
        realm.executeTransaction(r -> message.setVoiceMessageSeen(true));
    }

    public void refreshChat(Chat chat) {
        Chat chat1 = realm.copyFromRealm(chat);
        realm.beginTransaction();

        // The last message is fetched again by key and chat id so the saved chat links to the
        // stored message; the unread list is then emptied, while unReadCount keeps its value.
        if (chat1.getLastMessage() != null) {
            Message lastMsgInChat =
                    getMessageInChat(chat1.getLastMessage().getMessageKey(),
                            chat1.getChatId());
            chat1.setLastMessage(lastMsgInChat);
        }
        chat1.getMessages().clear();
        realm.copyToRealmOrUpdate(chat1);
        realm.commitTransaction();
    }

    public void refreshRealm() {
        realm.refresh();
    }

    public void markGroupMessagesRead(String chatId) {
        Chat chat = getChatById(chatId);
        // Nothing happens unless a Chat with this id exists, although the updates apply to its
        // messages, not to the Chat.
        if (chat == null) return;
        RealmResults<Message> unreadMessages = realm.where(Message.class).equalTo(FieldNames.CHAT_ID, chatId)
                .notEqualTo(FieldNames.SENDER_ID, CurrentUser.getCurrentUid())
                .notEqualTo(FieldNames.TYPE, 9999)
                .notEqualTo(FieldNames.STATUS, 3)
                .findAll();

        // Each message gets messageState 3 in a transaction of its own.
        for (Message message : unreadMessages) {
            realm.beginTransaction();
            message.setMessageState(3);
            realm.commitTransaction();
        }
    }

    public void markMessageFlagged(String messageKey) {
        Message message = getMessageById(messageKey);
        if (message == null) return;
        // An already flagged message returns before beginTransaction, so no write is opened for
        // it.
        if (message.isFlagged()) return;
        realm.beginTransaction();
        message.setFlagged(true);
        realm.commitTransaction();
    }

    public void markMessageFlaggedInChat(String messageKey, String chatId) {
        Message message = getMessageInChat(messageKey, chatId);
        if (message == null) return;
        // Same as markMessageFlagged, but the message must belong to chatId unless chatId is null,
        // following getMessageInChat.
        if (message.isFlagged()) return;
        realm.beginTransaction();
        message.setFlagged(true);
        realm.commitTransaction();
    }

    // ******* Chat *******//
    public void insertPlaceholder(String id) {
        // Stores a Token keyed by id; deleteMessagesForChat saves one when the message is not
        // stored yet, and removes it again once the message is processed.
        Token token = new Token(id);
        saveRealmObject(token);
    }

    public void createChatForUser(User user) {

        String chatId = user.getUid();
        boolean hasChat = hasChat(chatId);
        // An existing chat is left as it is, so a repeat call neither relinks the user nor
        // allocates another notification id.
        if (!hasChat) {
            Chat chat = new Chat();
            chat.setChatId(chatId);
            chat.setUser(user);
            chat.setLastMessageTimestamp(String.valueOf(new Date().getTime()));
            chat.setNotificationId(nextNotificationId());
            saveRealmObject(chat);
        }
    }

    public Chat getChatById(String chatId) {
        return realm.where(Chat.class).equalTo(FieldNames.CHAT_ID, chatId).findFirst();
    }

    public RealmResults<FireCall> getCallsSorted() {
        return realm.where(FireCall.class).findAll().sort(FieldNames.TIMESTAMP, Sort.DESCENDING);
    }

    public RealmResults<Chat> getChatsSorted() {
        return realm.where(Chat.class).findAll().sort(FieldNames.CHAT_TIMESTAMP, Sort.DESCENDING);
    }

    public void deleteVoiceMessage(String messageName, boolean isVoice) {
        // Preference2 records are matched on id together with isVoiceMessage, so the same name
        // under the other flag value is a separate record.
        Preference2 jobRecordSqlite = realm.where(Preference2.class)
                .equalTo("id", messageName)
                .equalTo("isVoiceMessage", isVoice)
                .findFirst();
        if (jobRecordSqlite != null) {
            realm.beginTransaction();
            jobRecordSqlite.deleteFromRealm();
            realm.commitTransaction();
        }
    }

    public int getVoiceMessageNumber(String messageName, boolean isVoice) {
        Preference2 jobRecordSqlite = realm.where(Preference2.class)
                .equalTo("id", messageName)
                .equalTo("isVoiceMessage", isVoice)
                .findFirst();
        // Returns getType of the match, or -1 when none exists.
        return jobRecordSqlite != null ? jobRecordSqlite.getType() : -1;
    }

    public String getVoiceMessagePath(int jobId, boolean isVoice) {
        Preference2 jobRecordSqlite = realm.where(Preference2.class)
                .equalTo("jobId", jobId)
                .equalTo("isVoiceMessage", isVoice)
                .findFirst();
        // The lookup here is by jobId instead; the record's name comes back, or the empty string
        // when nothing matches.
        return jobRecordSqlite != null ? jobRecordSqlite.getName() : "";
    }

    public void deleteChat(String chatId) {
        // The chat query and the message removal both run after beginTransaction, in a single
        // transaction.
        realm.beginTransaction();
        RealmResults<Chat> toDelete = realm.where(Chat.class).equalTo(FieldNames.CHAT_ID, chatId).findAll();
        toDelete.deleteFirstFromRealm();
        getMessagesSorted(chatId).deleteAllFromRealm();
        realm.commitTransaction();
    }

    // ******* Calls *********//

    public void deleteCall(FireCall call) {
        // A null call is ignored.
        if (call == null) return;
        realm.beginTransaction();
        call.deleteFromRealm();
        realm.commitTransaction();
    }

    public void setCallUser(String uid, String callId) {
        User user = getUserByUid(uid);
        FireCall fireCall = getCallById(callId);
        // Both lookups happen first; a missing user or call leaves the call unchanged.
        if (user == null) return;
        if (fireCall == null) return;
        realm.beginTransaction();
        fireCall.setUser(user);
        realm.commitTransaction();
    }

    public void setCallState(String callId) {
        FireCall call = getCallById(callId);
        if (call == null) return;
        realm.beginTransaction();
        // The type becomes 2 whatever it was before.
        call.setType(2);
        realm.commitTransaction();
    }

    public void setCallDuration(String callId, int duration) {
        FireCall call = getCallById(callId);
        if (call == null) return;
        realm.beginTransaction();
        call.setDuration(duration);
        realm.commitTransaction();
    }

    public FireCall getCallById(String callId) {
        return realm.where(FireCall.class).equalTo("callId", callId).findFirst();
    }

    //**** Group Messages & Groups ****//

    public void deletePendingByUid(String id) {
        RealmResults<Message2> results = realm.where(Message2.class).equalTo(FieldNames.ID, id).findAll();
        // The lambda's Realm is passed to deleteAllResults, which does not use it; the results
        // were built from the realm field.
        realm.executeTransaction(realm -> deleteAllResults(results, realm));
    }

    private static void deleteAllResults(RealmResults<Message2> results, Realm realm) {
        results.deleteAllFromRealm();
    }

    public Message2 getPendingById(String id) {
        return realm.where(Message2.class).equalTo(FieldNames.ID, id).findFirst();
    }

    public void setGroupMemberAdmin(String gid, String uid, boolean isAdmin) {
        // Groups are stored as User rows whose getGroup holds the Group2 details, so gid is looked
        // up as a uid; a plain user without group details is ignored.
        User user = getUserByUid(gid);
        if (user == null) return;
        if (user.getGroup() == null) return;
        realm.beginTransaction();


        Group2 group = user.getGroup();
        RealmList<String> admins = group.getAdminUids();

        // Removal runs even when uid is absent, while adding checks contains first, so this method
        // never lists the same admin twice.
        if (!isAdmin) {
            admins.remove(uid);
        } else if (!admins.contains(uid)) {
            admins.add(uid);
        }
        realm.commitTransaction();

    }

    public void setGroupAdminOnly(String gid, boolean isAdminOnly) {

        User user = getUserByUid(gid);
        if (user == null) return;

        // Returns before opening a transaction when the flag already has the wanted value.
        if (user.getGroup().isOnlyAdminsCanPost() == isAdminOnly) return;
        realm.beginTransaction();

        Group2 group = user.getGroup();
        group.setOnlyAdminsCanPost(isAdminOnly);
        realm.commitTransaction();
    }

    public void leaveGroup(String groupId) {
        User group = ChatRepository.getInstance().getUserByUid(groupId);
        if (group == null) return;


        if (group.getGroup() == null) return;

        //make the group inactive
        Group2 group2 = group.getGroup();
        // Leaving marks the group inactive and clears the whole admin list, not just the current
        // user's entry.
        realm.beginTransaction();
        group2.setActive(false);
        group2.getAdminUids().clear();

        //delete the current user from the members list
        RealmList<User> userList = group2.getUsers();
        User currentUser = AppPrefs.getCurrentUser();
        // The user from AppPrefs.getCurrentUser is removed from the members only if contains finds
        // it in the list.
        if (userList.contains(currentUser)) {
            userList.remove(currentUser);
        }
        realm.commitTransaction();
    }

    public void removeGroupMember(String gid, String uid) {

        User user = getUserByUid(gid);
        if (user == null) return;

        User toBeRemoved = getUserByUid(uid);
        if (toBeRemoved == null) return;


        if (user.getGroup() == null) return;
        realm.beginTransaction();

        Group2 group = user.getGroup();
        RealmList<User> userList = group.getUsers();
        RealmList<String> groupUids = group.getAdminUids();
        // Removing only unlinks the User from the member list, and its record stays; the uid also
        // leaves the admin list when present.
        userList.remove(toBeRemoved);
        if (groupUids.contains(uid)) {
            groupUids.remove(uid);
        }

        realm.commitTransaction();
    }

    public void setGroupDescription(String gid, String description) {
        // Looks up Group2 directly by groupId instead of through the group's User row.
        Group2 group = realm.where(Group2.class).equalTo("groupId", gid).findFirst();
        if (group == null) return;
        realm.beginTransaction();
        group.setDescription(description);

        realm.commitTransaction();
    }

    public void addUserToGroup(String gid, User user) {

        User group = ChatRepository.getInstance().getUserByUid(gid);
        if (group == null) return;


        if (group.getGroup() == null) return;
        if (group.getGroup().getUsers() == null) return;
        RealmList<User> userList = group.getGroup().getUsers();

        // An existing member returns before any write; addAllGroupUsers adds its users without
        // this check.
        if (userList.contains(user)) return;
        realm.beginTransaction();

        userList.add(user);

        realm.commitTransaction();
    }

    public void addAllGroupUsers(String gid, ArrayList<User> usersToAdd) {

        User group = ChatRepository.getInstance().getUserByUid(gid);
        if (group == null) return;


        if (group.getGroup() == null) return;
        if (group.getGroup().getUsers() == null) return;
        RealmList<User> userList = group.getGroup().getUsers();

        realm.beginTransaction();

        // Every user in usersToAdd is appended in order, including ones already in the list.
        userList.addAll(usersToAdd);

        realm.commitTransaction();
    }


    public RealmResults<RealmGroupEvent> getGroupRecords() {
        return realm.where(RealmGroupEvent.class).findAll();
    }

    public void deleteGroupInfo(String groupId) {
        RealmResults<RealmGroupEvent> groupRecords = realm.where(RealmGroupEvent.class)
                .equalTo("groupId", groupId).findAll();
        // A transaction is opened only when records for groupId exist.
        if (!groupRecords.isEmpty()) {
            realm.beginTransaction();
            groupRecords.deleteAllFromRealm();
            realm.commitTransaction();
        }
    }

    public RealmGroupEvent getGroupById(String groupId) {
        return realm.where(RealmGroupEvent.class)
                .equalTo("groupId", groupId).findFirst();
    }

    public void updateGroupName(String gid, String name) {

        User group = getUserByUid(gid);
        // Needs both the User row for gid and its group details; otherwise the name is not
        // touched.
        if (group == null) return;
        if (group.getGroup() == null) return;
        realm.beginTransaction();
        if (!group.getUserName().equals(name)) {
            group.setUserName(name);
        }

        realm.commitTransaction();
    }

    public List<String> syncGroupFromSnapshot(String gid, DataSnapshot groupSnapshot, DataSnapshot usersSnapshot) {
        List<String> unresolvedUids = new ArrayList<>();

        User group = getUserByUid(gid);
        // An unknown gid gives null, while a fully resolved sync gives an empty list, so callers
        // have to tell the two apart.
        if (group == null) return null;

        Group2 group2 = group.getGroup();

        // The group settings are read from its onlyAdminsCanPost, isPublicGroup, name and thumbImg
        // children before the transaction; only a null isPublicGroup is replaced, by false.
        Boolean isAdminBasedSnap = groupSnapshot.child("onlyAdminsCanPost").getValue(Boolean.class);
        Boolean isPublicGroupSnap = groupSnapshot.child("isPublicGroup").getValue(Boolean.class);
        Log.e("GroupManager", "isPublicGroup: " + isPublicGroupSnap);
        String nameSnap = groupSnapshot.child("name").getValue(String.class);
        String thumbImgSnap = groupSnapshot.child("thumbImg").getValue(String.class);
        Boolean isPublicGroup = isPublicGroupSnap != null ? isPublicGroupSnap : false;


        RealmList<User> userList = group2.getUsers();
        RealmList<String> groupUids = group2.getAdminUids();
        List<String> uids = new ArrayList<>();
        // localUids keeps the member uids as they were before this sync, so the comparison below
        // works against the old membership.
        List<String> localUids = new ArrayList<>();
        for (User user : group2.getUsers()) {
            localUids.add(user.getUid());
        }

        realm.beginTransaction();

        if (group2.isOnlyAdminsCanPost() != isAdminBasedSnap) {
            group2.setOnlyAdminsCanPost(isAdminBasedSnap);
        }

        if (group2.isPublicGroup() != isPublicGroup) {
            group2.setPublicGroup(isPublicGroup);

        }


        if (!group.getUserName().equals(nameSnap)) {
            group.setUserName(nameSnap);
        }

        if (!group.getThumbImg().equals(thumbImgSnap)) {
            group.setThumbImg(thumbImgSnap);
        }

        // Each child of usersSnapshot adds its key to uids, and its Boolean value adds that key to
        // the admin list when true and not yet present, or removes it when false.
        for (DataSnapshot snapshot : usersSnapshot.getChildren()) {
            String key = snapshot.getKey();
            Boolean isAdmin = snapshot.getValue(Boolean.class);
            uids.add(key);
            if (isAdmin) {
                if (!groupUids.contains(key)) {
                    groupUids.add(key);
                }
            } else {
                if (groupUids.contains(key)) {
                    groupUids.remove(key);
                }
            }
        }

        List<String> intersection = UserLookup.mergeUids(localUids, uids);
        // For each uid from UserLookup.mergeUids, being in the snapshot's uids selects the add
        // branch and being absent selects the remove branch.
        for (String uid : intersection) {

            if (uids.contains(uid)) {
                //add
                User user = getUserByUid(uid);
                if (user != null) {
                    userList.add(user);

                    //if admin
                    Boolean isAdminForIt = usersSnapshot.child(uid).getValue(Boolean.class);
                    if (isAdminForIt && !groupUids.contains(uid)) {
                        groupUids.add(uid);
                    }
                } else {
                    // Uids with no local User row are not added to the members; they are collected
                    // into the returned list instead.
                    unresolvedUids.add(uid);
                }
                // The current user appearing in the snapshot reactivates the group and hands
                // GroupAdminEvent(gid, true) to EventBus.getDefault().post; being removed below does the opposite,
                // with false.
                if (uid.equals(CurrentUser.getCurrentUid())) {
                    //the current user is a member again
                    group2.setActive(true);

                    EventBus.getDefault().post(new GroupAdminEvent(gid, true));


                }

            } else {
                //remove
                User user = UserLookup.findByUid(uid, userList);
                // Only users found in the local member list are removed; other uids need no
                // change.
                if (user != null) {
                    userList.remove(user);
                    //the current user was removed
                    if (uid.equals(CurrentUser.getCurrentUid())) {

                        group2.setActive(false);
                        EventBus.getDefault().post(new GroupAdminEvent(gid, false));
                    }
                }

            }


        }


        realm.commitTransaction();
        return unresolvedUids;
    }

    // ******* reminder ********//

    public void saveLogRecord(String message, String sender, boolean read) {
        // Each call stores a new Reminder built from message, sender and read.
        Reminder reminder = new Reminder(message, sender, read);
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(reminder);
        realm.commitTransaction();
    }

    public RealmResults<Reminder> getLogs() {
        return realm.where(Reminder.class).findAll();
    }

    public void deleteLogsByUid(String uid) {

        RealmResults<Reminder> logs = realm.where(Reminder.class)
                .equalTo(FieldNames.ID, uid)
                .findAll();
        realm.executeTransaction(r -> logs.deleteAllFromRealm());
    }

    // ********* tags ******///

    public RealmResults<Tag> getInvites() {
        return realm.where(Tag.class).findAll();
    }

    public void deleteInvitesByUid(String uid) {
        RealmResults<Tag> invites = realm.where(Tag.class)
                .equalTo(FieldNames.ID, uid)
                .findAll();
        realm.executeTransaction(r -> invites.deleteAllFromRealm());
    }

    // ******** jobs *******//

    public void saveJobRecord(Preference2 jobRecordSqlite) {
        realm.beginTransaction();
        // Job records take the same copyToRealm path that saveRealmObject uses for messages.
        realm.copyToRealm(jobRecordSqlite);
        realm.commitTransaction();
    }

    public int getLastJobId() {
        Number currentIdNum = realm.where(Preference2.class).max("jobId");
        int nextId;
        // Returns one more than the Number that max yields for jobId, or 1 when it yields null; e.g.
        // 9 gives 10, and a value of Integer.MAX_VALUE would wrap to a negative id.
        if (currentIdNum == null) {
            nextId = 1;
        } else {
            nextId = currentIdNum.intValue() + 1;
        }
        return nextId;
    }

    //    *******Helpers******//
    public int nextNotificationId() {
        Number currentIdNum = realm.where(Chat.class).max("notificationId");
        int nextId;
        // Same rule applied to the notificationId of stored chats: null gives 1, otherwise the
        // value plus one, e.g. 7 gives 8.
        if (currentIdNum == null) {
            nextId = 1;
        } else {
            nextId = currentIdNum.intValue() + 1;
        }
        return nextId;
    }

    public void commitRealmNow() {
        realm.executeTransaction(realm -> commitRealm(realm));
    }

    public void commitRealmOnThread() {
        realm.executeTransaction((realm) -> {
            commitRealmChanges(realm);
        });
    }

    private void commitRealmChanges(Realm realm) {
        // Calls deleteAll on the realm field and ignores the lambda's argument, whereas commitRealm calls
        // deleteAll on the argument it receives.
        this.realm.deleteAll();
    }

    private static void commitRealm(Realm realm1) {
        realm1.deleteAll();
    }

    public RealmResults<User> searchUsers(String query, boolean isSearchGroups) {

        RealmQuery<User> userRealmQuery = null;

        // With isSearchGroups, four branches separated by or() accept a userName or phone match from
        // an active group or a non-group user; without it, only stored contacts that are not
        // groups qualify. Both paths end by passing the user's own number from
        // AppPrefs.getPhoneNumber to not().in.
        if (isSearchGroups) {
            userRealmQuery = realm.where(User.class)
                    .beginGroup()
                    .contains("userName", query, Case.INSENSITIVE)
                    .equalTo("group.isActive", true)
                    .equalTo("isGroupBool", true)
                    .or()
                    .contains("userName", query, Case.INSENSITIVE)
                    .equalTo("isGroupBool", false)
                    .or()
                    .contains("phone", query)
                    .equalTo("isGroupBool", true)
                    .equalTo("group.isActive", true)
                    .or()
                    .contains("phone", query)
                    .equalTo("isGroupBool", false)
                    .endGroup()
                    .not().in("phone", new String[]{AppPrefs.getPhoneNumber()});

        } else {
            userRealmQuery = realm.where(User.class)
                    .beginGroup()
                    .equalTo("isStoredInContacts", true)
                    .equalTo("isGroupBool", false)
                    .contains("userName", query, Case.INSENSITIVE)
                    .or()
                    .equalTo("isStoredInContacts", true)
                    .equalTo("isGroupBool", false)
                    .contains("phone", query)
                    .endGroup()
                    .not().in("phone", new String[]{AppPrefs.getPhoneNumber()});
        }


        return userRealmQuery.findAll();


    }

    public RealmResults<User> getActiveGroupsQuery() {

        // Two branches separated by or(), one for groups whose group.isActive is true and one for
        // non-group users with isDeleted false; the results then get userName with
        // Sort.DESCENDING.
        RealmQuery<User> userRealmQuery = realm.where(User.class)
                .equalTo("isGroupBool", true)
                .equalTo("group.isActive", true)
                .or()
                .equalTo("isGroupBool", false)
                .equalTo("isDeleted", false)
                .not()
                .in("phone", new String[]{AppPrefs.getPhoneNumber()});
        return userRealmQuery.findAll().sort("userName", Sort.DESCENDING);
    }


    public RealmResults<User> getContactsQuery() {
        RealmQuery<User> userRealmQuery =
                realm.where(User.class)
                        .not().in("phone", new String[]{AppPrefs.getPhoneNumber()})
                        //isGroupBool is false
                        .equalTo("isGroupBool", false)
                        //and it is stored in contacts
                        .equalTo("isStoredInContacts", true)
                        //and it is not deleted
                        .equalTo("isDeleted", false);

        return userRealmQuery.findAll().sort("userName");
    }


    public RealmResults<FireCall> searchCallsByName(String name) {
        return realm.where(FireCall.class).contains("user.userName", name, Case.INSENSITIVE).findAll().sort(FieldNames.TIMESTAMP, Sort.DESCENDING);
    }


    public RealmResults<Chat> searchChatsByName(String query) {
        return realm.where(Chat.class).contains("user.userName", query, Case.INSENSITIVE).findAll();
    }

    public List getLastSixReversed(RealmList<Message> messages) {

        List<Message> list = messages.sort(FieldNames.TIMESTAMP, Sort.DESCENDING);
        List<Message> lastSix = messages;
        // With six or fewer messages the given list is returned as it is, in its own order; with
        // more, the first six entries of list are copied into a new list and reversed, e.g.
        // entries 0 to 5 come back as 5 down to 0.
        if (messages.size() > 6) {
            lastSix = new ArrayList<>(list.subList(0, 6));
            Collections.reverse(lastSix);
        }

        return lastSix;

    }

    public List getRecentMessages() {

        RealmResults<Message> results = realm.where(Message.class)
                .notEqualTo(FieldNames.SENDER_ID, CurrentUser.getCurrentUid())
                .notEqualTo(FieldNames.TYPE, 9999)
                .notEqualTo(FieldNames.TYPE, 31)
                .notEqualTo(FieldNames.STATUS, 3)
                .equalTo("isSeen", false)
                .findAll().sort(FieldNames.TIMESTAMP, Sort.DESCENDING);

        // The copy below takes the first min(size, 7) results, so fewer than seven are all kept
        // and no results give an empty list; the reverse then flips the Sort.DESCENDING timestamp
        // order.
        List<Message> weMarkedAsUnread = new ArrayList<>();


        // get last seven (7)
        weMarkedAsUnread.addAll(results.subList(0, results.size() < 7 ? results.size() : 7));

        Collections.reverse(weMarkedAsUnread);

        return weMarkedAsUnread;
    }

}
