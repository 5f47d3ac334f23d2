/*
 * Checks the profile editor for a signed-in user "ann". It seeds her profile and bio, plus a user
 * name already owned by "bob". It opens the editor and checks that the inputs are preloaded. It
 * then feeds back a cropped picture, gets a refusal for the taken user name, and saves a new name,
 * user name and empty bio. Finally it checks every database record the save writes, including the
 * uploaded picture's URL.
 */
package com.devlomi.fireapp.cck.activity;

import static com.devlomi.fireapp.cck.activity.ProfileTestData.db;
import static com.devlomi.fireapp.cck.activity.ProfileTestData.idle;
import static com.devlomi.fireapp.cck.activity.ProfileTestData.map;
import static com.devlomi.fireapp.cck.activity.ProfileTestData.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;

import com.canhub.cropper.CropImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;


@RunWith(RobolectricTestRunner.class)
public class UpdateProfileActivityTest {

    @Before
    public void setUp() {
        // Shared test data is cleared before signing in and seeding, so records from an earlier
        // test cannot reach the preloaded inputs.
        ProfileTestData.reset();
        ProfileTestData.signIn("ann");
        db().child("userprofile/ann").setValue(map("uname", "Ann", "userName", "ann_a"));
        db().child("userBio/ann").setValue("Hello all");
        // userNames maps a user name to its owner's id; this entry makes "bob_b" taken for the
        // refusal below.
        db().child("userNames/bob_b").setValue("bob");
    }

    @Test
    public void savesNameUniqueUserNameBioAndCroppedPicture() throws Exception {
        UpdateProfileActivity activity = Robolectric.buildActivity(UpdateProfileActivity.class).setup().get();
        // Lets queued callbacks run, so the values loaded from the seeded records are in the
        // inputs before the asserts read them.
        idle();
        assertEquals("ann_a", activity.binding.userNameInput.getText().toString());
        assertEquals("Hello all", activity.binding.bioInput.getText().toString());

        // The change-picture button opens the cropper; its result is a cropped file.
        activity.binding.changeImageButton.performClick();
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);
        // The same small file Uri serves as both the original and the cropped Uri in the result
        // built next.
        Uri uri = PickedFiles.create(activity, "cropped.jpg", 3);
        Intent result = new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT,
                new CropImage.ActivityResult(uri, uri, null, new float[8], new Rect(), 0, new Rect(), 1));
        // The result is delivered straight to onActivityResult, with the request code the crop was
        // started with.
        activity.onActivityResult(crop.requestCode, Activity.RESULT_OK, result);

        // A taken user name is refused.
        activity.binding.userNameInput.setText("bob_b");
        activity.binding.updateButton.performClick();
        idle();
        // The error is read only after idling, because the uniqueness check answers through a
        // database read.
        assertEquals("This user name already exists", activity.binding.userNameInput.getError().toString());

        activity.binding.nameInput.setText("Ann Lee");
        activity.binding.userNameInput.setText("ann_lee");
        // An empty bio is still written, as "" rather than a removed node, as the assert on
        // userBio shows.
        activity.binding.bioInput.setText("");
        activity.binding.updateButton.performClick();
        // Saving ends by finishing the activity, so the looper is run until then rather than for a
        // fixed time.
        ProfileTestData.idleUntil(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertEquals("Ann Lee", value(db().child("userprofile/ann/uname")));
        assertEquals("ann_lee", value(db().child("userprofile/ann/userName")));
        assertEquals("ann", value(db().child("userNames/ann_lee")));
        assertEquals("", value(db().child("userBio/ann")));
        String image = (String) value(db().child("userprofile/ann/uimage"));
        // Only the end of the URL is checked; it carries the user id "ann".
        assertTrue(image, image.endsWith("public/images/rawann.JPG"));
    }
}
