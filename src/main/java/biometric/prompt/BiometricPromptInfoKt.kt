/*
 * Copies a PromptConfig into an f_2.d_2 through its builder, and skips the last two calls when
 * their values are null.
 */
package biometric.prompt

import biometric.PromptConfig
import o.f_2

internal fun PromptConfig.toPromptInfo(): f_2.d_2 {
    return f_2.d_2.a_2().apply {
        g(title)
        e(subtitle)
        b(description)
        d(isConfirmationRequired)

        negativeButtonText?.let { f(it) }
        deviceCredentialAllowed?.let { c(it) }
    }.a()
}
