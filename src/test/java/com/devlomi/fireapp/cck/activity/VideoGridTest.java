/*
 * Checks the videos tab of a user's profile page, opened through UserActivityTest.open. Bob has
 * one VERIFIED upload, v1, with its record under videos, and one PENDING upload, v2, with its
 * record under uploadRequests. The owner sees both rows with status and view counts; a visitor
 * sees only the published one. The options sheet offers different actions to each, and deleting
 * removes the upload entry and the video record. A thumbnail tap opens the player in
 * shortsContainer on top of the profile. The last test checks that the grid fills again after the
 * activity is recreated.
 */
package com.devlomi.fireapp.cck.activity;

import static com.devlomi.fireapp.cck.activity.ProfileTestData.db;
import static com.devlomi.fireapp.cck.activity.ProfileTestData.idle;
import static com.devlomi.fireapp.cck.activity.ProfileTestData.map;
import static com.devlomi.fireapp.cck.activity.ProfileTestData.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.devlomi.fireapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import app.shorts.ShortsFragment;
import app.shorts.UserProfileFragment;
import app.shorts.UserVideosFragment;

@RunWith(RobolectricTestRunner.class)
public class VideoGridTest {

    @Before
    public void setUp() {
        ProfileTestData.reset();
        db().child("userprofile/bob").setValue(map("uname", "Bob", "userName", "bob_b"));
        db().child("uploads/bob").setValue(map("v1", map("status", "VERIFIED"), "v2", map("status", "PENDING")));
        db().child("videos/v1").setValue(map("tittle", "Clip one", "desc", "first", "thumbnail", "https://img/v1",
                "url", "https://cdn/v1", "creatorId", "bob", "type", "short"));
        db().child("uploadRequests/v2").setValue(map("tittle", "Clip two", "desc", "second", "thumbnail", "https://img/v2",
                "url", "https://cdn/v2", "creatorId", "bob", "status", "PENDING"));
        // Two entries under views/v1 make its view count "2".
        db().child("views/v1").setValue(map("d1", map("watchTime", 1), "d2", map("watchTime", 2)));
    }

    /**
     * The videos tab is the first child fragment of the profile; the grid is its recycler_view_4.
     */
    private static RecyclerView grid(UserProfileFragment profile) {
        Fragment videos = profile.getChildFragmentManager().getFragments().get(0);
        assertTrue(videos instanceof UserVideosFragment);
        return videos.requireView().findViewById(R.id.recycler_view_4);
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row not laid out, so this helper only
     * works for visible rows.
     */
    private static View row(RecyclerView grid, int position, int id) {
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void ownerSeesAllVideosWithStatusAndViewsDeletesOneAndOpensThePlayer() {
        ProfileTestData.signIn("bob");
        UserProfileFragment profile = UserActivityTest.open("bob");
        RecyclerView grid = grid(profile);

        // hintText holds the video count: 2 for the owner here, 1 for the visitor in the recreate
        // test.
        assertEquals("2", profile.binding.hintText.getText().toString());
        assertEquals(2, grid.getAdapter().getItemCount());
        // Newest upload first: v2 (in review), then v1 (published, 2 views).
        assertEquals(View.VISIBLE, row(grid, 0, R.id.item_subtitle).getVisibility());
        assertEquals("2", ((android.widget.TextView) row(grid, 1, R.id.date_text)).getText().toString().trim());

        row(grid, 0, R.id.logo_image).performClick();
        // On a video still in review, the options tap gives a toast instead of a sheet.
        assertEquals("This video is In Review.", ShadowToast.getTextOfLatestToast());

        // Options of the published video: edit and delete; delete removes both records.
        row(grid, 1, R.id.logo_image).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.edit_button).getVisibility());
        // The owner's sheet offers edit and hides report; the visitor's sheet below hides delete
        // instead.
        assertEquals(View.GONE, sheet.findViewById(R.id.report_button).getVisibility());
        sheet.findViewById(R.id.delete_button).performClick();
        // android.R.id.button1 is the confirm dialog's positive button.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idle();
        assertNull(value(db().child("uploads/bob/v1")));
        assertNull(value(db().child("videos/v1")));

        // Tapping a thumbnail opens the player over the profile at that video.
        row(grid, 0, R.id.image_view).performClick();
        idle();
        UserActivity activity = (UserActivity) profile.requireActivity();
        assertEquals(View.VISIBLE, activity.binding.shortsContainer.getVisibility());
        Fragment player = activity.getSupportFragmentManager().findFragmentById(activity.binding.shortsContainer.getId());
        assertTrue(player instanceof ShortsFragment);
        // The player is added over the profile, so the profile fragment stays added.
        assertTrue(profile.isAdded());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void visitorSeesPublishedVideosReportsAndSharesOne() {
        // "cat" is a visitor, so only the VERIFIED upload is listed.
        ProfileTestData.signIn("cat");
        UserProfileFragment profile = UserActivityTest.open("bob");
        RecyclerView grid = grid(profile);
        assertEquals(1, grid.getAdapter().getItemCount());

        row(grid, 0, R.id.logo_image).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, sheet.findViewById(R.id.delete_button).getVisibility());
        sheet.findViewById(R.id.report_button).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        // option_6 is stored as "Spam or misleading"; the negative button sends the report.
        report.findViewById(R.id.option_6).performClick();
        report.findViewById(R.id.negative_button).performClick();
        idle();
        Map<String, Object> entry = (Map<String, Object>) value(db().child("reportedVideos/v1"));
        assertEquals("cat", entry.get("userId"));
        assertEquals("Spam or misleading", entry.get("msg"));

        row(grid, 0, R.id.logo_image).performClick();
        // The sheet is opened again because the first one was used for the report.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_button).performClick();
        idle();
        Intent share = shadowOf(profile.requireActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).endsWith("Watch this Amazing Video Now!"));
    }

    @Test
    public void gridStillFillsAfterTheActivityIsRecreated() {
        ProfileTestData.signIn("cat");
        ActivityController<UserActivity> controller = Robolectric.buildActivity(UserActivity.class,
                new Intent().putExtra("userId", "bob")).setup();
        // Recreates right after setup, then advances the looper 500 ms so the restored fragments
        // can load.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        UserActivity activity = controller.get();
        UserProfileFragment profile = (UserProfileFragment) activity.getSupportFragmentManager()
                .findFragmentById(activity.binding.fragmentContainer.getId());
        assertEquals(1, grid(profile).getAdapter().getItemCount());
        assertEquals("1", profile.binding.hintText.getText().toString());
    }
}
