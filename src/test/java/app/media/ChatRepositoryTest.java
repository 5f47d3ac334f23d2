/*
 * Exercises the ChatRepository singleton against the Realm and Firebase environment set up by
 * TestAccounts.start, with one behaviour area per test. Most tests seed rows through
 * saveIncomingMessage, which also creates the chat and its user, or through saveRealmObject. They
 * then call one repository method and read the result back through the repository's own getters.
 * Several assertions keep a Realm object fetched before an update (chat, m, stored) and check it
 * afterwards, so they rely on managed objects showing later writes. The group test writes server
 * data, waits with TestAccounts.idle, and reads snapshots through read before passing them to
 * syncGroupFromSnapshot.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.devlomi.fireapp.model.realms.Chat;
import com.devlomi.fireapp.model.realms.FireCall;
import com.devlomi.fireapp.model.realms.Group2;
import com.devlomi.fireapp.model.realms.Message;
import com.devlomi.fireapp.model.realms.Preference2;
import com.devlomi.fireapp.model.realms.Status;
import com.devlomi.fireapp.model.realms.User;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.firebase.sync.TestAccounts;
import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class ChatRepositoryTest {
    private Context context;
    private ChatRepository repo;

    /**
     * Runs before each test: it starts the test environment as account "me" with the given phone
     * and keeps the returned context for cache files and saveIncomingMessage. Every test uses the
     * one instance that getInstance returns.
     */
    @Before
    public void setUp() {
        context = TestAccounts.start("me", "+15550100");
        repo = ChatRepository.getInstance();
    }

    /**
     * Builds a message received in a one-to-one chat, so the remote jid and the sender are both
     * the chat id. The timestamp is stored as a decimal string, so 1000 becomes "1000", the form
     * getLastMessageTimestamp is compared against.
     */
    private Message incoming(String id, String chatId, int type, String content, long time) {
        Message m = new Message();
        m.setId(id);
        m.setRemoteJid(chatId);
        m.setSender(chatId);
        m.setType(type);
        m.setContent(content);
        m.setTimestamp(String.valueOf(time));
        return m;
    }

    /**
     * Builds a user marked as stored in contacts, with an empty thumbnail; phone may be null, as
     * it is for the group user in usersAndGroups.
     */
    private User user(String uid, String name, String phone) {
        User u = new User();
        u.setUid(uid);
        u.setUserName(name);
        u.setPhone(phone);
        u.setStoredInContacts(true);
        u.setThumbImg("");
        return u;
    }

    /**
     * Writes a three-byte file into the cache directory, so deletion tests can use exists() to
     * check that the repository removed the file behind a message, photo or status.
     */
    private File file(String name) throws IOException {
        File f = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{1, 2, 3});
        }
        return f;
    }

    /**
     * Turns the asynchronous single-value read into a synchronous one. The listener puts the
     * snapshot into a one-slot array, TestAccounts.idle lets the callback run, and the slot is
     * returned; if the read is cancelled or never fires, the result is null.
     */
    private DataSnapshot read(DatabaseReference ref) {
        DataSnapshot[] result = new DataSnapshot[1];
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                result[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        TestAccounts.idle();
        return result[0];
    }

    /**
     * Sends three messages across two chats. u1's later message m2 becomes its last message and
     * timestamp. Notification ids follow the order the chats were created (u1 gets 1, u2 gets 2).
     * The unknown sender is saved as a user whose name is the phone number that was passed in.
     */
    @Test
    public void incomingMessageCreatesChatAndUser() {
        repo.saveIncomingMessage(context, incoming("m1", "u1", 3, "hi", 1000), "+15550111");
        repo.saveIncomingMessage(context, incoming("m2", "u1", 3, "again", 2000), "+15550111");
        repo.saveIncomingMessage(context, incoming("m3", "u2", 3, "yo", 3000), "+15550122");

        Chat chat = repo.getChatById("u1");
        assertEquals("m2", chat.getLastMessage().getMessageKey());
        assertEquals("2000", chat.getLastMessageTimestamp());
        assertEquals(1, chat.getNotificationId());
        assertEquals(2, repo.getChatById("u2").getNotificationId());
        User user = repo.getUserByUid("u1");
        assertEquals("+15550111", user.getPhone());
        assertEquals("+15550111", user.getUserName());
        assertEquals(2, repo.getMessagesSorted("u1").size());
    }

    /**
     * Marks m1 and m2 unread in u1 and m3 in u2, so the sum is 3 and u1's first unread is the
     * earlier m1. Flagging u2 takes its one unread out of the sum (3 becomes 2), and u2 is counted
     * as one unread muted chat.
     */
    @Test
    public void unreadCountsAndMarkingRead() {
        repo.saveIncomingMessage(context, incoming("m1", "u1", 3, "a", 1000), "+15550111");
        repo.saveIncomingMessage(context, incoming("m2", "u1", 3, "b", 2000), "+15550111");
        repo.saveIncomingMessage(context, incoming("m3", "u2", 3, "c", 3000), "+15550122");
        repo.addUnreadMessage("m1", "u1");
        repo.addUnreadMessage("m2", "u1");
        repo.addUnreadMessage("m3", "u2");

        Chat chat = repo.getChatById("u1");
        assertEquals(2, chat.getUnReadCount());
        assertEquals("m1", chat.getFirstUnreadMessageId());
        assertEquals(3, repo.sumUnreadCount());
        repo.setMessageFlag("u2", true); // mutes the chat: badges skip it
        assertEquals(2, repo.sumUnreadCount());
        assertEquals(1, repo.countUnreadMutedChats());

        // markChatAsRead zeroes u1's count and empties its messages list, both seen through the
        // chat object fetched earlier; hasUnreadMutedChats is then expected to return false.
        repo.markChatAsRead("u1");
        assertEquals(0, chat.getUnReadCount());
        assertTrue(chat.getMessages().isEmpty());
        assertFalse(repo.hasUnreadMutedChats());

        // markGroupMessagesRead on u2 raises m3's message stat to 3.
        repo.markGroupMessagesRead("u2");
        assertEquals(3, repo.getMessageById("m3").getMessageStat());
    }

    /**
     * Covers local deletion, which removes the row and any file at its local path and moves the
     * chat's last message back to the newest remaining one. Also covers delete-for-everyone
     * through deleteMessagesForChat.
     */
    @Test
    public void deletingMessagesAndChats() throws IOException {
        repo.saveIncomingMessage(context, incoming("m1", "u1", 3, "a", 1000), "+15550111");
        Message photo = incoming("m2", "u1", 4, null, 2000);
        File photoFile = file("p.jpg");
        photo.setLocalPath(photoFile.getPath());
        repo.saveIncomingMessage(context, photo, "+15550111");

        // Passing true removes both the row and the file at its local path, and u1's last message
        // falls back to m1.
        repo.deleteMessage("u1", "m2", true);
        assertFalse(photoFile.exists());
        assertNull(repo.getMessageById("m2"));
        assertEquals("m1", repo.getChatById("u1").getLastMessage().getMessageKey());

        // deleted for everyone: the row stays in its deleted form; unknown ids leave a placeholder
        File voice = file("v.m4a");
        Message voiceMessage = incoming("m3", "u1", 10, null, 3000);
        voiceMessage.setLocalPath(voice.getPath());
        repo.saveIncomingMessage(context, voiceMessage, "+15550111");
        // The deleted form depends on the stored type: type 10 becomes 30 and loses its file, and
        // type 3 becomes 31.
        repo.deleteMessagesForChat("m3");
        assertEquals(30, repo.getMessageById("m3").getType());
        assertFalse(voice.exists());
        repo.deleteMessagesForChat("m1");
        assertEquals(31, repo.getMessageById("m1").getType());
        // An id that is not stored yet leaves a deleted entry. When the message arrives later, a
        // second call turns it into its deleted type and clears the entry.
        repo.deleteMessagesForChat("later");
        assertNotNull(repo.getDeletedEntry("later"));
        repo.saveIncomingMessage(context, incoming("later", "u1", 3, "b", 4000), "+15550111");
        repo.deleteMessagesForChat("later");
        assertEquals(31, repo.getMessageById("later").getType());
        assertNull(repo.getDeletedEntry("later"));

        // Messages are saved out of timestamp order (2000, 1000, 3000). After c is deleted, the
        // last message is b, the newest by timestamp, not a, the last one saved.
        repo.saveIncomingMessage(context, incoming("b", "u2", 3, "b", 2000), "+15550122");
        repo.saveIncomingMessage(context, incoming("a", "u2", 3, "a", 1000), "+15550122");
        repo.saveIncomingMessage(context, incoming("c", "u2", 3, "c", 3000), "+15550122");
        repo.deleteMessage("u2", "c", true);
        assertEquals("b", repo.getChatById("u2").getLastMessage().getMessageKey());

        repo.deleteChat("u1");
        assertNull(repo.getChatById("u1"));
        assertTrue(repo.getMessagesSorted("u1").isEmpty());
    }

    /**
     * Each update addresses the message by id, and some also by chat id; the managed m reflects
     * every later write. After setMessagesStatus with 2, messageStat stays at 1, and
     * setMessageStatusInChat later raises it to 3.
     */
    @Test
    public void perMessageUpdates() {
        repo.saveIncomingMessage(context, incoming("m1", "u1", 4, null, 1000), "+15550111");
        repo.setMessagesStatus("m1", 2);
        Message m = repo.getMessageById("m1");
        assertEquals(2, m.getStatus());
        assertEquals(1, m.getMessageStat());
        repo.updateMessagesStatusAndPath("m1", 3, "/x/p.jpg");
        assertEquals("/x/p.jpg", m.getLocalPath());
        repo.setMessageContent("m1", "caption");
        repo.setMessageMediaUrl("m1", "u1", "https://media/p.jpg");
        repo.setMessageStatusInChat("m1", "u1", 3);
        repo.markMessageFlagged("m1");
        repo.setVoiceMessageSeen("m1", "u1");
        repo.setPinned("u1", true);
        assertTrue(m.isVoiceMessageSeen());
        assertTrue(repo.getChatById("u1").isPinned());
        assertEquals("caption", m.getContent());
        assertEquals("https://media/p.jpg", m.getMediaUrl());
        assertEquals(3, m.getMessageStat());
        assertTrue(m.isFlagged());
    }

    /**
     * Saves four users, replaces u2's photo (deleting the old local file) and blocks u2. Then it
     * builds group g1 with members u2, u4 and me, and admin me, and edits its admins, posting
     * rule, description and name.
     */
    @Test
    public void usersAndGroups() throws IOException {
        User u2 = user("u2", "Bob", "+15550102");
        File oldPhoto = file("old.jpg");
        u2.setUserLocalPhoto(oldPhoto.getPath());
        User u3 = user("u3", "Carol", "+15550103");
        User u4 = user("u4", "Dan", "+15550104");
        User me = user("me", "Me", "+15550100");
        for (User u : Arrays.asList(u2, u3, u4, me)) repo.saveRealmObject(u);

        // The fourth argument is the old local photo path; that file is deleted.
        repo.updateUserPhoto("u2", "https://photo/new", "/local/new.jpg", oldPhoto.getPath());
        assertFalse(oldPhoto.exists());
        assertEquals("/local/new.jpg", repo.getUserByUid("u2").getUserLocalPhoto());
        repo.setUserBlocked(repo.getUserByUid("u2"), true);
        assertTrue(repo.getUserByUid("u2").isBlocked());

        User groupUser = user("g1", "Team", null);
        groupUser.setGroupBool(true);
        Group2 group = new Group2();
        group.setGroupId("g1");
        group.setActive(true);
        group.setUsers(TestAccounts.realmList(repo.getUserByUid("u2"), repo.getUserByUid("u4"), repo.getUserByUid("me")));
        group.setAdmins(TestAccounts.realmList("me"));
        groupUser.setGroup(group);
        repo.saveRealmObject(groupUser);

        repo.setGroupMemberAdmin("g1", "u2", true);
        repo.setGroupAdminOnly("g1", true);
        repo.setGroupDescription("g1", "about");
        repo.updateGroupName("g1", "Team 2");
        Group2 stored = repo.getUserByUid("g1").getGroup();
        assertTrue(stored.getAdminUids().contains("u2"));
        assertTrue(stored.isOnlyAdminsCanPost());
        assertEquals("about", stored.getDescription());
        assertEquals("Team 2", repo.getUserByUid("g1").getUserName());

        // the server says: u2 plain member, u3 new admin, u5 unknown here; u4 and me were removed
        DatabaseReference node = FirebaseDatabase.getInstance().getReference("groups/g1");
        Map<String, Object> info = new HashMap<>();
        info.put("name", "Team 3");
        info.put("thumbImg", "thumb");
        info.put("onlyAdminsCanPost", false);
        Map<String, Object> users = new HashMap<>();
        users.put("u2", false);
        users.put("u3", true);
        users.put("u5", false);
        node.child("info").setValue(info);
        node.child("users").setValue(users);
        // Idling lets the queued setValue writes complete before the snapshots are read.
        TestAccounts.idle();

        // The users map gives each member's admin state (true for admin). Only u5 comes back,
        // because it has no local user. Members end up as u2 then u3, admins are rebuilt, the name
        // and posting rule come from info, and the group is left inactive.
        List<String> unresolved = repo.syncGroupFromSnapshot("g1", read(node.child("info")), read(node.child("users")));
        assertEquals(Arrays.asList("u5"), unresolved);
        assertEquals("Team 3", repo.getUserByUid("g1").getUserName());
        assertFalse(stored.isOnlyAdminsCanPost());
        assertTrue(stored.getAdminUids().contains("u3"));
        assertFalse(stored.getAdminUids().contains("u2"));
        assertEquals(Arrays.asList("u2", "u3"), uids(stored.getUsers()));
        assertFalse(stored.isActive());

        // Re-saves the original groupUser and adds me back, so leaveGroup has a member to remove.
        // leaveGroup then deactivates the group, clears every admin and drops me from the members.
        repo.saveRealmObject(groupUser);
        repo.addUserToGroup("g1", repo.getUserByUid("me"));
        stored.setActive(true);
        repo.leaveGroup("g1");
        assertFalse(stored.isActive());
        assertTrue(stored.getAdminUids().isEmpty());
        assertFalse(uids(stored.getUsers()).contains("me"));
    }

    /**
     * Maps users to their uids in list order, so member lists can be compared with assertEquals.
     */
    private static List<String> uids(List<User> users) {
        String[] out = new String[users.size()];
        for (int i = 0; i < out.length; i++) out[i] = users.get(i).getUid();
        return Arrays.asList(out);
    }

    /**
     * s1 has a local file and s2 has none, and both are added under u2. getStatusesQuery yields
     * one result for that single user, while the user's entry holds both statuses. Deleting s1
     * also removes its file.
     */
    @Test
    public void statusesAndCallsLog() throws IOException {
        repo.saveRealmObject(user("u2", "Bob", "+15550102"));
        long now = System.currentTimeMillis();
        File statusFile = file("s1.jpg");
        Status s1 = new Status("s1", "u2", now - 1000, "thumb", statusFile.getPath(), "url1", 2);
        repo.addStatusForUser("u2", s1);
        repo.addStatusForUser("u2", new Status("s2", "u2", now, "thumb", null, "url2", 2));
        assertEquals(2, repo.getStatusesByUser("u2").getStatuses().size());
        assertEquals(1, repo.getStatusesQuery().size());

        repo.markStatusSeen("s1");
        repo.setStatusSeenCount("s1", 4);
        assertTrue(repo.getStatusById("s1").isSeen());
        assertEquals(4, repo.getStatusById("s1").getSeenCount());
        repo.deleteStatus("u2", "s1");
        assertNull(repo.getStatusById("s1"));
        assertFalse(statusFile.exists());

        // The two calls differ in the fourth argument (100 and 200) and in a boolean, and
        // getCallsSorted puts c2 first. setCallState moves c1 to type 2. The lowercase "bo" finds
        // both calls through u2's name Bob.
        repo.saveRealmObject(new FireCall("c1", repo.getUserByUid("u2"), 1, 100, "+15550102", false, 0, null));
        repo.saveRealmObject(new FireCall("c2", repo.getUserByUid("u2"), 1, 200, "+15550102", true, 0, null));
        assertEquals("c2", repo.getCallsSorted().get(0).getCallId());
        repo.setCallState("c1");
        repo.setCallDuration("c1", 42);
        assertEquals(2, repo.getCallById("c1").getType());
        assertEquals(42, repo.getCallById("c1").realmGet$duration());
        assertEquals(2, repo.searchCallsByName("bo").size());
        repo.deleteCall(repo.getCallById("c1"));
        assertNull(repo.getCallById("c1"));
    }

    /**
     * The messages are saved before the users, and the later saveRealmObject gives u2 the name
     * Bob. Searches ignore case ("bo", "BOB", "lunch"). searchUsers also matches phone digits, yet
     * me's phone contains 555 too and only u2 comes back.
     */
    @Test
    public void search() {
        repo.saveIncomingMessage(context, incoming("m1", "u2", 3, "Lunch at noon?", 1000), "+15550102");
        repo.saveIncomingMessage(context, incoming("m2", "u2", 3, "ok", 2000), "+15550102");
        repo.saveRealmObject(user("u2", "Bob", "+15550102"));
        repo.saveRealmObject(user("me", "Me", "+15550100"));

        assertEquals(Arrays.asList("u2"), uids(repo.searchUsers("bo", false)));
        assertEquals(Arrays.asList("u2"), uids(repo.searchUsers("555", false)));
        assertEquals(1, repo.searchChatsByName("BOB").size());
        assertEquals("m1", repo.searchMessagesInChat("u2", "lunch").get(0).getMessageKey());
    }

    /**
     * Saving one job record makes getLastJobId report 2 and gives m1 voice-message number 1; after
     * deleteVoiceMessage the lookup returns -1.
     */
    @Test
    public void jobAndRetryRecords() {
        Preference2 job = new Preference2("m1", true);
        repo.saveJobRecord(job);
        assertEquals(2, repo.getLastJobId());
        assertEquals(1, repo.getVoiceMessageNumber("m1", true));
        repo.deleteVoiceMessage("m1", true);
        assertEquals(-1, repo.getVoiceMessageNumber("m1", true));

        // saveLogRecord stores m9 as the note text, and deleteLogsByUid is given that same m9, not
        // the uid "me".
        repo.saveLogRecord("me", "m9", true);
        assertEquals("m9", repo.getLogs().get(0).getNoteText());
        repo.deleteLogsByUid("m9");
        assertTrue(repo.getLogs().isEmpty());

        // A message with messageState 0 and status 1 is returned by getPendingMessages.
        Message pending = incoming("m5", "u1", 2, null, 1000);
        pending.setMessageState(0);
        pending.setStatus(1);
        repo.saveRealmObject(pending);
        assertEquals("m5", repo.getPendingMessages().get(0).getMessageKey());
    }

    @Test
    public void wipeAtLogout() {
        repo.saveIncomingMessage(context, incoming("m1", "u1", 3, "a", 1000), "+15550111");
        // After commitRealmNow, the default Realm is expected to hold no chat, no user and no
        // message at all.
        repo.commitRealmNow();
        assertNull(repo.getChatById("u1"));
        assertNull(repo.getUserByUid("u1"));
        assertTrue(Realm.getDefaultInstance().where(Message.class).findAll().isEmpty());
    }
}
