/*
 * Checks the profile photo screen for the signed-in user and for a group, using TestAccounts as
 * the backend and ChatRepository for local records. Helpers write PNG files, save group g1 with a
 * chosen admin list, and open the screen with or without a uid extra. Other helpers read whether
 * the change-photo menu item is visible and answer the cropper launch with a result. A test clicks
 * the change item, expects CropImageActivity to be started, and feeds back a crop of a 3000-pixel
 * square image. It then checks the stored photo path, the local file, the group event message or
 * the toast.
 */
package com.devlomi.fireapp.activities

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.appcompat.widget.Toolbar
import app.firebase.sync.TestAccounts
import app.media.ChatRepository
import app.media.MediaFiles
import com.canhub.cropper.CropImage
import com.canhub.cropper.CropImageActivity
import com.devlomi.fireapp.R
import com.devlomi.fireapp.model.realms.Group2
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.User
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream

@RunWith(RobolectricTestRunner::class)
class ProfilePhotoActivityTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before fun setUp() {
        TestAccounts.start("me", "+15550100")
    }

    /**
     * Writes a blank square PNG of the given side into the cache directory and returns the file.
     */
    private fun image(name: String, size: Int = 40) = File(context.cacheDir, name).also { file ->
        FileOutputStream(file).use { Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * Saves group g1 as a local active group record whose admins are the given uids; the change
     * item is expected only when me is among them.
     */
    private fun group(admins: List<String>) = User().apply {
        uid = "g1"; userName = "Team"; isGroupBool = true
        group = Group2().apply { groupId = "g1"; isActive = true; this.admins = TestAccounts.realmList(*admins.toTypedArray()) }
    }.also { ChatRepository.getInstance().saveRealmObject(it) }

    // As the chat list opens it: the "uid" extra.
    private fun open(uid: String?) = Robolectric.buildActivity(ProfilePhotoActivity::class.java,
        Intent(context, ProfilePhotoActivity::class.java).apply { uid?.let { putExtra("uid", it) } }).setup().also { TestAccounts.idle() }.get()

    /**
     * Reads visibility from the toolbar menu after setup, so it reflects the menu as built for the
     * opened uid.
     */
    private fun changeItemVisible(activity: Activity) =
        activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.add_photo_from_camera).isVisible

    // The cropper's answer as CanHub builds it: the crop result parcelled under CROP_IMAGE_EXTRA_RESULT.
    private fun crop(activity: Activity, resultCode: Int) {
        // Consumes the started intent and asserts it is the cropper's, so anything started before
        // it fails the test.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(CropImageActivity::class.java.name, started.component!!.className)
        // The result's URI points at a 3000-pixel square PNG written for this call; the other
        // arguments are empty or zero.
        val result = CropImage.ActivityResult(null, Uri.fromFile(image("crop.png", 3000)), null, FloatArray(8), null, 0, null, 1)
        // receiveResult delivers the intent as if the cropper had returned it with the given code;
        // the idle that follows lets the backend writes finish.
        shadowOf(activity).receiveResult(started, resultCode, Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, result))
        TestAccounts.idle()
    }

    // A group's photo, not on this device, is downloaded; its admin changes it through the
    // cropper: uploaded, the group event recorded, a toast.
    @Test fun anAdminViewsAndChangesTheGroupPhoto() {
        group(listOf("me"))
        // upload stores the file remotely and returns the path that the group info is then set to.
        val old = TestAccounts.upload("groups/g1.png", image("g.png"))
        TestAccounts.put("groups/g1/info/photo", old)
        val activity = open("g1")
        // The group's local photo path must name an existing file, so the remote photo was fetched
        // when the screen opened.
        assertTrue(File(ChatRepository.getInstance().getUserByUid("g1").userLocalPhoto).exists())

        assertTrue(changeItemVisible(activity))
        shadowOf(activity).clickMenuItem(R.id.add_photo_from_camera)
        crop(activity, Activity.RESULT_OK)

        // A successful change replaces the stored photo path.
        assertNotEquals(old, TestAccounts.valueAt("groups/g1/info/photo"))
        val event = Realm.getDefaultInstance().where(Message::class.java).equalTo("chatId", "g1").findFirst()!!
        // The group event recorded in g1's chat starts with the acting user's uid, me.
        assertTrue(event.content.startsWith("me"))
        assertEquals(context.getString(R.string.photo_saved), ShadowToast.getTextOfLatestToast())
    }

    // The own photo (no uid) goes to the user's profile; a member who is not admin has no change item.
    @Test fun ownPhotoIsUploadedAndOnlyAdminsMayChangeAGroupPhoto() {
        val own = open(null)
        assertTrue(changeItemVisible(own))
        shadowOf(own).clickMenuItem(R.id.add_photo_from_camera)
        crop(own, Activity.RESULT_OK)
        assertTrue((TestAccounts.valueAt("users/me/photo") as String).isNotEmpty())
        // a full-size crop is saved at most 1280 pixels wide
        val saved = MediaFiles.newPhotoFile().parentFile!!.listFiles()!!.single()
        assertEquals(1280, BitmapFactory.decodeFile(saved.path).width)
        assertEquals(context.getString(R.string.photo_saved), ShadowToast.getTextOfLatestToast())

        // Replacing g1 with a record whose only admin is u2 leaves me without admin rights, so the
        // change item is hidden.
        group(listOf("u2"))
        assertFalse(changeItemVisible(open("g1")))
    }

    // A cropper failure shows the generic error.
    @Test fun aCropperErrorShowsTheError() {
        val own = open(null)
        shadowOf(own).clickMenuItem(R.id.add_photo_from_camera)
        // With the error result code, the screen shows error_occurred even though the payload
        // holds a valid URI.
        crop(own, CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE)
        assertEquals(context.getString(R.string.error_occurred), ShadowToast.getTextOfLatestToast())
    }
}
