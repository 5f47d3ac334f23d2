/*
 * Drives this package's MainActivity and SplashActivity under Robolectric against the backend that
 * TestAccounts seeds with put, settles with idle and reads back with valueAt. The home test runs a
 * signed-out activity for the feed and the login gate. It then runs a signed-in one through the
 * edit-profile dialog: a rejected name, a cropped photo and a saved name. The link test feeds
 * built dynamic links to the splash and checks which activity it starts. tearDown resets the
 * global state both tests change.
 */
package com.devlomi.fireapp.comments;

import static app.firebase.sync.TestAccounts.idle;
import static app.firebase.sync.TestAccounts.put;
import static app.firebase.sync.TestAccounts.valueAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;

import androidx.appcompat.app.AppCompatDelegate;

import com.canhub.cropper.CropImage;
import com.devlomi.fireapp.cck.activity.PickedFiles;
import com.devlomi.fireapp.cck.activity.UploadVideoActivity;
import com.devlomi.fireapp.cck.activity.UserActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.Collection;

import app.firebase.sync.TestAccounts;

import org.robolectric.RuntimeEnvironment;

import app.shorts.ShortsFragment;
import app.shorts.UserProfileFragment;

/** The comments package's own screens: its home with the edit-profile dialog, and the link entry. */
@RunWith(RobolectricTestRunner.class)
public class CommentsScreensTest {

    @After
    public void tearDown() {
        FirebaseAuth.getInstance().signOut();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM); // the link entry forces night mode
        AppUtils.currentVideoId = null;
    }

    /**
     * Pops the next started activity from the shadow's queue and returns its class name, or null
     * if none was started.
     */
    private static String next(Activity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void homeGatesUploadAndProfile_editProfileSavesAUniqueNameAndTheCroppedPhoto() throws Exception {
        // Signing out right after start makes the first MainActivity run as a guest; signIn brings
        // the same account back later.
        TestAccounts.start("me", "+15550000001");
        FirebaseAuth.getInstance().signOut();
        put("videos/v1", java.util.Collections.singletonMap("url", "https://cdn.invalid/v1.m3u8"));
        TestAccounts.online(RuntimeEnvironment.getApplication());
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity signedOut = first.get();
        idle();
        ShortsFragment feed = (ShortsFragment) signedOut.getSupportFragmentManager()
                .findFragmentById(signedOut.binding.fragmentContainer.getId());
        assertEquals("v1", feed.videos.get(0).getPath()); // the home feed comes from the recommendations
        // Signed out, upload opens a login dialog instead of starting an activity.
        signedOut.binding.uploadButton.performClick();
        assertEquals("Please Login", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        TestAccounts.signIn("me", "+15550000001");
        put("userprofile/me/uname", "Mia");
        // Reserves the name 'taken' for another user, u9, so the first save attempt hits a
        // conflict.
        put("userNames/taken", "u9");
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = second.get();
        idle();
        home.binding.bottomNavigation.setSelectedItemId(R.id.profile); // no user name yet: the edit-profile dialog
        idle();
        assertTrue(home.editProfileDialog.isShowing());
        assertEquals("Mia", home.dialogBinding.phoneInput.getText().toString());

        // The header starts an activity for result, and the code 203 it uses is the one fed back
        // to onActivityResult below.
        home.dialogBinding.headerLayout.performClick();
        ShadowActivity.IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);
        // The provider and the three-byte stream let the cropped URI be opened and read when the
        // photo is saved.
        Robolectric.setupContentProvider(PickedFiles.class, "test.picked");
        Uri photo = Uri.parse("content://test.picked/cropped.jpg");
        shadowOf(home.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(new byte[3]));
        // The original and cropped URIs are the same photo; the other arguments are empty values.
        home.onActivityResult(203, Activity.RESULT_OK, new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT,
                new CropImage.ActivityResult(photo, photo, null, new float[8], new Rect(), 0, new Rect(), 1)));

        // emailInput holds the user name and subtitleText acts as save. With 'taken' mapped to u9,
        // the save only sets an error and the dialog stays open.
        home.dialogBinding.emailInput.setText("taken");
        home.dialogBinding.subtitleText.performClick();
        idle();
        assertEquals("This user name already exists", home.dialogBinding.emailInput.getError().toString());

        home.dialogBinding.emailInput.setText("mia_m");
        home.dialogBinding.subtitleText.performClick();
        // Saving takes several asynchronous rounds, so this idles until the dialog closes, at most
        // 100 times. A stuck save then fails the asserts below instead of hanging the test.
        for (int i = 0; i < 100 && home.editProfileDialog.isShowing(); i++) idle();
        assertFalse(home.editProfileDialog.isShowing());
        assertEquals("Successfully updated profile.", ShadowToast.getTextOfLatestToast());
        // The name is written twice, into the profile and into the userNames index pointing back
        // at uid me, and the photo URL lands in uimage.
        assertEquals("mia_m", valueAt("userprofile/me/userName"));
        assertEquals("me", valueAt("userNames/mia_m"));
        assertEquals("https://cdn.example/public/images/rawme.JPG", valueAt("userprofile/me/uimage"));

        // With a name saved, upload starts UploadVideoActivity and profile shows
        // UserProfileFragment instead of the dialog.
        home.binding.uploadButton.performClick();
        assertEquals(UploadVideoActivity.class.getName(), next(home));
        home.binding.bottomNavigation.setSelectedItemId(R.id.profile);
        idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(home.binding.fragmentContainer.getId())
                instanceof UserProfileFragment);
        first.pause().stop().destroy();
        second.pause().stop().destroy();
    }

    /**
     * Wraps the deep link in a built dynamic link under the test domain and returns it as a VIEW
     * intent, the way an opened link reaches the splash.
     */
    private static Intent link(String deepLink) {
        Uri dynamic = FirebaseDynamicLinks.getInstance().createDynamicLink().setLink(Uri.parse(deepLink))
                .setDomainUriPrefix("https://shorts.example").buildDynamicLink().getUri();
        return new Intent(Intent.ACTION_VIEW, dynamic);
    }

    /**
     * Launches SplashActivity with the intent, requires that it finished itself, and returns the
     * intent it started after destroying it. A null result makes the callers' getComponent calls
     * throw.
     */
    private static Intent routed(Intent intent) {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, intent).setup();
        idle();
        assertTrue(controller.get().isFinishing());
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        controller.pause().stop().destroy();
        return started;
    }

    @Test
    public void linkEntryRoutesByLink_signedOutToTheAppSplash() throws Exception {
        TestAccounts.start("me", "+15550000001");
        // The entry forces night mode, which recreates every open AppCompat activity: those that
        // earlier tests left open are not this test's.
        Field open = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        open.setAccessible(true);
        ((Collection<?>) open.get(null)).clear();
        // A userid link opens UserActivity with the id as the userId extra.
        Intent profile = routed(link("https://shorts.example/myrefer.php?userid=u1"));
        assertEquals(UserActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("u1", profile.getStringExtra("userId"));
        // A custid link goes to the MainActivity in activities.main, not this package's one. It
        // sets videoId and also AppUtils.currentVideoId, which tearDown clears.
        Intent video = routed(link("https://shorts.example/myrefer.php?custid=v1"));
        assertEquals("com.devlomi.fireapp.activities.main.MainActivity", video.getComponent().getClassName());
        assertEquals("v1", video.getStringExtra("videoId"));
        assertEquals("v1", AppUtils.currentVideoId);
        // An intent with no data and a link without either parameter both fall back to this
        // package's MainActivity.
        assertEquals(MainActivity.class.getName(), routed(new Intent()).getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), routed(link("https://shorts.example/about")).getComponent().getClassName());

        // Signed out, the same video link is sent to the app's SplashActivity instead.
        FirebaseAuth.getInstance().signOut();
        assertEquals("com.devlomi.fireapp.activities.SplashActivity",
                routed(link("https://shorts.example/myrefer.php?custid=v1")).getComponent().getClassName());
    }
}
