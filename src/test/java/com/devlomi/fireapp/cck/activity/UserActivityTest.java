/*
 * Checks the profile page that UserActivity hosts in its fragment container, for a user given by
 * the "userId" extra. Each test seeds bob, ann and bob's follower and following lists. It then
 * opens the page as a visitor, as the owner or while signed out, and checks the counts, the
 * buttons, the follow writes, reporting, the started intents and sharing. Two tests cover the
 * About tab's lifecycle: its bio listener count must stay flat when its view is rebuilt, and it
 * must still show after the activity is recreated. The open helper is static and is also used by
 * VideoGridTest.
 */
package com.devlomi.fireapp.cck.activity;

import static com.devlomi.fireapp.cck.activity.ProfileTestData.db;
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.devlomi.fireapp.R;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import app.shorts.UserProfileFragment;

@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {

    @Before
    public void setUp() {
        ProfileTestData.reset();
        // Bob is the only seeded profile marked vip and with an image; the visitor test expects
        // bannerImage visible on his page.
        db().child("userprofile/bob").setValue(map("uname", "Bob", "userName", "bob_b", "uimage", "https://img/bob", "vip", true));
        db().child("userprofile/ann").setValue(map("uname", "Ann", "userName", "ann_a"));
        // One follower and two followings for bob give the "1" and "2" counts asserted on his
        // page.
        db().child("followers/bob").setValue(map("cat", "1"));
        db().child("followings/bob").setValue(map("ann", "1", "cat", "1"));
        db().child("userBio/bob").setValue("Bob's bio");
    }

    /**
     * Builds UserActivity for the given user and advances the main looper by 500 ms, so delayed
     * work and database callbacks have run. It returns the fragment found in fragmentContainer.
     */
    static UserProfileFragment open(String userId) {
        UserActivity activity = Robolectric.buildActivity(UserActivity.class,
                new Intent().putExtra("userId", userId)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return (UserProfileFragment) activity.getSupportFragmentManager()
                .findFragmentById(activity.binding.fragmentContainer.getId());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void visitorSeesProfileFollowsUnfollowsAndReports() {
        // Signing in before opening makes ann a visitor of bob's page.
        ProfileTestData.signIn("ann");
        UserProfileFragment profile = open("bob");

        assertEquals("Bob", profile.binding.captionText.getText().toString());
        assertEquals("@bob_b", profile.binding.infoText.getText().toString());
        assertEquals(View.VISIBLE, profile.binding.bannerImage.getVisibility());
        // The count texts are trimmed because only the digits are compared.
        assertEquals("1", profile.binding.titleText.getText().toString().trim());
        assertEquals("2", profile.binding.subtitleText.getText().toString().trim());
        assertEquals(2, profile.binding.tabs.getTabCount());
        assertEquals("About", profile.binding.tabs.getTabAt(1).getText().toString());

        // Follow writes both mirrored entries; a second tap removes them.
        assertTrue(profile.binding.signUpButton.isShown());
        assertEquals(View.GONE, profile.binding.bottomLayout.getVisibility());
        assertEquals("Follow", profile.binding.signUpButton.getText().toString());
        profile.binding.signUpButton.performClick();
        ProfileTestData.idle();
        assertEquals("UnFollow", profile.binding.signUpButton.getText().toString());
        // Follow writes both sides: ann's following entry and bob's follower entry; only the
        // value's type is checked.
        assertTrue(value(db().child("followings/ann/bob")) instanceof String);
        assertTrue(value(db().child("followers/bob/ann")) instanceof String);
        profile.binding.signUpButton.performClick();
        ProfileTestData.idle();
        assertEquals("Follow", profile.binding.signUpButton.getText().toString());
        assertNull(value(db().child("followers/bob/ann")));

        // The flag reports the user with the chosen reason.
        profile.binding.avatarImage.performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        // option_2 selects the reason stored as "Violent or repulsive content"; in this dialog the
        // negative button sends the report.
        report.findViewById(R.id.option_2).performClick();
        report.findViewById(R.id.negative_button).performClick();
        ProfileTestData.idle();
        Map<String, Object> entry = (Map<String, Object>) value(db().child("reportedUsers/bob"));
        assertEquals("ann", entry.get("userId"));
        assertEquals("Violent or repulsive content", entry.get("msg"));
    }

    @Test
    public void ownProfileOffersEditAndStats() {
        ProfileTestData.signIn("ann");
        UserProfileFragment profile = open("ann");

        assertEquals(View.GONE, profile.binding.signUpButton.getVisibility());
        assertEquals(View.VISIBLE, profile.binding.bottomLayout.getVisibility());
        // no followers, followings or videos: each count shows 0
        assertEquals("0 0 0", profile.binding.titleText.getText() + " " + profile.binding.subtitleText.getText() + " " + profile.binding.hintText.getText());
        assertEquals("Your stats", profile.binding.actionButton.getText().toString());
        profile.binding.actionButton.performClick();
        // getNextStartedActivity takes intents off a queue, so each later call sees the next one
        // started.
        Intent stats = shadowOf(profile.getActivity()).getNextStartedActivity();
        assertEquals(ViewStatsActivity.class.getName(), stats.getComponent().getClassName());
        assertTrue(profile.binding.signInButton.isShown());
        assertEquals("Edit profile", profile.binding.signInButton.getText().toString());
        profile.binding.signInButton.performClick();
        Intent edit = shadowOf(profile.getActivity()).getNextStartedActivity();
        assertEquals(UpdateProfileActivity.class.getName(), edit.getComponent().getClassName());
        // ann has no uimage: sharing still sends the link
        profile.binding.thumbnailImage.performClick();
        ProfileTestData.idle();
        Intent share = shadowOf(profile.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("\nHey there, Please follow me on "));
    }

    @Test
    public void signedOutFollowAsksToLogIn() {
        // No signIn here, so after reset nobody is signed in and Follow must ask to log in.
        UserProfileFragment profile = open("bob");

        profile.binding.signUpButton.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Nothing may be written while signed out.
        assertNull(value(db().child("followers/bob/ann")));
    }

    @Test
    public void aboutPageKeepsOneBioListenerWhenItsViewIsMadeAgain() {
        UserProfileFragment profile = open("bob");
        profile.binding.pager.setCurrentItem(1, false);
        ProfileTestData.idle();
        // "f1" is the tag FragmentStateAdapter gives the fragment for item id 1, the About page.
        Fragment bio = profile.getChildFragmentManager().findFragmentByTag("f1");
        int listeners = liveListeners();
        // the view is made again, as on return from the back stack
        profile.getChildFragmentManager().beginTransaction().detach(bio).commitNow();
        profile.getChildFragmentManager().beginTransaction().attach(bio).commitNow();
        assertEquals(listeners, liveListeners());
        db().child("userBio/bob").setValue("New bio");
        ProfileTestData.idle();
        // The rebuilt view must still get live updates from userBio/bob.
        assertEquals("New bio", ((TextView) bio.requireView().findViewById(R.id.bio_text)).getText().toString());
    }

    @Test
    public void aboutPageStillShowsAfterTheActivityIsRecreated() {
        ActivityController<UserActivity> controller = Robolectric.buildActivity(UserActivity.class,
                new Intent().putExtra("userId", "bob")).setup();
        // The profile page is the first fragment of the activity's manager.
        UserProfileFragment profile = (UserProfileFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
        profile.binding.pager.setCurrentItem(1, false);
        ProfileTestData.idle();
        // After recreate the old fragment instances are gone, so the profile is looked up again
        // and the About page re-selected.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        profile = (UserProfileFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
        profile.binding.pager.setCurrentItem(1, false);
        ProfileTestData.idle();
        TextView bio = profile.getChildFragmentManager().findFragmentByTag("f1").requireView().findViewById(R.id.bio_text);
        assertEquals("Bob's bio", bio.getText().toString());
    }

    /**
     * Counts live database listeners from the repo's registrations list, read by reflection; the
     * SDK has no public count.
     */
    private static int liveListeners() {
        Object repo = ReflectionHelpers.getField(FirebaseDatabase.getInstance(), "repo");
        return ReflectionHelpers.<List<?>>getField(repo, "registrations").size();
    }
}
