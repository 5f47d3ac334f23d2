/*
 * The failure a biometric prompt ends with: androidx's error code and text, and whether the user
 * may try again (false after a cancel or a failed attempt).
 */
package biometric

class AuthenticationError(
    val errorCode: Int,
    val errorMessage: CharSequence,
    val recoverable: Boolean,
) : Exception(errorMessage.toString())
