/*
 * Encrypts message text according to its encryption type, in the same way the decryptor decrypts
 * it. AES returns the cipher's output, and E2E encrypts for a list of recipients or for one. Any
 * other type returns the text unchanged.
 */
package app.crypto

import app.aes.AesCipher
import app.e2e.E2eCipher
import kotlinx.coroutines.CoroutineScope

class MessageEncryptor {
    private val cipher: AesCipher by lazy { createCipher() }
    private fun createCipher(): AesCipher = AesCipher()


    suspend fun encrypt(
        coroutineScope: CoroutineScope,
        recipients: SingleUidOrMultiple,
        text: String,
        encryptionType: String
    ): String? {
        var result: String? = text

        if (encryptionType.equals("AES", ignoreCase = true)) {
            result = cipher.encryptPlainTextWithRandomIV(text)
        }
        else if (encryptionType.equals("E2E", ignoreCase = true)) {
            // A non-null uid list takes priority over the single uid. If the list is null, uid
            // must be set, or the !! throws NullPointerException.
            return if (recipients.uids!=null)
                E2eCipher.encryptForUsers( coroutineScope, recipients.uids!!,  text)
            else E2eCipher.encryptForUser(coroutineScope,recipients.uid!!, text)

        }
        return  result
    }
}
