/*
 * Tests phone sign-in on AuthenticationActivity against the local database and auth. Each test
 * starts signed out with the admin tree reloaded and the network online. One test follows the
 * happy path: the number is confirmed, the stored code is entered, and the test checks the saved
 * state and the hand-off to Splash. The other test feeds in bad numbers, no network and a wrong
 * code, then backs out of the code screen. `online` switches the reported connectivity between
 * calls.
 */
package com.devlomi.fireapp.activities.authentication

import android.content.DialogInterface
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.firebase.sync.TestAccounts
import app.media.AppPrefs
import com.devlomi.fireapp.R
import com.devlomi.fireapp.activities.SplashActivity
import com.devlomi.fireapp.model.realms.UserPhone
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.AdminData
import com.google.firebase.database.FirebaseDatabase
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class AuthenticationActivityTest {

    /**
     * The root reference is used to reset the tree and to read the codes that sending an OTP
     * stores.
     */
    private val database = FirebaseDatabase.getInstance().reference

    @Before
    fun signedOut() {
        FirebaseAuth.getInstance().signOut()
        database.setValue(AdminData.tree())
        // Tests assume a connection, and only the offline step turns it off.
        online(true)
    }

    @Test
    fun signsInWithTheCodeSentToTheNumber() {
        // chats of another account signed in earlier on this device
        Realm.getDefaultInstance().executeTransaction { it.copyToRealmOrUpdate(UserPhone("earlier-account", "+15550000000")) }
        val activity = Robolectric.buildActivity(AuthenticationActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.phone_edit_text)!!.setText("2015550123")
        activity.findViewById<TextView>(R.id.next_button)!!.performClick()
        // Sending only happens after the confirmation dialog is accepted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        TestAccounts.waitFor { activity.findViewById<TextView>(R.id.message_text_2) != null }
        assertTrue(activity.findViewById<TextView>(R.id.message_text_2)!!.text.contains("+12015550123"))
        assertEquals("US", AppPrefs.getCountryCode()) // the region the contact sync reads numbers by

        // the code the sendOtp function kept for the number, as the SMS would bring it
        val code = database.child("otpCodes/+12015550123/code").get().result.value as String
        activity.findViewById<EditText>(R.id.otp_edit_text)!!.setText(code)

        // Entering the code starts the next screen with no button tap.
        val next = TestAccounts.waitFor { shadowOf(activity).nextStartedActivity }
        val uid = FirebaseAuth.getInstance().uid!!
        assertEquals(uid, AppPrefs.currentUserUid())
        assertEquals(0L, Realm.getDefaultInstance().where(UserPhone::class.java).count())
        // Sign-in also registers encryption and publishes a card under e3kit/cards for the new
        // uid.
        assertTrue(AppPrefs.isEncryptionRegistered())
        assertNotNull(database.child("e3kit/cards/$uid").get().result.value)

        // the new sign-in screen finds setup complete and goes on to the splash screen
        val again = Robolectric.buildActivity(AuthenticationActivity::class.java, next).setup().get()
        assertEquals(SplashActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    @Test
    fun mistakesAreReportedAndBackLeavesTheCodeScreen() {
        val activity = Robolectric.buildActivity(AuthenticationActivity::class.java).setup().get()
        val phone = activity.findViewById<EditText>(R.id.phone_edit_text)!!
        // Each attempt types the number, taps Next, accepts the dialog and runs the main looper,
        // so any toast or dialog is already shown by the time it returns.
        fun confirm(number: String) {
            phone.setText(number)
            activity.findViewById<TextView>(R.id.next_button)!!.performClick()
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }

        // A number too short to be valid is rejected with a toast, before anything is sent.
        confirm("201 555")
        assertEquals(activity.getString(R.string.please_enter_valid_phone_number), ShadowToast.getTextOfLatestToast())
        // A one-digit number gets past that check but fails later, and the test checks this
        // through an error dialog.
        confirm("1")
        val failed = ShadowDialog.getLatestDialog() as? AlertDialog
        assertEquals(activity.getString(R.string.an_error_occurred_please_try_again_latter),
            failed?.findViewById<TextView>(android.R.id.message)?.text.toString())
        // After the failure the inputs are enabled again, so the user can retry.
        assertTrue(phone.isEnabled && activity.findViewById<TextView>(R.id.next_button)!!.isEnabled)
        failed!!.dismiss()
        online(false)
        // With no internet capability the attempt stops at a toast.
        confirm("2015550123")
        assertEquals(activity.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast())

        online(true)
        confirm("2015550123")
        val code = TestAccounts.waitFor { database.child("otpCodes/+12015550123/code").get().result.value as String? }
        val otp = TestAccounts.waitFor { activity.findViewById<EditText>(R.id.otp_edit_text) }
        // Picking whichever of two codes differs from the stored one guarantees a wrong code.
        otp.setText(if (code == "000000") "111111" else "000000")
        val error = TestAccounts.waitFor { ShadowDialog.getLatestDialog() as? AlertDialog }
        assertEquals(activity.getString(R.string.wrong_otp_code), error.findViewById<TextView>(android.R.id.message)!!.text.toString())
        error.dismiss()

        // Back asks first; Exit cancels and returns to the number screen
        activity.onBackPressedDispatcher.onBackPressed()
        val ask = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(activity.getString(R.string.dialog_exit2), shadowOf(ask).message)
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Exit leaves the user on the number screen, still signed out.
        assertNotNull(activity.findViewById(R.id.phone_edit_text))
        assertNull(FirebaseAuth.getInstance().currentUser)
    }

    private fun online(connected: Boolean) {
        val manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        // A capabilities object without the internet capability is how the offline state is
        // modelled. It is set on the active network so the app's check reads it.
        if (connected) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
    }

}
