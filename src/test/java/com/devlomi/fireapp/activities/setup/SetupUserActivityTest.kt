/*
 * Robolectric tests cover the last setup step. Each test signs in a fresh uid through TestAccounts
 * and launches SetupUserActivity from the intent its own start helper builds. It then checks the
 * users/$uid record, AppPrefs and the next started activity. The local start helper passes a
 * ContextWrapper whose startActivity copies the built intent into a local Intent, component
 * included, and that intent then launches the activity. The tests pass no photo or backup, pass a
 * cropped photo with a content-URI backup, or remove the default photo constant to reach the error
 * state.
 */
package com.devlomi.fireapp.activities.setup

import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.firebase.sync.TestAccounts
import app.media.AppPrefs
import app.media.MediaFiles
import com.devlomi.fireapp.R
import com.devlomi.fireapp.activities.main.MainActivity
import com.google.android.gms.tasks.Tasks
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.FirebaseDatabase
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
import org.robolectric.shadows.ShadowLooper
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class SetupUserActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var uid: String

    @Before
    fun signIn() {
        uid = "u" + System.nanoTime()
        // The phone number given here is the one the first test expects in the user record.
        TestAccounts.start(uid, "+15550100")
    }

    /**
     * Ten passes over the main looper, so callbacks posted during one pass run in a later one.
     */
    private fun idle() = repeat(10) { ShadowLooper.idleMainLooper() }

    /**
     * Writes an 8 by 8 blue JPEG at quality 90 into the cache and returns its file.
     */
    private fun photo(name: String): File = File(app.cacheDir, name).apply {
        FileOutputStream(this).use {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
                .compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
    }

    private fun start(photoPath: String?, backupPath: String?) =
        Intent().let { intent ->
            SetupUserActivity.start(object : ContextWrapper(app) {
                // Intent.fillIn copies the component only when FILL_IN_COMPONENT is passed;
                // without it the captured intent would have no target class to launch.
                override fun startActivity(started: Intent) { intent.fillIn(started, Intent.FILL_IN_COMPONENT) }
            }, "Alice", photoPath, backupPath, null)
            Robolectric.buildActivity(SetupUserActivity::class.java, intent).setup().get().also { idle() }
        }

    /**
     * The get() task is idled before .result is read, since getResult throws on a task that has
     * not completed.
     */
    private fun user(): DataSnapshot =
        FirebaseDatabase.getInstance().getReference("users/$uid").get().also { idle() }.result

    @Test
    fun withoutAPhotoTheDefaultPhotoIsTakenAndMainOpens() {
        // The default photo URL is read before the screen runs, so the stored photo can be
        // compared with it.
        val url = TestAccounts.valueAt("constants/defaultUserProfilePhoto")

        val activity = start(null, null)

        val user = user()
        assertEquals("Alice", user.child("name").getValue())
        assertEquals(url, user.child("photo").getValue())
        assertEquals("+15550100", user.child("phone").getValue())
        assertEquals("Hey there! I am using FireApp", user.child("status").getValue())
        // Even with the default photo a non-empty thumbImg string must be stored.
        assertTrue((user.child("thumbImg").getValue() as String).isNotEmpty())
        assertTrue(AppPrefs.isSetupComplete())
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun aCroppedPhotoIsUploadedAndAnImportedBackupRestored() {
        // A backup zip with the /backup-info.json entry and one image, each entry holding a single
        // byte.
        val backup = File(app.cacheDir, "picked.zip")
        ZipOutputStream(FileOutputStream(backup)).use { zip ->
            listOf("/backup-info.json", "Images/old.jpg").forEach { zip.putNextEntry(ZipEntry(it)); zip.write(1); zip.closeEntry() }
        }
        val cropped = photo("cropped.jpg")
        // as the document picker hands it: a content Uri, read off the main thread
        val picked = Uri.parse("content://com.android.providers.downloads.documents/document/7")
        val readers = mutableSetOf<Thread>()
        // The zip bytes are served for the content URI, and every read records its thread so the
        // test can check where the backup was read.
        shadowOf(app.contentResolver).registerInputStream(picked, object : ByteArrayInputStream(backup.readBytes()) {
            override fun read(b: ByteArray, off: Int, len: Int) = super.read(b, off, len).also { readers += Thread.currentThread() }
        })

        val activity = start(cropped.path, picked.toString())
        // peekNextStartedActivity leaves the intent queued, so the later nextStartedActivity still
        // finds it.
        TestAccounts.waitFor { shadowOf(activity).peekNextStartedActivity() }

        // Fails if nothing was read or if any read ran on the main thread.
        assertFalse(readers.isEmpty() || Looper.getMainLooper().thread in readers)
        // The image entry of the backup must appear under MediaFiles.root() at its path inside the
        // zip.
        assertTrue(File(MediaFiles.root(), "Images/old.jpg").exists())
        val photoUrl = user().child("photo").getValue() as String
        // The stored photo URL must differ from the local cropped file's URI, yet its path must
        // hold a file with identical bytes.
        assertNotEquals(Uri.fromFile(cropped).toString(), photoUrl)
        assertTrue(File(Uri.parse(photoUrl).path!!).readBytes().contentEquals(cropped.readBytes()))
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun withNoDefaultPhotoTheErrorAndRetryShow() {
        // With the default photo constant removed, the screen must show its retry button and a
        // status text instead of finishing setup.
        FirebaseDatabase.getInstance().getReference("constants/defaultUserProfilePhoto").removeValue()
        val activity = start(null, null)
        assertEquals(View.VISIBLE, activity.findViewById<Button>(R.id.setup_retry_button)!!.visibility)
        assertEquals("No default profile photo is set", activity.findViewById<TextView>(R.id.setup_status_text)!!.text.toString())
    }
}
