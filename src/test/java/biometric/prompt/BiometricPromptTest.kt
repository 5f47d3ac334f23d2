/*
 * Exercises the biometric prompt helpers without a real sensor. It covers the config's mapping to
 * PromptInfo, waiting for window focus before showing a prompt, and how ContinuationAuthCallback
 * resumes a suspended caller with a CryptoObject or an AuthenticationError. The tests invoke the
 * callback's methods directly on the one created inside awaitAuth.
 */
package biometric.prompt

import android.app.Activity
import android.os.Looper
import androidx.biometric.BiometricPrompt
import biometric.AuthenticationError
import biometric.PromptConfig
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import javax.crypto.Cipher

@RunWith(RobolectricTestRunner::class)
class BiometricPromptTest {

    @Test fun promptInfoCarriesTheConfigTexts() {
        val info = PromptConfig(
            title = "Unlock", subtitle = "Authentication required",
            description = "Touch the sensor", isConfirmationRequired = false, negativeButtonText = "Cancel",
        ).toPromptInfo()
        assertEquals("Unlock", info.title)
        assertEquals("Authentication required", info.subtitle)
        assertEquals("Touch the sensor", info.description)
        assertEquals("Cancel", info.negativeButtonText)
        assertFalse(info.isConfirmationRequired)
    }

    /** Suspends on a ContinuationAuthCallback the way a prompt is awaited, then lets [answer] call it. */
    private fun awaitAuth(answer: (ContinuationAuthCallback) -> Unit): BiometricPrompt.CryptoObject = runBlocking {
        lateinit var callback: ContinuationAuthCallback
        // UNDISPATCHED runs the block at once up to its suspension, so callback is assigned before
        // answer uses it. A dispatched start under runBlocking would leave the lateinit unset at
        // that point.
        val result = async(start = CoroutineStart.UNDISPATCHED) {
            suspendCancellableCoroutine { callback = ContinuationAuthCallback(it) }
        }
        answer(callback)
        result.await()
    }

    @Test fun thePromptWaitsUntilTheWindowHasFocus() {
        val controller = Robolectric.buildActivity(Activity::class.java).create().start().resume().visible()
        // Focus is taken away first, so the awaiter has to wait for it.
        controller.windowFocusChanged(false)
        val activity = controller.get()
        val ran = mutableListOf<String>()
        // Unconfined runs the coroutine on the calling thread as soon as it is launched, before
        // the looper is idled.
        val job = CoroutineScope(Dispatchers.Unconfined).launch {
            ran += WindowFocusAwaiter.awaitFocusWithTimeout(activity, { ran += "timeout $it" }) { "prompt shown" }
        }
        shadowOf(Looper.getMainLooper()).idle()
        // Neither the block nor the timeout callback has run while the window lacks focus.
        assertTrue(ran.isEmpty())

        controller.windowFocusChanged(true)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("prompt shown"), ran)
        assertTrue(job.isCompleted)
    }

    @Test fun successResumesWithTheUnlockedCryptoObject() {
        val crypto = BiometricPrompt.CryptoObject(Cipher.getInstance("AES/CBC/PKCS5Padding"))
        // The result's constructor is not public, so it is reached by reflection; single() also
        // checks that there is exactly one.
        val ctor = BiometricPrompt.AuthenticationResult::class.java.declaredConstructors.single()
        ctor.isAccessible = true
        val result = ctor.newInstance(crypto, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC)
            as BiometricPrompt.AuthenticationResult
        val unlocked = awaitAuth { it.onAuthenticationSucceeded(result) }
        // The callback hands back the same CryptoObject, not a copy.
        assertSame(crypto, unlocked)
    }

    @Test fun errorsAreRecoverableUnlessCancelledOrAfterAFailedAttempt() {
        fun error(failFirst: Boolean, code: Int): AuthenticationError {
            try {
                awaitAuth {
                    if (failFirst) it.onAuthenticationFailed()
                    it.onAuthenticationError(code, "error $code")
                }
            } catch (e: AuthenticationError) {
                return e
            }
            // fail always throws, but its declared return type is void, so the explicit throw
            // gives the helper a path of type Nothing and it compiles.
            fail("no error"); throw AssertionError()
        }
        val lockout = error(failFirst = false, code = BiometricPrompt.ERROR_LOCKOUT)
        assertEquals(BiometricPrompt.ERROR_LOCKOUT, lockout.errorCode)
        // The message is the text passed to onAuthenticationError, unchanged.
        assertEquals("error 7", lockout.errorMessage)
        assertTrue(lockout.recoverable)
        assertFalse(error(failFirst = false, code = BiometricPrompt.ERROR_USER_CANCELED).recoverable)
        // A preceding onAuthenticationFailed makes even a lockout non-recoverable.
        assertFalse(error(failFirst = true, code = BiometricPrompt.ERROR_LOCKOUT).recoverable)
    }
}
