package app.firebase.sync

import android.app.Activity
import com.google.firebase.FirebaseException
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PhoneVerifierTest {

    @Test
    fun requestsPhoneVerification() {
        // (formatNumber needs libphonenumber's metadata assets, which the resource APK does not carry yet)
        val verifier = PhoneVerifier()

        val events = mutableListOf<String>()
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
        TestAccounts.idle()
        assertEquals(listOf("code sent", "completed"), events)
    }
}
