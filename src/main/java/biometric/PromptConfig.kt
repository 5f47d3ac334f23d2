/*
 * What a biometric prompt shows and the crypto object it unlocks; biometric/prompt's toPromptInfo
 * copies the texts and flags into androidx's PromptInfo.
 */
package biometric

import androidx.biometric.BiometricPrompt

data class PromptConfig(
    val title: CharSequence,
    val subtitle: CharSequence? = null,
    val cryptoObject: BiometricPrompt.CryptoObject? = null,
    val description: CharSequence? = null,
    val isConfirmationRequired: Boolean = true,
    val negativeButtonText: CharSequence? = null,
    val deviceCredentialAllowed: Boolean? = null,
)
