/*
 * Opens ShortsFragment inside a bare AppCompatActivity over a list of MediaItem2 videos. Tests
 * drive its ViewPager pages, player and dialogs, and advance Robolectric's main looper with idle
 * so timers and database callbacks run. Page views are PostViewHolder instances taken from the
 * pager's inner RecyclerView after a forced 1080x1920 layout. Results are read back from the
 * database paths the feed writes, from started intents and from the latest shown dialog. Sign-in
 * comes from signIn and is cleared after every test.
 */
package app.shorts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.devlomi.fireapp.R;
import com.devlomi.fireapp.comments.AppUtils;
import com.devlomi.fireapp.comments.MediaItem2;
import com.devlomi.fireapp.comments.PostViewHolder;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import app.firebase.sync.TestAccounts;
import app.video2.VideoInfo;

/** The shorts feed as a screen opens it over a list of videos (the finish-on-close variant). */
@RunWith(RobolectricTestRunner.class)
public class ShortsFeedTest {

    /**
     * Recreated by open in each test; tests read fragment fields such as player, viewPager and the
     * quiz state directly.
     */
    private AppCompatActivity activity;
    private ShortsFragment fragment;

    /**
     * FirebaseAuth is shared across tests, so signing out keeps a signed-in user from one test
     * from reaching the next.
     */
    @After
    public void tearDown() {
        FirebaseAuth.getInstance().signOut();
    }

    /**
     * Every item has creator u1 and 3 likes, so one like shows as 4, and following targets u1.
     */
    private static MediaItem2 video(String key, String type, VideoInfo info) {
        // As the feed's callers build items: (desc, title, thumbnail, url, type, key, creator, likes, extras)
        return new MediaItem2("About " + key, "Title " + key, "https://cdn.invalid/" + key + ".jpg",
                "https://cdn.invalid/" + key + ".mp4", type, key, "u1", 3, info);
    }

    /**
     * Signs in with a three-part dot-separated token whose middle part is the URL-safe, unpadded
     * Base64 of a JSON object holding the uid; the tests then expect that uid, such as me, in the
     * paths the feed writes.
     */
    private static void signIn(String uid) {
        String payload = Base64.encodeToString(("{\"uid\":\"" + uid + "\"}").getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        FirebaseAuth.getInstance().signInWithCustomToken("h." + payload + ".s");
    }

    /**
     * Moves the main looper's clock forward by ms and runs whatever becomes due, which is how
     * delayed animations, ad timers and database callbacks are reached.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Creates and resumes a fresh activity, marks it online, and adds the fragment over the items,
     * starting at page 0. commitNow attaches it at once, and relayout creates the pages before
     * page 0's holder is fetched.
     */
    private PostViewHolder open(MediaItem2... items) {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TestAccounts.online(activity);
        fragment = new ShortsFragment(new ArrayList<>(Arrays.asList(items)), 0, false, true);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        relayout();
        RecyclerView pages = (RecyclerView) fragment.viewPager.getChildAt(0);
        return (PostViewHolder) pages.findViewHolderForAdapterPosition(0);
    }

    /**
     * Measures and lays out the fragment's root at a fixed phone size so the pager creates its
     * page views, then lets posted work run.
     */
    private void relayout() {
        View root = fragment.requireView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        idle(10);
    }

    /**
     * Smooth scrolling only moves as the clock advances, so 50 ms steps alternate with layouts
     * twenty times (about 1.2 s including relayout's own 10 ms) until the pager settles.
     */
    private void swipeTo(int page) {
        fragment.viewPager.setCurrentItem(page, true);
        for (int i = 0; i < 20; i++) {
            idle(50);
            relayout();
        }
    }

    /**
     * Reads one value with get() and idles 10 ms for the success callback; the result is null if
     * no callback came or nothing is stored at the path.
     */
    private static Object value(String path) {
        DataSnapshot[] out = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).get().addOnSuccessListener(s -> out[0] = s);
        idle(10);
        return out[0] == null ? null : out[0].getValue();
    }

    /**
     * The first page plays its own URL as soon as it opens. A single tap pauses the video only
     * after the double-tap window, covered by the 400 ms idle. It also shows the pause/play frame,
     * which is hidden again 1.5 s later.
     */
    @Test
    public void playsTheVideoUrlAndATapPausesWithTheIconFlash() {
        PostViewHolder page = open(video("v1", "short", null), video("v2", "short", null));

        assertEquals("https://cdn.invalid/v1.mp4",
                fragment.player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertTrue(fragment.player.getPlayWhenReady());

        idle(500); // a device's clock is well past the double-tap window at start-up
        page.likeAnimation.performClick();
        idle(400);
        assertFalse(fragment.player.getPlayWhenReady());
        assertEquals(View.VISIBLE, page.itemView.findViewById(R.id.pause_play_frame_layout).getVisibility());
        idle(1500);
        assertEquals(View.GONE, page.itemView.findViewById(R.id.pause_play_frame_layout).getVisibility());
    }

    /**
     * While signed in as me, the like button writes true under likes/videos/v1/me and authorText
     * goes from 3 to 4. Once signed out, two quick taps ask the user to log in instead.
     */
    @Test
    public void likeButtonWritesTheLikeAndCountsIt_signedOutDoubleTapAsksToLogIn() {
        signIn("me");
        PostViewHolder page = open(video("v1", "short", null));
        page.likeLayout.performClick();
        idle(10);
        assertEquals(true, value("likes/videos/v1/me"));
        assertEquals("4", page.authorText.getText().toString());

        FirebaseAuth.getInstance().signOut();
        page.likeAnimation.performClick();
        page.likeAnimation.performClick();
        idle(10);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(prompt);
        assertEquals("Please Login", shadowOf(prompt).getTitle().toString());
    }

    /**
     * moreIcon follows creator u1: 2.5 s later, followings/me/u1 and followers/u1/me hold the same
     * value and the icon is hidden. commentLayout shares the video: it records me under
     * shares/videos/v1 and starts an ACTION_SEND with a fixed closing line.
     */
    @Test
    public void followTheAuthorAndShareTheVideo() {
        signIn("me");
        PostViewHolder page = open(video("v1", "short", null));
        assertEquals(View.VISIBLE, page.moreIcon.getVisibility());

        page.moreIcon.performClick();
        idle(2500);
        assertNotNull(value("followings/me/u1"));
        assertEquals(value("followings/me/u1"), value("followers/u1/me"));
        assertEquals(View.GONE, page.moreIcon.getVisibility());

        page.commentLayout.performClick();
        idle(1500);
        assertEquals("me", value("shares/videos/v1/me/userId"));
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("\nWatch this Amazing Video Now!"));
    }

    @Test
    public void reportingAsCopyrightWritesTheReportAndOpensTheForm() {
        signIn("me");
        PostViewHolder page = open(video("v1", "short", null));
        page.dislikeImage.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.reportLayout).performClick();
        idle(10);
        Dialog report = ShadowDialog.getLatestDialog();
        report.findViewById(R.id.option_7).performClick();
        report.findViewById(R.id.negative_button).performClick();
        idle(10);

        assertEquals("Copyrighted content", value("reportedVideos/v1/msg"));
        assertEquals("me", value("reportedVideos/v1/userId"));
        Intent form = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, form.getAction());
    }

    @Test
    public void quizOverlayJudgesTheAnswer_affiliateFooterShows() {
        // Quiz options arrive as label.milliseconds: Yes.12000 gives label Yes and quizTimeMax
        // 12000, and No.8000 gives label No and quizTimeMin 8000.
        PostViewHolder page = open(
                video("q1", "quiz", new VideoInfo(true, "A", "Which one?", "Yes.12000", "No.8000")),
                video("a1", "short", new VideoInfo(true, "https://img.invalid/p.jpg", "https://www.amazon.in/dp/B07XYZ1234")));

        assertEquals(View.VISIBLE, page.footerCard.getVisibility());
        assertEquals("Which one?", page.countText.getText().toString());
        assertEquals("Yes", page.acceptButton.getText().toString());
        assertEquals("No", page.rejectButton.getText().toString());
        assertEquals(8000, fragment.quizTimeMin);
        assertEquals(12000, fragment.quizTimeMax);

        // Choosing accept sets quizLowDone, makes the button unclickable and seeks the player to
        // 8000.
        page.acceptButton.performClick();
        assertTrue(fragment.quizLowDone);
        assertFalse(page.acceptButton.isClickable());
        assertEquals(8000, fragment.player.getCurrentPosition());

        // The second item's extras hold an image and a product link; its footer opens that link,
        // with a tag query added, in the browser.
        fragment.viewPager.setCurrentItem(1, false);
        relayout();
        RecyclerView pages = (RecyclerView) fragment.viewPager.getChildAt(0);
        PostViewHolder second = (PostViewHolder) pages.findViewHolderForAdapterPosition(1);
        assertEquals(View.VISIBLE, second.footerLayout.getVisibility());
        second.footerLayout.performClick(); // the affiliate product opens in the browser (no store app)
        assertEquals("https://www.amazon.in/dp/B07XYZ1234/?tag=YOUR_ASSOCIATE_TAG",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void quizSeekingGoesOnAfterAPauseAndAReopenedOverlay() {
        open(video("q1", "quiz", new VideoInfo(true, "A", "Which one?", "Yes.12000", "No.8000")));
        // Lowering the fragment to STARTED and raising it back to RESUMED acts as a pause; a seek
        // to 7950 is then still pulled back to 0, and so is one after onClosed and onReopen.
        activity.getSupportFragmentManager().beginTransaction().setMaxLifecycle(fragment, Lifecycle.State.STARTED).commitNow();
        activity.getSupportFragmentManager().beginTransaction().setMaxLifecycle(fragment, Lifecycle.State.RESUMED).commitNow();
        fragment.player.seekTo(7950); // the unanswered question replays from its start
        idle(200);
        assertEquals(0, fragment.player.getCurrentPosition());

        fragment.onClosed();
        fragment.onReopen();
        fragment.player.seekTo(7950);
        idle(200);
        assertEquals(0, fragment.player.getCurrentPosition());
    }

    /**
     * Rejecting q1 sets quizHighDone. After the swipe, the quiz times come from q2 (minimum 5000)
     * and quizHighDone is clear again.
     */
    @Test
    public void theNextQuizVideoStartsWithNeitherOptionAnswered() {
        PostViewHolder page = open(
                video("q1", "quiz", new VideoInfo(true, "B", "Which one?", "Yes.12000", "No.8000")),
                video("q2", "quiz", new VideoInfo(true, "A", "And this?", "Up.9000", "Down.5000")));
        page.rejectButton.performClick();
        assertTrue(fragment.quizHighDone);

        swipeTo(1);
        assertEquals(5000, fragment.quizTimeMin);
        assertFalse(fragment.quizHighDone);
    }

    /**
     * The header profile image opens an account dialog with the name stored at
     * userprofile/me/uname. Logout asks for confirmation, and its negative button is the one that
     * signs out. Afterwards a name change must leave profileDialogView as the same object, checked
     * with assertSame.
     */
    @Test
    public void headerAccountDialogLogsOut() {
        signIn("me");
        FirebaseDatabase.getInstance().getReference("userprofile/me/uname").setValue("Mia");
        open(video("v1", "short", null));
        idle(10);
        fragment.requireView().findViewById(R.id.profile_image).performClick();
        AlertDialog account = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Mia", ((TextView) account.findViewById(R.id.txtname)).getText().toString());

        account.findViewById(R.id.btnlogout).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        View shown = fragment.profileDialogView;
        FirebaseDatabase.getInstance().getReference("userprofile/me/uname").setValue("Mo");
        idle(10);
        assertSame(shown, fragment.profileDialogView); // the signed-out header follows no profile
    }

    @Test
    public void leavingAPageRecordsItsWatchTimeForThisDevice() {
        // Watch records are keyed by AppUtils.deviceId.
        AppUtils.deviceId = "device-1";
        open(video("v1", "short", null), video("v2", "PENDING", null));
        // The fragment's watch time is set directly instead of being played.
        fragment.accumulatedWatchTime = 1500; // played for 1.5 s
        // Swiping off v1 writes 1500 under its device entry; leaving v2, whose type is PENDING,
        // writes nothing under views/v2.
        swipeTo(1);
        assertEquals(1500L, value("views/v1/device-1/watchTime"));

        fragment.accumulatedWatchTime = 900; // a pending video's time is not recorded
        swipeTo(0);
        assertNull(value("views/v2"));
    }

    /**
     * Counts "No fill" log lines under the secondFragment tag, one for each interstitial load that
     * got no ad.
     */
    private static long noFills() {
        return ShadowLog.getLogsForTag("secondFragment").stream().filter(l -> l.msg.contains("No fill")).count();
    }

    /**
     * Ad settings are read from AdsSettings/AdsMob when the feed opens; secondaryLoadTime is
     * written as the string "5000" and still acts as a delay. Timeline: no answer by 1.5 s, the
     * first answer by 2.5 s (load set at 2000), and the retry's answer by 8 s in all.
     */
    @Test
    public void interstitialCountdownsComeFromTheAdSettings() {
        java.util.Map<String, Object> ads = new java.util.HashMap<>();
        ads.put("all", true);
        ads.put("shortsInterstitial", true);
        ads.put("firstLoadTimeShorts", 2000);
        ads.put("secondaryLoadTime", "5000");
        ads.put("InterstitialUnitIdShorts", "shorts-unit");
        ads.put("onBoardingDecay", 0);
        ads.put("commentBannerId", "comment-unit");
        ads.put("followersBannerId", "followers-unit");
        ads.put("editVideoInterstitialId", "edit-unit");
        FirebaseDatabase.getInstance().getReference("AdsSettings/AdsMob").setValue(ads);
        open(video("v1", "short", null));
        // The comment, followers and edit unit ids are expected in AppUtils.locale, appVersion and
        // fcmToken.
        assertEquals("comment-unit", AppUtils.locale);
        assertEquals("followers-unit", AppUtils.appVersion);
        assertEquals("edit-unit", AppUtils.fcmToken);

        idle(1500);
        assertEquals(0, noFills());
        idle(1000);
        assertEquals(1, noFills()); // first load after 2 s, answered "no fill"
        idle(5500);
        assertEquals(2, noFills()); // retried after the secondary delay
    }

    /**
     * The items' URLs cannot be loaded, so the player fails. The loop polls up to 100 times, about
     * 10 s of real time plus 10 s of looper time, until the pager moves to page 1. The error
     * snackbar must have been created.
     */
    @Test
    public void aBrokenVideoShowsItsErrorAndIsSkipped() throws Exception {
        open(video("v1", "short", null), video("v2", "short", null));
        for (int i = 0; i < 100 && fragment.viewPager.getCurrentItem() == 0; i++) {
            Thread.sleep(100); // the player loads on its own thread
            idle(100);
            relayout();
        }
        assertEquals(1, fragment.viewPager.getCurrentItem());
        assertNotNull(fragment.snackbar);
    }

    /**
     * Counts player error log lines under secondFragment by their message prefix.
     */
    private static long playerErrors() {
        return ShadowLog.getLogsForTag("secondFragment").stream().filter(l -> l.msg.startsWith("e.gM")).count();
    }

    /**
     * v1 fails and is skipped to page 1, then v2 fails. The extra 500 ms gives a repeated handler
     * time to log before the count is checked, and the pager must stay on page 1.
     */
    @Test
    public void eachPlayerErrorIsHandledOnceAfterAPageSwitch() throws Exception {
        open(video("v1", "short", null), video("v2", "short", null));
        for (int i = 0; i < 100 && playerErrors() < 2; i++) {
            Thread.sleep(100); // v1 fails and is skipped, then v2 fails
            idle(100);
            relayout();
        }
        idle(500);
        assertEquals(1, fragment.viewPager.getCurrentItem());
        assertEquals(2, playerErrors()); // not once more for the listener of the page left
    }

    // The home feed (no list given) asks for recommendations as it opens and again on its last
    // page; leaving it before either answer comes drops the answer.
    @Test
    public void leavingTheHomeFeedBeforeItsRecommendationsCome() {
        // Seeds two videos under videos, storing the title under tittle as the feed reads it.
        for (String id : Arrays.asList("v1", "v2")) {
            java.util.Map<String, Object> video = new java.util.HashMap<>();
            video.put("tittle", "Title " + id);
            video.put("url", "https://cdn.invalid/" + id + ".mp4");
            video.put("type", "short");
            FirebaseDatabase.getInstance().getReference("videos").child(id).setValue(video);
        }
        // The first pass tears the host down right after adding the fragment, while the opening
        // request is still pending. The second pass reaches the last page, so another request
        // starts, seen through loadingRecommendations, and then tears down. The test passes only
        // if idling after destroy handles the late answer without failing.
        for (int left = 0; left < 2; left++) {
            ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
            activity = host.get();
            TestAccounts.online(activity);
            // A null list with the last flag false gives the home feed, which loads its videos
            // from the database.
            fragment = new ShortsFragment(null, 0, false, false);
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            if (left == 1) {
                relayout();
                assertEquals(2, fragment.videos.size());
                fragment.viewPager.setCurrentItem(1, true); // on the last page more are asked for
                // Runs queued main-looper tasks one at a time, up to 1000, until the request flag
                // is set, so teardown comes before the answer.
                for (int i = 0; i < 1000 && !fragment.loadingRecommendations; i++) {
                    shadowOf(Looper.getMainLooper()).runOneTask();
                }
                assertTrue(fragment.loadingRecommendations);
            }
            host.pause().stop().destroy();
            idle(10);
        }
    }
}
