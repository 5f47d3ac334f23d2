/*
 * Checks the stats screen for "ann": uploads of every status are counted, but views and likes come
 * only from VERIFIED uploads, with each views entry counting once whatever its watchTime.
 */
package com.devlomi.fireapp.cck.activity;

import static com.devlomi.fireapp.cck.activity.ProfileTestData.db;
import static com.devlomi.fireapp.cck.activity.ProfileTestData.idle;
import static com.devlomi.fireapp.cck.activity.ProfileTestData.map;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewStatsActivityTest {

    @Before
    public void setUp() {
        ProfileTestData.reset();
    }

    @Test
    public void countsAllUploadsAndSumsViewsAndLikesOfVerifiedOnes() {
        ProfileTestData.signIn("ann");
        db().child("uploads/ann/u1").setValue(map("status", "VERIFIED", "key", "v1"));
        db().child("uploads/ann/u2").setValue(map("status", "VERIFIED", "key", "v2"));
        db().child("uploads/ann/u3").setValue(map("status", "PENDING", "key", "v3"));
        db().child("views/v1").setValue(map("d1", map("watchTime", 5), "d2", map("watchTime", 7)));
        db().child("views/v2").setValue(map("d3", map("watchTime", 1)));
        // v3's two views are ignored because u3 is PENDING; counting them would give 5.
        db().child("views/v3").setValue(map("d4", map("watchTime", 1), "d5", map("watchTime", 1)));
        db().child("likes/videos/v1").setValue(map("bob", true));

        ViewStatsActivity activity = Robolectric.buildActivity(ViewStatsActivity.class).setup().get();
        idle();

        assertEquals("3", activity.binding.uploadsCount.getText().toString().trim());
        // v1 has 2 entries and v2 has 1, giving 3; summing watchTime instead would give 13.
        assertEquals("3", activity.binding.viewsCount.getText().toString().trim());
        // One entry under likes/videos/v1 gives 1.
        assertEquals("1", activity.binding.likesCount.getText().toString().trim());
    }
}
