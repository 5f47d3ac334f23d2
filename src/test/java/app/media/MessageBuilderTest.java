/*
 * Builds outgoing messages with MessageBuilder.OutgoingMessageBuilder, from a recipient user and a
 * type number, then calls buildMessage or buildForwardMessages. Each test checks both the returned
 * message and what ChatRepository stored. The account "me" from setup becomes the sender. Source
 * files are written to the cache directory; most media types copy them under MediaFiles.root,
 * while type 11 keeps the given path.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.devlomi.fireapp.model.realms.Conversation;
import com.devlomi.fireapp.model.realms.Message;
import com.devlomi.fireapp.model.realms.ParcelableString;
import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.placespicker.Place;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import app.contacts.ContactGroup;
import app.firebase.sync.TestAccounts;
import io.realm.Realm;
import io.realm.RealmList;

@RunWith(RobolectricTestRunner.class)
public class MessageBuilderTest {
    private Context context;
    private User bob;

    @Before
    public void setUp() {
        context = TestAccounts.start("me", "+15550100");
        bob = new User();
        bob.setUid("u2");
        bob.setUserName("Bob");
    }

    /**
     * Writes a zero-filled file of the given size, so the copy's length can be compared with the
     * source's.
     */
    private File file(String name, int size) throws IOException {
        File f = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        return f;
    }

    /**
     * Writes a real 64x48 PNG, so the image message has something it can turn into a thumbnail.
     */
    private File image() throws IOException {
        File f = new File(context.getCacheDir(), "pic.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366aa);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /**
     * True when a path lies under the media root, which means the builder made its own copy.
     */
    private boolean inMediaFolder(String path) {
        return path.startsWith(MediaFiles.root().getPath());
    }

    /**
     * Types 2, 9 and 13 take file URIs and type 33 takes a plain path; each copy matches its
     * source. Type 9 keeps the .mp3 extension and the file name it was given, and type 11 keeps
     * the original path.
     */
    @Test
    public void mediaMessagesGetTheirOwnCopyOfTheFile() throws IOException {
        File picture = image();
        Message photo = new MessageBuilder.OutgoingMessageBuilder(bob, 2)
                .setPath(Uri.fromFile(picture).toString()).buildMessage();
        assertTrue(inMediaFolder(photo.getLocalPath()));
        assertEquals(picture.length(), new File(photo.getLocalPath()).length());
        assertNotNull(photo.getThumb());
        // The size label is formatFileSize of the source length, in decimal units.
        assertEquals(FileUtils2.formatFileSize(picture.length(), true), photo.getFileSize());

        File song = file("song.mp3", 2048);
        Message audio = new MessageBuilder.OutgoingMessageBuilder(bob, 9)
                .setPath(Uri.fromFile(song).toString()).setFileName("song.mp3").buildMessage();
        assertTrue(inMediaFolder(audio.getLocalPath()));
        assertTrue(audio.getLocalPath().endsWith(".mp3"));
        assertEquals("song.mp3", audio.getFileName());

        File doc = file("report.pdf", 4096);
        Message document = new MessageBuilder.OutgoingMessageBuilder(bob, 13)
                .setPath(Uri.fromFile(doc).toString()).buildMessage();
        assertTrue(inMediaFolder(document.getLocalPath()));
        assertEquals(4096, new File(document.getLocalPath()).length());

        File sticker = file("sticker.webp", 100);
        Message stickerMessage = new MessageBuilder.OutgoingMessageBuilder(bob, 33)
                .setPath(sticker.getPath()).buildMessage();
        assertTrue(inMediaFolder(stickerMessage.getLocalPath()));

        File note = file("note.m4a", 10);
        Message voice = new MessageBuilder.OutgoingMessageBuilder(bob, 11)
                .setPath(note.getPath()).setFileName("note.m4a").buildMessage();
        assertEquals(note.getPath(), voice.getLocalPath());

        // each message is stored and the chat points at the latest one
        assertEquals(5, ChatRepository.getInstance().getMessagesSorted("u2").size());
        assertEquals(voice.getId(), ChatRepository.getInstance().getChatById("u2").getLastMessage().getId());
    }

    /**
     * Type 1 with a caption gives text sent by me with E2E encryption. Type 18 takes its content
     * from the place name and records the quoted message's id. Type 16 with recipients builds one
     * message per contact group, carrying its name and numbers.
     */
    @Test
    public void textLocationContactBroadcastAndForward() {
        Message text = new MessageBuilder.OutgoingMessageBuilder(bob, 1).setCaption("hello").buildMessage();
        assertEquals("hello", text.getContent());
        assertEquals("me", text.getSenderId());
        assertEquals("E2E", text.getEncryptionType());

        Message place = new MessageBuilder.OutgoingMessageBuilder(bob, 18)
                .setPlace(new Place("Cafe", "Main St 1", null, new LatLng(1.5, 2.5)))
                .setQuotedMessage(text).buildMessage();
        assertEquals("Cafe", place.getContent());
        assertEquals(text.getId(), place.getQuotedMessage().getIdText());

        RealmList<ParcelableString> numbers = TestAccounts.realmList(new ParcelableString("+15550177"));
        List<Message> cards = new MessageBuilder.OutgoingMessageBuilder(bob, 16)
                .setRecipients(Collections.singletonList(new ContactGroup("Ann", numbers)))
                .buildForwardMessages();
        assertEquals("Ann", cards.get(0).getContactName());
        assertEquals("+15550177", ((ParcelableString) cards.get(0).getItemGroup().getItemsList().get(0)).getText());

        // a broadcast message: one stored copy per member, all with the same id; group messages use AES
        User list = new User();
        list.setUid("b1");
        list.setBroadcastBool(true);
        User carol = new User();
        carol.setUid("u3");
        Conversation broadcast = new Conversation();
        broadcast.setBroadcastId("b1");
        broadcast.updateUsers(TestAccounts.realmList(bob, carol));
        list.setBroadcast(broadcast);
        // Three rows share the new id although the broadcast has two members, so one row is stored
        // besides the members' copies.
        Message sent = new MessageBuilder.OutgoingMessageBuilder(list, 1).setCaption("to all").buildMessage();
        assertEquals(3, Realm.getDefaultInstance().where(Message.class).equalTo("messageKey", sent.getId()).count());
        User group = new User();
        group.setUid("g1");
        group.setGroupBool(true);
        assertEquals("AES", new MessageBuilder.OutgoingMessageBuilder(group, 1).setCaption("hi all")
                .buildMessage().getEncryptionType());
        // The broadcast created a chat for member u3, and the group message went to g1 instead.
        assertNotNull(ChatRepository.getInstance().getChatById("u3"));

        // copyMessage forwards the stored text to carol as me. The copy gets a new id, the
        // forwarded flag, the same content and chat u3, and is not a broadcast even if the source
        // was.
        Message forwarded = MessageBuilder.copyMessage(ChatRepository.getInstance().getMessageById(text.getId()), carol, "me");
        assertNotEquals(text.getId(), forwarded.getId());
        assertTrue(forwarded.isForwarded());
        assertEquals("hello", forwarded.getContent());
        assertEquals("u3", forwarded.getChatId());
        assertFalse(forwarded.isBroadcast());
    }
}
