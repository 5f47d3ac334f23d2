/*
 * Copies a PromptConfig into a BiometricPrompt.PromptInfo through its builder, and skips the
 * last two calls when their values are null.
 */
package biometric.prompt

import biometric.PromptConfig
import androidx.biometric.BiometricPrompt

internal fun PromptConfig.toPromptInfo(): BiometricPrompt.PromptInfo {
    return BiometricPrompt.PromptInfo.Builder().apply {
        setTitle(title)
        setSubtitle(subtitle)
        setDescription(description)
        setConfirmationRequired(isConfirmationRequired)

        negativeButtonText?.let { setNegativeButtonText(it) }
        deviceCredentialAllowed?.let { setDeviceCredentialAllowed(it) }
    }.build()
}
