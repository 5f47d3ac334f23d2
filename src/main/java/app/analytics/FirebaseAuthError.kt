/*
 * Readable text for a Firebase phone sign-in failure: known FirebaseAuthException error codes get
 * a short sentence, any other code the exception's own message.
 */
package app.analytics

import com.google.firebase.auth.FirebaseAuthException

class FirebaseAuthError private constructor(val description: String) {

    companion object {
        private val descriptions = mapOf(
            "ERROR_INVALID_PHONE_NUMBER" to "The phone number is not valid.",
            "ERROR_MISSING_PHONE_NUMBER" to "Enter a phone number.",
            "ERROR_INVALID_VERIFICATION_CODE" to "The verification code is not valid.",
            "ERROR_SESSION_EXPIRED" to "The code has expired, request a new one.",
            "ERROR_QUOTA_EXCEEDED" to "Too many codes were sent, try again later.",
            "ERROR_TOO_MANY_REQUESTS" to "Too many attempts from this device, try again later.",
            "ERROR_USER_DISABLED" to "This account has been disabled."
        )

        fun fromException(e: FirebaseAuthException): FirebaseAuthError =
            FirebaseAuthError(descriptions[e.errorCode] ?: e.localizedMessage ?: e.errorCode)
    }
}
