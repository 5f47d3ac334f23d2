/*
 * Opens the video editor for a seeded video as the signed-in user ann and checks that the title
 * field shows the stored title. It then changes both fields and presses update, and checks that
 * the database holds the new values and that a dialog is showing.
 */
package com.devlomi.fireapp.cck.activity;

import static com.devlomi.fireapp.cck.activity.ProfileTestData.db;
import static com.devlomi.fireapp.cck.activity.ProfileTestData.idle;
import static com.devlomi.fireapp.cck.activity.ProfileTestData.map;
import static com.devlomi.fireapp.cck.activity.ProfileTestData.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.devlomi.fireapp.comments.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EditVideoActivityTest {

    @Before
    public void setUp() {
        ProfileTestData.reset();
        // These static AppUtils fields outlive a single test, so they are cleared to keep one
        // test's token and poll time from reaching the next.
        AppUtils.fcmToken = null;
        AppUtils.lastPollTime = 0;
    }

    @Test
    public void savesChangedTitleAndDescriptionThenConfirms() {
        ProfileTestData.signIn("ann");
        // The title is stored under the key tittle as spelled, and the screen must read and write
        // that same key.
        db().child("videos/v1").setValue(map("tittle", "Cats", "desc", "old", "thumbnail", "https://img/v1"));
        Intent intent = new Intent().putExtra("videoId", "v1");
        EditVideoActivity activity = Robolectric.buildActivity(EditVideoActivity.class, intent).setup().get();
        idle();
        assertEquals("Cats", activity.binding.titleInput.getText().toString());

        activity.binding.titleInput.setText("Cats at play");
        activity.binding.descInput.setText("new words");
        // After update the test idles before reading, so the database writes and the confirmation
        // dialog have run.
        activity.binding.updateButton.performClick();
        idle();

        assertEquals("Cats at play", value(db().child("videos/v1/tittle")));
        assertEquals("new words", value(db().child("videos/v1/desc")));
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(done.isShowing());
    }
}
