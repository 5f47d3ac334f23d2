/*
 * Completes one suspended coroutine from callbacks: b only sets a flag, a resumes with an
 * AuthenticationError, and c resumes with the value from its result. When that value is null, the
 * !! throws NullPointerException.
 */
package biometric.prompt

import biometric.AuthenticationError
import o.f_2
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class ContinuationAuthCallback(
    private val continuation: Continuation<f_2.c_2>
) : f_2.a_2() {

    private var canceled = false

    override fun b() {
        canceled = true
    }

    override fun a(errorCode: Int, errString: CharSequence) {
        // For example, code 7 with no earlier call to b gives recoverable true.
        val recoverable = !isCanceledError(errorCode) && !canceled
        val cause = AuthenticationError(errorCode, errString, recoverable)
        continuation.resumeWithException(cause)
    }

    override fun c(result: f_2.b_2) {
        val cryptoObject = result.b()!!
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
