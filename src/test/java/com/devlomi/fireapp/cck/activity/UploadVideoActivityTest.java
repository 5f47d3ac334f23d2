/*
 * Drives the video upload screen for the signed-in "ann", with categories read from the Categories
 * node. The first test covers the whole flow: the file picker opens on start, a category card is
 * picked, and a short title is refused. A valid title then writes one PENDING entry under
 * uploads/ann and a full request under uploadRequests, both with the same key. The second test
 * makes the picked file unreadable at copy time and expects the progress dialog closed, a toast
 * and no record. The third scrolls a long category list so card holders are recycled, and checks
 * that each card shows only its own selection state.
 */
package com.devlomi.fireapp.cck.activity;

import static com.devlomi.fireapp.cck.activity.ProfileTestData.db;
import static com.devlomi.fireapp.cck.activity.ProfileTestData.idle;
import static com.devlomi.fireapp.cck.activity.ProfileTestData.map;
import static com.devlomi.fireapp.cck.activity.ProfileTestData.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.devlomi.fireapp.R;

import holder.CategoryHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UploadVideoActivityTest {

    @Before
    public void setUp() {
        ProfileTestData.reset();
        ProfileTestData.signIn("ann");
        // limit 1 allows one selected category; countLabel shows selected/limit, so one pick reads
        // "1/1".
        db().child("Categories").setValue(map("limit", 1, "list", map("Comedy", "Comedy", "Music", "Music")));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void picksValidatesUploadsAndWritesPendingRecords() throws Exception {
        UploadVideoActivity activity = Robolectric.buildActivity(UploadVideoActivity.class).setup().get();
        idle();

        // The picker opens at once; a 2 MB clip comes back.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Intent picked = new Intent().setData(PickedFiles.create(activity, "clip.mp4", 2 * 1024 * 1024));
        // Routes the picked 2 MB clip back to the pending pick request, as the system picker
        // would.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, picked);

        RecyclerView categories = activity.binding.categoriesList;
        // A RecyclerView binds no holders until it is measured and laid out; without this,
        // findViewHolderForAdapterPosition returns null.
        categories.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        categories.layout(0, 0, 1000, 400);
        // Picks the card at position 0, which the request below records as "Comedy".
        categories.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("1/1", activity.binding.countLabel.getText().toString());

        // A title under 4 characters is refused.
        activity.binding.titleInput.setText("Cat");
        activity.binding.uploadButton.performClick();
        idle();
        assertEquals("The tittle is too short", activity.binding.titleInput.getError().toString());
        // A refused title must leave uploads/ann absent.
        assertNull(value(db().child("uploads/ann")));

        activity.binding.titleInput.setText("Cat tricks");
        activity.binding.uploadButton.performClick();
        ProfileTestData.idleUntil(activity::isFinishing);

        assertTrue(activity.isFinishing());
        Map<String, Object> uploads = (Map<String, Object>) value(db().child("uploads/ann"));
        assertEquals(1, uploads.size());
        String key = uploads.keySet().iterator().next();
        // The upload entry holds only its status; the details live under uploadRequests at the
        // same key.
        assertEquals(map("status", "PENDING"), uploads.get(key));
        Map<String, Object> request = (Map<String, Object>) value(db().child("uploadRequests").child(key));
        assertEquals("Cat tricks", request.get("tittle"));
        assertEquals("Comedy", request.get("category"));
        assertEquals("ann", request.get("creatorId"));
        assertEquals("PENDING", request.get("status"));
        // The stored file name must look like upload_ followed by digits, with the .mp4 extension
        // kept.
        assertTrue((String) request.get("fileName"), ((String) request.get("fileName")).matches("upload_\\d+\\.mp4"));
    }

    @Test
    public void aCopyThatFailsClosesTheDialogAndSaysSo() {
        UploadVideoActivity activity = Robolectric.buildActivity(UploadVideoActivity.class).setup().get();
        idle();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        Intent picked = new Intent().setData(PickedFiles.create(activity, "clip.mp4", 1024));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        // The clip can no longer be read when the upload copies it.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(picked.getData(), () -> new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("unreadable");
            }
        });
        RecyclerView categories = activity.binding.categoriesList;
        categories.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        categories.layout(0, 0, 1000, 400);
        categories.findViewHolderForAdapterPosition(0).itemView.performClick();
        activity.binding.titleInput.setText("Cat tricks");
        activity.binding.uploadButton.performClick();
        idle();

        // The progress dialog must be closed again after the failed copy.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        assertNull(value(db().child("uploads/ann")));
    }

    @Test
    public void scrolledCardsShowTheirOwnItemsSelection() {
        Map<String, Object> list = new HashMap<>();
        // Adds 60 topics, Topic10 to Topic69; the two-digit numbers keep every label the same
        // length.
        for (int i = 10; i < 70; i++) list.put("Topic" + i, "Topic" + i);
        db().child("Categories").setValue(map("limit", 1, "list", list));
        UploadVideoActivity activity = Robolectric.buildActivity(UploadVideoActivity.class).setup().get();
        idle();
        RecyclerView categories = activity.binding.categoriesList;
        // A 300 px wide list shows only a few cards, so scrolling forces holders to be recycled
        // for other positions.
        categories.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        categories.layout(0, 0, 300, 400);
        categories.findViewHolderForAdapterPosition(0).itemView.performClick();

        // Scrolling on, the first card's holder comes back for other, unselected topics.
        for (int step = 0; step < 40; step++) {
            categories.scrollBy(100, 0);
            for (int i = 0; i < categories.getChildCount(); i++) {
                View child = categories.getChildAt(i);
                CategoryHolder card = (CategoryHolder) categories.getChildViewHolder(child);
                // Only adapter position 0 was tapped, so only it may show the check icon; every
                // other card must show the default one.
                int icon = categories.getChildAdapterPosition(child) == 0 ? R.drawable.ic_category_check : R.drawable.ic_category_default;
                assertEquals(card.labelView.getText().toString(), icon, shadowOf(card.iconView.getDrawable()).getCreatedFromResId());
            }
        }
        // Back at the start, a tap on the second topic moves the check over from the first.
        for (int i = 0; i < 40; i++) categories.scrollBy(-100, 0);
        categories.findViewHolderForAdapterPosition(1).itemView.performClick();
        CategoryHolder first = (CategoryHolder) categories.findViewHolderForAdapterPosition(0);
        assertEquals(R.drawable.ic_category_default, shadowOf(first.iconView.getDrawable()).getCreatedFromResId());
        // With limit 1, tapping a second topic moves the selection instead of adding to it, so the
        // count stays "1/1".
        assertEquals("1/1", activity.binding.countLabel.getText().toString());
    }
}
