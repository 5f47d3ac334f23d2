/*
 * Robolectric tests drive the user-name screen through its views. Each test signs in a fresh uid,
 * opens the activity, fills the display-name and user-name fields and presses submit. It then
 * checks the database, AppPrefs and the intent started next. The helpers run in one order: signIn
 * before every test, then open, fill and submit, with idle after each step so callbacks land
 * before the assertions. Photo and backup picks are simulated by answering the activity's
 * started-for-result intents with shadowOf(...).receiveResult.
 */
package com.devlomi.fireapp.activities.setup

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.util.Base64
import android.widget.Button
import android.widget.EditText
import app.media.AppPrefs
import com.canhub.cropper.CropImage
import com.canhub.cropper.CropImageActivity
import com.devlomi.fireapp.R
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class EnterUsernameActivityTest {

    private lateinit var uid: String

    @Before
    fun signIn() {
        // AppPrefs is set up on the test application before any activity runs, because the tests
        // read isUsernameSet and getSavedUsername from it afterwards.
        AppPrefs.init(RuntimeEnvironment.getApplication())
        // A nanosecond stamp makes each test's uid new, and the user names below use its last
        // eight characters, so names claimed in one test differ from those of the others.
        uid = "u" + System.nanoTime()
        // The payload carries the uid and a phone_number claim, and the assertions below expect
        // the signed-in user to have exactly this uid.
        val payload = """{"uid":"$uid","claims":{"phone_number":"+15550100"}}"""
        val flags = Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING
        // The token is three dot-separated parts with the payload, Base64 URL-safe and unpadded,
        // in the middle; idle() afterwards lets the sign-in callbacks run before any activity is
        // opened.
        FirebaseAuth.getInstance().signInWithCustomToken("e30." + Base64.encodeToString(payload.toByteArray(), flags) + ".")
        idle()
    }

    /**
     * Five passes over the main looper in a row, so tasks posted while an earlier pass ran still
     * get run before the test reads results.
     */
    private fun idle() = repeat(5) { ShadowLooper.idleMainLooper() }

    private fun open(): ActivityController<EnterUsernameActivity> =
        Robolectric.buildActivity(EnterUsernameActivity::class.java).setup().also { idle() }

    /**
     * The display name goes into the password_input field and the user name into username_input;
     * both are looked up by id, so an absent view fails the test at the !!.
     */
    private fun Activity.fill(name: String, userName: String) {
        findViewById<EditText>(R.id.password_input)!!.setText(name)
        findViewById<EditText>(R.id.username_input)!!.setText(userName)
    }

    /**
     * Clicks submit, then idles so the activity's checks and database calls finish before the
     * caller inspects errors, dialogs or started intents.
     */
    private fun Activity.submit() {
        findViewById<Button>(R.id.submit_button)!!.performClick()
        idle()
    }

    /** The first submit without a photo asks for one; closing the prompt and submitting goes on. */
    private fun Activity.submitWithoutPhoto() {
        submit()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog)
            .getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick()
        submit()
    }

    @Test
    fun aFreeUserNameIsClaimedAndSetupGoesOn() {
        val activity = open().get()
        val userName = "alice_" + uid.takeLast(8)
        // The user name is typed with a leading space, and the checks below expect it stored
        // without one: " alice_12345678" is saved as "alice_12345678".
        activity.fill("Alice", " $userName")
        activity.submitWithoutPhoto()

        val db = FirebaseDatabase.getInstance()
        // get().result is read at once, and a Task that has not completed throws on getResult, so
        // this relies on the read having finished already.
        val profile = db.getReference("userprofile/$uid").get().result
        assertEquals("Alice", profile.child("uname").getValue())
        assertEquals(userName, profile.child("userName").getValue())
        // userNames maps each claimed user name back to the owning uid; an entry here is what the
        // refusal test uses to make a name taken.
        assertEquals(uid, db.getReference("userNames/$userName").get().result.getValue())
        assertTrue(AppPrefs.isUsernameSet())
        assertEquals("Alice", AppPrefs.getSavedUsername())
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(SetupUserActivity::class.java.name, next.component!!.className)
        // The extra named userName carries the display name, not the claimed user name.
        assertEquals("Alice", next.getStringExtra("userName"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aProfileWithoutAUserNameStillClaimsOne() {
        // The profile holds a uname but no userName before the screen opens; the user-name field
        // must then stay enabled, and a claim is still written.
        FirebaseDatabase.getInstance().getReference("userprofile/$uid/uname").setValue("Frank")
        val activity = open().get()
        assertTrue(activity.findViewById<EditText>(R.id.username_input)!!.isEnabled)
        val userName = "frank_" + uid.takeLast(8)
        activity.fill("Frank", userName)
        activity.submitWithoutPhoto()
        assertEquals(uid, FirebaseDatabase.getInstance().getReference("userNames/$userName").get().result.getValue())
    }

    @Test
    fun anEmptyFieldOrATakenUserNameIsRefused() {
        // Another uid owns taken_name before the screen opens.
        FirebaseDatabase.getInstance().getReference("userNames/taken_name").setValue("someone-else")
        val activity = open().get()
        // An empty display name is refused first, with the error placed on password_input, the
        // field fill() uses for the display name.
        activity.fill("", "taken_name")
        activity.submit()
        assertEquals(activity.getString(R.string.FieldIsMissing), activity.findViewById<EditText>(R.id.password_input)!!.error)

        activity.fill("Bob", "taken_name")
        // With the name filled in, the remaining refusal comes from the taken user name, shown as
        // a literal error text, and no activity is started.
        activity.submitWithoutPhoto()
        assertEquals("This user name already exists", activity.findViewById<EditText>(R.id.username_input)!!.error.toString())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun theCroppedPhotoIsSavedAndHandedOnToSetup() {
        val activity = open().get()
        // Tapping the avatar must start the cropper for a result, and the test answers that
        // request itself.
        activity.findViewById<android.view.View>(R.id.user_avatar)!!.performClick()
        val crop = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CropImageActivity::class.java.name, crop.intent.component!!.className)

        // An 8 by 8 red PNG in the cache directory is the cropped image handed back.
        val cropped = File(activity.cacheDir, "cropped.png")
        FileOutputStream(cropped).use {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // Only the URI of that file carries data; the other result fields are null, empty or zero.
        val result = CropImage.ActivityResult(null, Uri.fromFile(cropped), null, FloatArray(0), Rect(), 0, Rect(), 1)
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK,
            Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, result))

        activity.fill("Carol", "carol_" + uid.takeLast(8))
        // With a photo present a single submit() moves on, unlike the tests that must dismiss the
        // photo prompt.
        activity.submit()
        val photoPath = shadowOf(activity).nextStartedActivity.getStringExtra("photoPath")!!
        // The photoPath extra must name a file on disk that is not empty.
        assertTrue(File(photoPath).length() > 0)
    }

    @Test
    fun anImportedBackupIsCheckedAndPassedOn() {
        val controller = open()
        val activity = controller.get()
        // Picking the import_backup menu item starts a file picker for a result, which the test
        // answers twice.
        activity.onOptionsItemSelected(RoboMenuItem(R.id.import_backup))
        val picker = shadowOf(activity).nextStartedActivityForResult

        // A zip without a /backup-info.json entry is refused with the BackupIsNotValid toast.
        val notABackup = zip(activity.cacheDir, "other.zip", "Images/a.jpg")
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(notABackup)))
        assertEquals(activity.getString(R.string.BackupIsNotValid), ShadowToast.getTextOfLatestToast())

        // Adding the /backup-info.json entry, leading slash included, makes the zip acceptable,
        // and its URI is handed on unchanged as backupPath.
        val backup = zip(activity.cacheDir, "backup.zip", "/backup-info.json", "Images/a.jpg")
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(backup)))
        activity.fill("Dan", "dan_" + uid.takeLast(8))
        activity.submitWithoutPhoto()
        assertEquals(Uri.fromFile(backup).toString(), shadowOf(activity).nextStartedActivity.getStringExtra("backupPath"))
    }

    @Test
    fun aFirebaseBackupIsTakenByItsExtension() {
        val activity = open().get()
        // The Firebase import has its own menu item and its own picker request.
        activity.onOptionsItemSelected(RoboMenuItem(R.id.import_firebase_backup))
        val picker = shadowOf(activity).nextStartedActivityForResult
        // The test creates no file at either path; the .zip URI is refused and the .fbup one
        // accepted.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("file:///sdcard/chats.zip")))
        assertEquals(activity.getString(R.string.BackupIsNotValid), ShadowToast.getTextOfLatestToast())

        val backup = Uri.parse("file:///sdcard/chats.fbup")
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(backup))
        activity.fill("Eve", "eve_" + uid.takeLast(8))
        activity.submitWithoutPhoto()
        // The accepted URI reaches the next screen as fbBackupPath, a different extra from
        // backupPath.
        assertEquals(backup.toString(), shadowOf(activity).nextStartedActivity.getStringExtra("fbBackupPath"))
    }

    /**
     * Writes a zip in dir whose entries have the given names, each holding the two bytes of "{}",
     * and returns the file; entry names are kept exactly, leading slash included.
     */
    private fun zip(dir: File, name: String, vararg entries: String): File {
        val file = File(dir, name)
        ZipOutputStream(FileOutputStream(file)).use { zip ->
            entries.forEach { zip.putNextEntry(ZipEntry(it)); zip.write("{}".toByteArray()); zip.closeEntry() }
        }
        return file
    }
}
