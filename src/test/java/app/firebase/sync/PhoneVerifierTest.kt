/*
 * Checks that PhoneVerifier.formatNumber writes a number in international form with a leading +
 * for a default region, and returns null for text that doesn't parse. It also checks that
 * requestVerification reports a sent code and then completion through the given callbacks. The
 * callbacks record event names in a list, so the assertion checks their order as well as their
 * presence.
 */
package app.firebase.sync

import android.app.Activity
import com.google.firebase.FirebaseException
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PhoneVerifierTest {

    @Test
    fun formatsNumbersAndRequestsVerification() {
        val verifier = PhoneVerifier()
        // With region GB, a national number with a leading 0 gets +44 and loses the 0.
        assertEquals("+442079460018", verifier.formatNumber("020 7946 0018", "GB"))
        // A number that already carries +1 keeps its own country code whatever the region.
        assertEquals("+12025550123", verifier.formatNumber("+1 202 555 0123", "GB"))
        assertNull(verifier.formatNumber("not a number", "GB"))


        val events = mutableListOf<String>()
        // requestVerification takes an Activity, so Robolectric builds one and runs it through
        // setup.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        verifier.requestVerification("+442079460018", activity, object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            override fun onCodeSent(verificationId: String, token: PhoneAuthProvider.ForceResendingToken) {
                events.add("code sent")
            }

            override fun onVerificationCompleted(credential: PhoneAuthCredential) {
                events.add("completed")
            }

            override fun onVerificationFailed(e: FirebaseException) {
                events.add("failed")
            }
        })
        // idle runs the posted callbacks; a "failed" event or a missing one would break the
        // expected list.
        TestAccounts.idle()
        assertEquals(listOf("code sent", "completed"), events)
    }
}
