/*
 * Tests the status viewer end to end. statuses() signs in, saves a contact Ann with two statuses
 * and adds one status of my own. openFromStatusTab hosts StatusFragment in a bare activity, taps
 * the first row of the chosen list and builds ViewStatusActivity from the intent it starts.
 * Playback, seen marks, viewer lists, deleted statuses and replies are then checked through the
 * viewer's views, Realm, the repository and the database paths under statusSeen. Replies of every
 * kind must quote the status on screen.
 */
package com.devlomi.fireapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.aghajari.emojiview.sticker.Sticker;
import com.aghajari.emojiview.view.AXEmojiPager;
import com.aghajari.emojiview.view.AXEmojiPopup;
import com.aghajari.emojiview.view.AXStickerView;
import com.devlomi.fireapp.R;
import com.devlomi.fireapp.model.realms.ParcelableString;
import com.devlomi.fireapp.model.realms.Message;
import com.devlomi.fireapp.model.realms.Status;
import com.devlomi.fireapp.model.realms.TextStatus;
import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.placespicker.Place;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.contacts.ContactGroup;
import app.firebase.sync.TestAccounts;
import app.media.ChatRepository;
import app.status.StatusFragment;
import io.realm.Realm;

/**
 * Jobs 1-4 of the statuses: the status tab opens the viewer, which plays a contact's statuses
 * (advance, pause, skip back and forward, seen locally and reported once), shows who viewed my
 * status, answers a deleted status with its message, and sends replies quoting the status.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewStatusActivityTest {

    /**
     * Filled by statuses(), which every test calls first.
     */
    private ChatRepository repo;

    private void statuses() {
        // a story's progress runs only as the clock is moved on
        TestAccounts.start("me", "+15550100");
        repo = ChatRepository.getInstance();
        // Timestamps two and one seconds in the past make s1 play before s2 for Ann. My s3 is
        // stamped with the current time.
        long now = System.currentTimeMillis();
        User ann = new User();
        ann.setUid("u1");
        ann.setUserName("Ann");
        repo.saveRealmObject(ann);
        repo.addStatusForUser("u1", new Status("s1", "u1", now - 2000, new TextStatus("first", "a.ttf", "#ff0000"), 3));
        repo.addStatusForUser("u1", new Status("s2", "u1", now - 1000, new TextStatus("second", "a.ttf", "#00ff00"), 3));
        repo.addStatusForUser("me", new Status("s3", "me", now, new TextStatus("mine", "a.ttf", "#0000ff"), 3));
    }

    /** Taps row `row` of list `list` (0: my statuses, 1: contacts) of the status tab and opens what it starts. */
    private ViewStatusActivity openFromStatusTab(int list) {
        // A plain AppCompatActivity is enough to host the fragment and to record the activity the
        // tapped row starts.
        AppCompatActivity home = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        StatusFragment fragment = new StatusFragment();
        // commitNow attaches the fragment at once, so requireView works on the next line.
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View page = fragment.requireView();
        // My statuses sit in the first child of card_view, while contacts use recycler_view_3.
        RecyclerView recycler = list == 0
                ? (RecyclerView) ((ViewGroup) page.findViewById(R.id.card_view)).getChildAt(0)
                : page.findViewById(R.id.recycler_view_3);
        // Idling first lets the lists load their data. Without it the layout produces no rows, and
        // getChildAt(0) returns null.
        TestAccounts.idle();
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 2000);
        recycler.getChildAt(0).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ViewStatusActivity.class.getName(), intent.getComponent().getClassName());
        ViewStatusActivity viewer = Robolectric.buildActivity(ViewStatusActivity.class, intent).setup().get();
        // This idle runs the viewer's timers, which is why the first contact status has already
        // run out by the time the test checks it.
        TestAccounts.idle();
        return viewer;
    }

    private static String shown(Activity a) {
        return ((TextView) a.findViewById(R.id.textStatusView)).getText().toString();
    }

    private static void touch(View v, int action) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same, and the point (1, 1) lies inside the view. A
        // single event is enough to start or end a hold.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
    }

    @Test
    public void contactStatusesPlayPauseSkipAndAreReportedOnce() {
        statuses();
        // the first story's time runs out while the looper idles: the next one shows
        ViewStatusActivity viewer = openFromStatusTab(1);
        // After the first status expires, the second one is shown and s1 is marked seen.
        assertEquals("second", shown(viewer));
        assertTrue(repo.getStatusById("s1").isSeen());
        assertTrue(repo.getStatusesByUser("u1").isAreAllSeen());
        // Views are reported per status under statusSeen/<owner>/<status>/<viewer>, so both s1 and
        // s2 have an entry for me.
        assertNotNull(TestAccounts.valueAt("statusSeen/u1/s1/me"));
        assertNotNull(TestAccounts.valueAt("statusSeen/u1/s2/me"));

        // back to the first one, held down: it stays; released, it runs on; no view is reported again
        TestAccounts.put("statusSeen/u1", null);
        // The left zone steps back to the previous status.
        viewer.findViewById(R.id.leftZone).performClick();
        assertEquals("first", shown(viewer));
        View right = viewer.findViewById(R.id.rightZone);
        touch(right, MotionEvent.ACTION_DOWN);
        TestAccounts.idle();
        assertEquals("first", shown(viewer));
        touch(right, MotionEvent.ACTION_UP);
        TestAccounts.idle();
        assertEquals("second", shown(viewer));
        // Going back to s1 and playing on to s2 again wrote nothing, so each view was reported
        // only once.
        assertNull(TestAccounts.valueAt("statusSeen/u1"));
    }

    @Test
    public void myStatusShowsItsViewersAndCount() {
        statuses();
        // This is one viewer entry for my status s3, stored where the viewer list is read from.
        Map<String, Object> seen = new HashMap<>();
        seen.put("uid", "u1");
        seen.put("seenAt", 1000L);
        TestAccounts.put("statusSeen/me/s3/u1", seen);

        ViewStatusActivity viewer = openFromStatusTab(0);
        assertEquals("mine", shown(viewer));
        // For my own status the viewers sheet is shown and the reply sheet is hidden.
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.bottomSheetViewers).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.bottomSheetReply).getVisibility());
        // The count is "1" because exactly one entry exists under statusSeen/me/s3.
        assertEquals("1", ((TextView) viewer.findViewById(R.id.viewCountText)).getText().toString());
        RecyclerView viewers = viewer.findViewById(R.id.viewersRecycler);
        viewers.measure(0, 0);
        viewers.layout(0, 0, 1000, 1000);
        // The viewer's name comes from the User saved with uid u1.
        assertEquals("Ann", ((TextView) viewers.getChildAt(0).findViewById(R.id.name_text)).getText().toString());
    }

    @Test
    public void deletedStatusIsAnnounced() {
        statuses();
        // The status id "gone" matches no stored status.
        Intent intent = new Intent().putExtra("uid", "u1").putExtra("extra-status-id", "gone");
        // Only create() runs, because the toast and the finish both happen in onCreate. destroy()
        // then releases the half-started activity.
        ActivityController<ViewStatusActivity> controller = Robolectric.buildActivity(ViewStatusActivity.class, intent).create();
        assertEquals("This status has been deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }

    @Test
    public void repliesQuoteTheStatus() {
        statuses();
        ViewStatusActivity viewer = openFromStatusTab(1);
        TextView input = viewer.findViewById(R.id.messageInput);
        // the limit counts bytes: 1001 four-byte emoji are over it
        input.setText(new String(new char[1001]).replace("\0", "\uD83D\uDE00"));
        // With text in the input, the record button sends a message instead of recording.
        viewer.findViewById(R.id.recordButton).performClick();
        assertEquals("Can't send this many characters", ShadowToast.getTextOfLatestToast());
        input.setText("nice");
        viewer.findViewById(R.id.recordButton).performClick();
        assertEquals("Sent", ShadowToast.getTextOfLatestToast());
        // A successful send clears the input.
        assertEquals("", input.getText().toString());

        // a location from the place picker, through the attachment panel
        viewer.findViewById(R.id.emojiButton).performClick();
        viewer.findViewById(R.id.location_button).performClick();
        // The place picker's intent is answered with a Place, as if the user had chosen one.
        Intent picker = shadowOf(viewer).getNextStartedActivity();
        shadowOf(viewer).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("place", new Place("Cafe", "1 Main St", null, new LatLng(1.0, 2.0))));

        // The text reply quotes s2, because s2 is the status on screen after s1 ran out.
        Message text = Realm.getDefaultInstance().where(Message.class).equalTo("type", 1).findFirst();
        assertEquals("nice", text.getContent());
        assertEquals("s2", text.getQuotedMessage().getIdText());
        Message place = Realm.getDefaultInstance().where(Message.class).equalTo("type", 18).findFirst();
        assertEquals("Cafe", place.getContent());
        // The location reply goes to the status owner u1.
        assertEquals("u1", place.getRemoteJid());
    }

    /**
     * Writes a PNG when a bitmap is given, and otherwise 2048 bytes of zeros, so every picked file
     * exists and is not empty.
     */
    private static File file(File dir, String name, Bitmap picture) throws Exception {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            if (picture != null) picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            else out.write(new byte[2048]);
        }
        return f;
    }

    private static void assertQuoted(int type, int count) {
        // All messages of the given type are found. The type is included in the failure message so
        // a wrong count shows which type failed.
        io.realm.RealmResults<Message> sent = Realm.getDefaultInstance().where(Message.class).equalTo("type", type).findAll();
        assertEquals("type " + type, count, sent.size());
        // Every message of that type must quote s2, not just the first one.
        for (Message m : sent) assertEquals("s2", m.getQuotedMessage().getIdText());
    }

    @Test
    public void attachmentsStickerAndVoiceNoteQuoteTheStatus() throws Exception {
        statuses();
        ViewStatusActivity viewer = openFromStatusTab(1);
        File dir = viewer.getCacheDir();
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // the gallery, audio and camera pickers answer as they do on the device
        viewer.onActivityResult(4815, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file(dir, "a.png", bitmap))));
        viewer.onActivityResult(4815, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file(dir, "b.mp4", null))));
        viewer.onActivityResult(159, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file(dir, "song.mp3", null))));
        // The camera replies under request 4659, with result code 101 for the picture and 102 for
        // the clip, and gives a path instead of a Uri.
        viewer.onActivityResult(4659, 101, new Intent().putExtra("path_result", file(dir, "shot.png", bitmap).getPath()));
        viewer.onActivityResult(4659, 102, new Intent().putExtra("path_result", file(dir, "clip.mp4", null).getPath()));
        ArrayList<ContactGroup> picked = new ArrayList<>();
        picked.add(new ContactGroup("Bob", TestAccounts.realmList(new ParcelableString("+15550177"))));
        // The contact picker's list comes back under "contactList", in the same form
        // SelectContactNumbersActivity returns.
        viewer.onActivityResult(5517, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("contactList", picked));

        // a file from the storage chooser, through the attachment panel
        file(Environment.getExternalStorageDirectory(), "report.pdf", null);
        viewer.findViewById(R.id.emojiButton).performClick();
        viewer.findViewById(R.id.file_button).performClick();
        // The chooser lists the files found, and the first item is the report.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);

        // a sticker from the sticker page of the emoji popup
        Field content = AXEmojiPopup.class.getDeclaredField("content");
        content.setAccessible(true);
        AXStickerView stickers = (AXStickerView) ((AXEmojiPager) content.get(ViewStatusActivity.getEmojiPopup(viewer))).getPage(1);
        stickers.onStickerClick(null, new Sticker<>(file(dir, "s.webp", null).getPath()), false);

        // a voice note held for two seconds; the emulated microphone gives no sound (read -1 ends
        // the recording), else it fills the disk as fast as it can write
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                return -1;
            }
        });
        View record = viewer.findViewById(R.id.recordButton);
        touch(record, MotionEvent.ACTION_DOWN);
        // Moving the clock on two seconds makes the press long enough to count as a recording.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        touch(record, MotionEvent.ACTION_UP);

        // The expected counts add up to nine messages: two for each of two types and one for each
        // of five others. That matches the nine sends made above.
        assertQuoted(2, 2);
        assertQuoted(5, 2);
        assertQuoted(9, 1);
        assertQuoted(16, 1);
        assertQuoted(13, 1);
        assertQuoted(33, 1);
        assertQuoted(11, 1);
    }
}
