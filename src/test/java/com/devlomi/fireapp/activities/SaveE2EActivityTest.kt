/*
 * Checks the screen that backs up end-to-end keys against the in-memory Firebase database, which
 * is reset before each test. In the success case, keys registered for u1 are backed up, the screen
 * moves on to the splash screen and the saved flag is set. After local cleanup, registering again
 * restores the same key pair, so earlier ciphertext still decrypts. In the failure case, u2 has no
 * registered keys, so the screen shows the generic error dialog and the flag stays false.
 */
package com.devlomi.fireapp.activities

import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.encryption.EThreeCleaner
import app.encryption.EThreeProvider
import app.firebase.sync.TestAccounts
import app.media.AppPrefs
import com.devlomi.fireapp.R
import com.google.firebase.database.AdminData
import com.google.firebase.database.FirebaseDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SaveE2EActivityTest {

    @Before
    fun emptyDatabase() {
        // Replacing the whole tree with AdminData.tree() keeps keys or backups written by one test
        // out of the next.
        FirebaseDatabase.getInstance().reference.setValue(AdminData.tree())
    }

    @Test
    fun savedKeysComeBackOnTheNextInstall() {
        // Initialising and registering u1 creates the key pair; the ciphertext made next must
        // later decrypt with that same pair.
        val eThree = runBlocking { EThreeProvider.initEThree(this, "u1").await().also { EThreeCleaner.register(it, this) } }
        val sealed = eThree.authEncrypt("hello")

        val activity = Robolectric.buildActivity(SaveE2EActivity::class.java).setup().get()
        // waitFor retries the lookup until it yields an activity, since the backup can finish
        // after setup returns.
        val next = TestAccounts.waitFor { shadowOf(activity).nextStartedActivity }
        assertEquals(SplashActivity::class.java.name, next.component!!.className)
        assertTrue(AppPrefs.isE2ESaved())

        // a new install signs in as the same user and gets the saved key pair back
        eThree.cleanup()
        runBlocking { EThreeCleaner.register(eThree, this) }
        // Decrypting the earlier ciphertext shows that the restored pair is the original one, not
        // a newly made pair.
        assertEquals("hello", eThree.authDecrypt(sealed))
    }

    @Test
    fun aFailureShowsTheErrorDialog() {
        // no keys were registered on this install, so there is nothing to back up
        runBlocking { EThreeProvider.initEThree(this, "u2").await() }

        val activity = Robolectric.buildActivity(SaveE2EActivity::class.java).setup().get()
        // The failure shows as an AlertDialog, and waitFor keeps looking until one appears.
        val dialog = TestAccounts.waitFor { ShadowDialog.getLatestDialog() as? AlertDialog }
        assertEquals(
            activity.getString(R.string.unknown_error_try_to_login_again),
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
        )
        assertFalse(AppPrefs.isE2ESaved())
    }

}
