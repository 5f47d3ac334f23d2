/*
 * Checks CommentSheet as ShortsFragment opens it, over a one-video feed of v1 by u1. TestAccounts
 * signs in "me" and provides the backend that put, valueAt and idle work on. openSheet either taps
 * the page's comment button or lets notification extras in the activity's intent open the sheet.
 * The tests cover listing with votes and replies, rows rebinding after an insert, the checks
 * before posting, owner and reply pushes found by push, a deep-linked reply thread, likes and
 * dislikes excluding each other, and editing, deleting and rate-limited reporting. Static fields
 * in ShortsFragment and AppUtils outlive a test, so tearDown clears them.
 */
package com.devlomi.fireapp.comments;

import static app.firebase.sync.TestAccounts.idle;
import static app.firebase.sync.TestAccounts.put;
import static app.firebase.sync.TestAccounts.valueAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.devlomi.fireapp.cck.activity.UpdateProfileActivity;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.firebase.sync.TestAccounts;
import app.shorts.ShortsFragment;
import app.video2.ProfileUpdateConstants;

/** The comment sheet of a short as the feed opens it: from the comment button or a notification's extras. */
@RunWith(RobolectricTestRunner.class)
public class CommentSheetTest {

    /**
     * Set by openSheet; push and the started-activity checks read from it.
     */
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        Context context = TestAccounts.start("me", "+15550000001");
        // Stores MODE_SYNC under the profile update key in "Guddy_boolean" before any screen
        // opens.
        context.getSharedPreferences("Guddy_boolean", Context.MODE_PRIVATE).edit()
                .putInt(ProfileUpdateConstants.USER_PROFILE_UPDATE_EVENT, ProfileUpdateConstants.MODE_SYNC).commit();
        put("userprofile/me", profile("Mia", "mia", false));
        // u1 is the video's creator and the only vip profile.
        put("userprofile/u1", profile("Owen", "owen", true));
        put("userprofile/u2", profile("Zed", "zed", false));
    }

    @After
    public void tearDown() {
        // Signing out and clearing these statics keeps one test's state from reaching the next in
        // the same JVM.
        FirebaseAuth.getInstance().signOut();
        ShortsFragment.pendingCommentId = ShortsFragment.pendingParentCommentId = null;
        AppUtils.locale = null;
    }

    private static Map<String, Object> profile(String name, String userName, boolean vip) {
        Map<String, Object> p = new HashMap<>();
        p.put("uname", name);
        p.put("userName", userName);
        p.put("uimage", "https://img.invalid/" + userName + ".jpg");
        if (vip) p.put("vip", true);
        return p;
    }

    private static Map<String, Object> comment(String uid, String text, long hoursAgo, String replyTo) {
        Map<String, Object> c = new HashMap<>();
        c.put("uid", uid);
        c.put("usermsg", text);
        // Time is stored as a string of milliseconds, one minute older than the whole hours. For
        // example, 3 gives now − 10,800,000 − 60,000, which shows as "3 hours ago".
        c.put("time", String.valueOf(System.currentTimeMillis() - hoursAgo * 3_600_000L - 60_000L));
        c.put("replyTo", replyTo);
        return c;
    }

    /**
     * Advances the main looper clock by ms, then lets the backend deliver pending work.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        idle();
    }

    /** A one-video feed (video v1 by u1) in an activity started with the given intent; tap = the comment button. */
    private CommentSheet openSheet(Intent intent, boolean tap) {
        // The activity is built with the given intent, so notification extras reach the feed.
        activity = Robolectric.buildActivity(AppCompatActivity.class, intent).setup().get();
        TestAccounts.online(activity);
        ArrayList<MediaItem2> videos = new ArrayList<>(Collections.singletonList(new MediaItem2("About", "Title",
                "https://cdn.invalid/v1.jpg", "https://cdn.invalid/v1.mp4", "short", "v1", "u1", 0, null)));
        ShortsFragment feed = new ShortsFragment(videos, 0, false, true);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, feed).commitNow();
        View root = feed.requireView();
        // ViewPager2 binds page 0 only after measure and layout, so the tap below finds its
        // holder.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        idleFor(10);
        if (tap) {
            RecyclerView pages = (RecyclerView) feed.viewPager.getChildAt(0);
            ((PostViewHolder) pages.findViewHolderForAdapterPosition(0)).dislikeLayout.performClick();
        }
        // Gives the sheet time to be shown under the tag "TAG", whether it was opened by a tap or
        // from the extras.
        idleFor(1000);
        return (CommentSheet) activity.getSupportFragmentManager().findFragmentByTag("TAG");
    }

    private static CommentViewHolder row(RecyclerView list, int position) {
        return (CommentViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    /** The push with this text that reached this device's messaging service (subscribed to the topic). */
    private Map<String, String> push(String text) {
        // Polls up to 250 times. Each call consumes one started service, non-messaging ones are
        // skipped, and an empty queue idles the backend before the next try. The result is null if
        // no matching push arrives.
        for (int i = 0; i < 250; i++) {
            Intent started = shadowOf(activity.getApplication()).getNextStartedService();
            if (started != null && "com.google.firebase.MESSAGING_EVENT".equals(started.getAction())) {
                // The data map is rebuilt from the service intent's extras and matched on desc_t.
                Map<String, String> data = new RemoteMessage(started.getExtras()).getData();
                if (text.equals(data.get("desc_t"))) return data;
            } else if (started == null) {
                idle();
            }
        }
        return null;
    }

    private static void send(CommentSheet sheet, String text) {
        sheet.commentInput.setText(text);
        sheet.sendButton.performClick();
        // Waits 400 ms so the write, dialogs and list update finish.
        idleFor(400);
    }

    @Test
    public void listsCommentsWithAuthorVotesAndReplies_emptyStateWhenNone() {
        Map<String, Object> first = comment("u1", "First!", 3, "no");
        // One like, a dislike by me and one reply give the like count "1", the dislike count "1",
        // the diked icon and "1 REPLIES".
        first.put("likes", Collections.singletonMap("a", true));
        first.put("dislikes", Collections.singletonMap("me", true));
        first.put("reply", Collections.singletonMap("r1", comment("u2", "yes", 1, "owen")));
        put("comments/videos/v1/c1", first);
        put("comments/videos/v1/c2", comment("u2", "Second", 1, "no"));
        AppUtils.locale = "comment-unit"; // the comment banner's ad unit, as the feed reads it from the ad settings
        // Even without my uname, canComment is true below.
        put("userprofile/me/uname", null);

        CommentSheet sheet = openSheet(new Intent(), true);
        assertTrue(sheet.canComment);
        assertTrue(sheet.rootContainer.getChildAt(0) instanceof AdManagerAdView); // the header banner
        assertEquals(2, sheet.commentsList.getAdapter().getItemCount());
        CommentViewHolder top = row(sheet.commentsList, 0);
        assertEquals("owen", top.replyTargetLabel.getText().toString());
        assertEquals("First!", top.messageText.getText().toString());
        assertEquals("3 hours ago", top.timeText.getText().toString());
        assertEquals(View.VISIBLE, top.ownerIcon.getVisibility());
        // userNameLabel holds the like count in these rows.
        assertEquals("1", top.userNameLabel.getText().toString());
        assertEquals("1", top.dislikeCountLabel.getText().toString());
        assertEquals(R.drawable.diked, shadowOf(top.dislikeIcon.getDrawable()).getCreatedFromResId());
        assertEquals("1 REPLIES", top.statusText.getText().toString());
        assertEquals(View.VISIBLE, top.shareLayout.getVisibility()); // the "Add a comment" header bar
        // Row 1 is c2 by u2; c1 is older and lists first.
        assertEquals("zed", row(sheet.commentsList, 1).replyTargetLabel.getText().toString());

        put("comments/videos/v1", null);
        assertEquals(View.VISIBLE, sheet.emptyLayout.getVisibility());
    }

    @Test
    public void rowsMovedDownByAnEarlierCommentFollowOnlyTheirNewAuthors() {
        put("comments/videos/v1/c1", comment("u1", "First!", 3, "no"));
        put("comments/videos/v1/c2", comment("u2", "Second", 1, "no"));
        CommentSheet sheet = openSheet(new Intent(), true);
        // c0, 5 hours old, sorts before c1 (3 hours) and c2 (1 hour), so the rows become c0, c1,
        // c2.
        put("comments/videos/v1/c0", comment("u2", "Earlier", 5, "no")); // sorts first: each row moves down one
        idleFor(100);

        // Only c1's author changes, so only row 1 may show the new name; row 0's holder, which
        // showed u1 before, must now follow u2.
        put("userprofile/u1/userName", "owen2");
        idleFor(100);
        assertEquals("Earlier", row(sheet.commentsList, 0).messageText.getText().toString());
        assertEquals("zed", row(sheet.commentsList, 0).replyTargetLabel.getText().toString());
        assertEquals("owen2", row(sheet.commentsList, 1).replyTargetLabel.getText().toString());
    }

    @Test
    public void postingAsksToLogInOrSetUpTheProfile_elseWritesAndPushesToTheOwner() throws Exception {
        // Without my userName, posting is refused with the setup toast and the editor is opened.
        put("userprofile/me/userName", null);
        // Subscribing to topic u1 lets pushes to the video owner reach this device, where push
        // finds them.
        FirebaseMessaging.getInstance().subscribeToTopic("u1");
        CommentSheet sheet = openSheet(new Intent(), true);
        sheet.emptyLayout.performClick();
        assertTrue(sheet.inputDialog.isShowing());

        send(sheet, "Great video");
        assertEquals("Setup your profile before commenting.", ShadowToast.getTextOfLatestToast());
        assertEquals(UpdateProfileActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The refused post writes nothing.
        assertNull(valueAt("comments/videos/v1"));

        put("userprofile/me/userName", "mia");
        send(sheet, "Great video");
        Map<?, ?> written = (Map<?, ?>) valueAt("comments/videos/v1");
        assertEquals(1, written.size());
        String key = (String) written.keySet().iterator().next();
        // The new comment's key starts with the poster's uid.
        assertTrue(key.startsWith("me"));
        Map<?, ?> posted = (Map<?, ?>) written.get(key);
        assertEquals("Great video", posted.get("usermsg"));
        assertEquals("no", posted.get("replyTo"));
        assertEquals("Comment Successfully Posted.",
                shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // The owner's push carries the new comment's key as commentId.
        assertEquals(key, push("Mia commented on your video.").get("commentId"));

        // Once signed out, sending shows the login dialog instead of writing.
        FirebaseAuth.getInstance().signOut();
        send(sheet, "again");
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please Login", shadowOf(login).getTitle().toString());
    }

    @Test
    public void notificationOpensTheThreadHighlightingTheReply_anAtNameReplyIsPushedToItsAuthor() {
        Map<String, Object> first = comment("u1", "First!", 3, "no");
        Map<String, Object> replies = new HashMap<>();
        replies.put("r0", comment("u1", "thanks", 2, "no"));
        replies.put("r1", comment("u2", "yes", 1, "no"));
        first.put("reply", replies);
        put("comments/videos/v1/c1", first);
        // A missing uimage does not stop the reply from posting.
        put("userprofile/me/uimage", null);
        // The reply goes to zed (u2), so that topic receives the reply push.
        FirebaseMessaging.getInstance().subscribeToTopic("u2");
        // These extras open the thread of c1 with reply r1 highlighted.
        Intent fromNotification = new Intent().putExtra("videoId", "v1")
                .putExtra("commentId", "r1").putExtra("commentParent", "c1");

        CommentSheet sheet = openSheet(fromNotification, false);
        assertTrue(sheet.isReplying);
        CommentViewHolder reply = row(sheet.replyList, 1);
        assertEquals("First!", row(sheet.replyList, 0).messageText.getText().toString()); // the parent as header
        // In reply rows ownerDateLabel holds the message and ownerCountLabel the author's user
        // name.
        assertEquals("yes", reply.ownerDateLabel.getText().toString());
        assertEquals("zed", reply.ownerCountLabel.getText().toString());
        // Only the highlighted reply gets a ColorDrawable background; the parent header has none.
        assertTrue(reply.ownerLayout.getBackground() instanceof ColorDrawable); // flashed (orange to white)
        assertNull(row(sheet.replyList, 0).ownerLayout.getBackground());

        reply.ownerNameLabel.performClick(); // "Reply" on that reply
        assertEquals("Replying to: @zed", sheet.replyToText.getText().toString());
        send(sheet, "agreed");
        // Two seeded replies plus the new one make 3.
        assertEquals(3, ((Map<?, ?>) valueAt("comments/videos/v1/c1/reply")).size());
        assertNotNull(push("Mia replied to your comment."));
        CommentViewHolder mine = row(sheet.replyList, 2);
        // A reply to a reply is stored with the "@zed " prefix before its text.
        assertEquals("@zed agreed", mine.ownerDateLabel.getText().toString());
    }

    @Test
    public void likeAndDislikeExcludeEachOther_signedOutTapAsksToLogIn() {
        Map<String, Object> first = comment("u1", "First!", 3, "no");
        first.put("dislikes", Collections.singletonMap("me", true));
        put("comments/videos/v1/c1", first);
        CommentSheet sheet = openSheet(new Intent(), true);
        CommentViewHolder top = row(sheet.commentsList, 0);

        top.likeIcon.performClick();
        idleFor(100);
        assertEquals(true, valueAt("comments/videos/v1/c1/likes/me"));
        assertNull(valueAt("comments/videos/v1/c1/dislikes"));
        // The row is looked up again because the update may bind another holder.
        top = row(sheet.commentsList, 0);
        assertEquals("1", top.userNameLabel.getText().toString());
        assertEquals(View.GONE, top.dislikeCountLabel.getVisibility());
        assertEquals(R.drawable.lked, shadowOf(top.likeIcon.getDrawable()).getCreatedFromResId());

        // The holder from before sign-out is reused; a signed-out dislike shows the login dialog,
        // and its positive button opens LogInActivity.
        FirebaseAuth.getInstance().signOut();
        top.dislikeIcon.performClick();
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please Login", shadowOf(login).getTitle().toString());
        login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(LogInActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editAndDeleteOwnComment_reportAnothersOnceIn30Seconds() {
        // c1 is mine and offers edit and delete; c2 is another user's and offers report.
        put("comments/videos/v1/c1", comment("me", "Old", 3, "no"));
        put("comments/videos/v1/c2", comment("u1", "Spam", 1, "no"));
        CommentSheet sheet = openSheet(new Intent(), true);

        row(sheet.commentsList, 0).replyButton.performClick();
        // On my own comment likeLayout (edit) shows and deleteLayout (report) is hidden.
        assertEquals(View.VISIBLE, sheet.likeLayout.getVisibility());
        assertEquals(View.GONE, sheet.deleteLayout.getVisibility());
        sheet.likeLayout.performClick(); // edit
        assertEquals("Old", sheet.commentInput.getText().toString());
        send(sheet, "New");
        assertEquals("New", valueAt("comments/videos/v1/c1/usermsg"));

        row(sheet.commentsList, 1).replyButton.performClick();
        // On another's comment dislikeLayout (delete) is hidden.
        assertEquals(View.GONE, sheet.dislikeLayout.getVisibility());
        sheet.deleteLayout.performClick(); // report
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to report this Comment?", shadowOf(confirm).getTitle().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Map<?, ?> report = (Map<?, ?>) ((Map<?, ?>) valueAt("Reports")).values().iterator().next();
        // The report path is "&vi=" plus the video id, then " &ci=" plus the comment id.
        assertEquals("&vi=v1 &ci=c2", report.get("path"));
        assertEquals("me", report.get("uid"));
        assertEquals("Comment Reported Successfully", ShadowToast.getTextOfLatestToast());
        // Moving lastPostTime back 31 s puts it outside the 30 s window. The next tap shows the
        // dialog even though it is cancelled, yet the tap after it is refused, so the time is
        // taken at the tap.
        sheet.lastPostTime -= 31_000; // half a minute later one more report passes, the next does not
        sheet.deleteLayout.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        sheet.deleteLayout.performClick();
        assertEquals("Frequent reports are not allowed. Please wait for a moment", ShadowToast.getTextOfLatestToast());

        row(sheet.commentsList, 0).replyButton.performClick();
        sheet.dislikeLayout.performClick(); // delete
        AlertDialog delete = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to delete this comment?", shadowOf(delete).getTitle().toString());
        // In this dialog the negative button is the one that deletes.
        delete.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(valueAt("comments/videos/v1/c1"));
        // The deleted row leaves the adapter, so one comment remains.
        assertEquals(1, sheet.commentsList.getAdapter().getItemCount());
    }
}
