/*
 * Whether this device can run the biometric app lock (androidx BiometricManager's answer for strong
 * biometrics), and the suspending prompt built from biometric/prompt: it waits for window focus,
 * shows androidx's BiometricPrompt for the config and resumes with the unlocked crypto object, or
 * throws AuthenticationError.
 */
package biometric

import android.content.Context
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import biometric.prompt.ContinuationAuthCallback
import biometric.prompt.WindowFocusAwaiter
import biometric.prompt.toPromptInfo
import kotlinx.coroutines.suspendCancellableCoroutine

sealed class BiometricStatus {
    object Available : BiometricStatus()

    sealed class Error : BiometricStatus() {
        object NoHardware : Error()
        object Unsupported : Error()
        object UpdateRequired : Error()
        object NoneEnrolled : Error()
        object HardwareUnavailable : Error()
    }

    companion object {
        fun check(context: Context): BiometricStatus =
            when (androidx.biometric.BiometricManager.from(context).canAuthenticate(BIOMETRIC_STRONG)) {
                androidx.biometric.BiometricManager.BIOMETRIC_SUCCESS -> Available
                androidx.biometric.BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE -> Error.NoHardware
                androidx.biometric.BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE -> Error.HardwareUnavailable
                androidx.biometric.BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> Error.NoneEnrolled
                androidx.biometric.BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED -> Error.UpdateRequired
                else -> Error.Unsupported
            }

        /**
         * Shows the prompt once the window has focus; [callback] gets the focus-timeout signal of
         * WindowFocusAwaiter (true while the prompt is pending past it).
         */
        suspend fun authenticate(
            activity: FragmentActivity,
            config: PromptConfig,
            callback: (Boolean) -> Unit,
        ): BiometricPrompt.CryptoObject = WindowFocusAwaiter.awaitFocusWithTimeout(activity, callback) {
            suspendCancellableCoroutine { continuation ->
                val prompt = BiometricPrompt(
                    activity,
                    ContextCompat.getMainExecutor(activity),
                    ContinuationAuthCallback(continuation)
                )
                val cryptoObject = config.cryptoObject
                if (cryptoObject != null) {
                    prompt.authenticate(config.toPromptInfo(), cryptoObject)
                } else {
                    prompt.authenticate(config.toPromptInfo())
                }
                continuation.invokeOnCancellation { prompt.cancelAuthentication() }
            }
        }
    }
}
