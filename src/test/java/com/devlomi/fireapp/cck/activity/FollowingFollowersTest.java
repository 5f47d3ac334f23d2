/*
 * Robolectric tests cover the followers and following screen for the user bob, whose pages sit in
 * a view pager, each with a RecyclerView of rows. setUp seeds cat and dan as bob's followers and
 * one following from ann to cat, so rows can show both follow states. open passes the page type as
 * an extra and advances the main looper by 500 ms so list loads finish. row then reads a view
 * holder from the first fragment's list.
 */
package com.devlomi.fireapp.cck.activity;

import static com.devlomi.fireapp.cck.activity.ProfileTestData.db;
import static com.devlomi.fireapp.cck.activity.ProfileTestData.idle;
import static com.devlomi.fireapp.cck.activity.ProfileTestData.map;
import static com.devlomi.fireapp.cck.activity.ProfileTestData.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.devlomi.fireapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.shorts.FollowListFragment;

@RunWith(RobolectricTestRunner.class)
public class FollowingFollowersTest {

    @Before
    public void setUp() {
        ProfileTestData.reset();
        db().child("userprofile/cat").setValue(map("uname", "Cat", "userName", "cat_c"));
        db().child("userprofile/dan").setValue(map("uname", "Dan", "userName", "dan_d", "vip", "true"));
        db().child("followers/bob").setValue(map("cat", "1", "dan", "2"));
        db().child("followings/ann/cat").setValue("1");
    }

    private static FollowingFollowers open(int type) {
        // With type 1 the screen opens on the second page, as the empty-list test checks through
        // the pager's current item.
        Intent intent = new Intent().putExtra("userId", "bob").putExtra("name", "@bob_b").putExtra("type", type);
        FollowingFollowers activity = Robolectric.buildActivity(FollowingFollowers.class, intent).setup().get();
        // idleFor moves the looper clock forward, so tasks posted with a delay of up to 500 ms
        // also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return activity;
    }

    private static RecyclerView.ViewHolder row(FollowingFollowers activity, int position) {
        RecyclerView list = activity.getSupportFragmentManager().getFragments().get(0).requireView().findViewById(R.id.recycler_view);
        // The holder is null if that position has not been laid out, and the caller then fails
        // when it reads its views.
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void followersListShowsRowsWithFollowStateAndFollowsFromARow() {
        ProfileTestData.signIn("ann");
        FollowingFollowers activity = open(0);
        assertEquals("@bob_b", activity.binding.titleText.getText().toString());

        // Rows come in the seeded order, cat then dan; cat shows UnFollow because ann already
        // follows cat.
        RecyclerView.ViewHolder cat = row(activity, 0);
        RecyclerView.ViewHolder dan = row(activity, 1);
        assertEquals("@cat_c", ((TextView) cat.itemView.findViewById(R.id.user_name_text)).getText().toString());
        assertEquals("UnFollow", ((Button) cat.itemView.findViewById(R.id.follow_button)).getText().toString());
        Button follow = dan.itemView.findViewById(R.id.follow_button);
        assertEquals("Follow", follow.getText().toString());

        // Following dan from the row writes both sides, followings/ann/dan and followers/dan/ann,
        // and flips the button text.
        follow.performClick();
        idle();
        assertEquals("UnFollow", follow.getText().toString());
        assertTrue(value(db().child("followings/ann/dan")) instanceof String);
        assertTrue(value(db().child("followers/dan/ann")) instanceof String);

        // Tapping the row itself, not its button, opens dan's profile.
        dan.itemView.performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("dan", profile.getStringExtra("userId"));
    }

    @Test
    public void emptyFollowingTabSaysSoAndSignedOutFollowAsksToLogIn() {
        // No one is signed in here, since reset signed out.
        FollowingFollowers activity = open(1);
        assertEquals(1, activity.binding.viewPager.getCurrentItem());
        // The second fragment is the following page; bob follows nobody, so it shows its empty
        // text.
        TextView empty = activity.getSupportFragmentManager().getFragments().get(1).requireView().findViewById(R.id.title_text);
        assertEquals("List is empty", empty.getText().toString());

        activity.binding.viewPager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // A follow tap while signed out must show a dialog.
        row(activity, 0).itemView.findViewById(R.id.follow_button).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pageBuiltBeforeItsViewListsOnceShown() {
        FollowingFollowers activity = open(0);
        // The page is built and idled before it is attached, so its data can arrive before it has
        // a view; after commitNow its list must still hold two rows.
        FollowListFragment page = new FollowListFragment("bob", 1);
        idle();
        activity.getSupportFragmentManager().beginTransaction().add(page, "later").commitNow();
        idle();
        RecyclerView list = page.requireView().findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void listStillShowsAfterTheActivityIsRecreated() {
        Intent intent = new Intent().putExtra("userId", "bob").putExtra("name", "@bob_b");
        ActivityController<FollowingFollowers> controller = Robolectric.buildActivity(FollowingFollowers.class, intent).setup();
        // No type extra is given; after recreate the rows are built again and dan still sits at
        // position 1.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("@dan_d", ((TextView) row(controller.get(), 1).itemView.findViewById(R.id.user_name_text)).getText().toString());
    }
}
