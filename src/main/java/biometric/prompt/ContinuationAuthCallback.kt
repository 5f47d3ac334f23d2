/*
 * Completes one suspended coroutine from callbacks: onAuthenticationFailed only sets a flag,
 * onAuthenticationError resumes with an AuthenticationError, and onAuthenticationSucceeded
 * resumes with the value from its result. When that value is null, the !! throws
 * NullPointerException.
 */
package biometric.prompt

import biometric.AuthenticationError
import androidx.biometric.BiometricPrompt
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class ContinuationAuthCallback(
    private val continuation: Continuation<BiometricPrompt.CryptoObject>
) : BiometricPrompt.AuthenticationCallback() {

    private var canceled = false

    override fun onAuthenticationFailed() {
        canceled = true
    }

    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
        // For example, code 7 with no earlier failed attempt gives recoverable true.
        val recoverable = !isCanceledError(errorCode) && !canceled
        val cause = AuthenticationError(errorCode, errString, recoverable)
        continuation.resumeWithException(cause)
    }

    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
        val cryptoObject = result.cryptoObject!!
        continuation.resume(cryptoObject)
    }

    // Error codes treated as a cancellation.
    fun isCanceledError(errorCode: Int) = when (errorCode) {
        5,
        10,
        13 -> true

        else -> false
    }
}
