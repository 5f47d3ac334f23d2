/*
 * Decrypts message text according to its encryption type. AES uses a lazily built cipher, and E2E
 * hands off to E2eCipher with the uid. Any other type returns the text unchanged.
 */
package app.crypto

import app.aes.AesCipher
import app.e2e.E2eCipher
import kotlinx.coroutines.CoroutineScope

class MessageDecryptor {
    private val cipher: AesCipher by lazy { createCipher() }
    private fun createCipher(): AesCipher = AesCipher()


    suspend fun decrypt(coroutineScope: CoroutineScope,uid: String, text: String, encryptionType: String): String {
        var result = text

        // Type matching ignores case, so "aes" and "AES" both take this branch.
        if (encryptionType.equals("AES", ignoreCase = true)) {
            result = cipher.decryptCipherTextWithRandomIV(text)

        } else if (encryptionType.equals("E2E", ignoreCase = true)) {

            return E2eCipher.decrypt( coroutineScope,uid,text)
        }
        return  result
    }
}
