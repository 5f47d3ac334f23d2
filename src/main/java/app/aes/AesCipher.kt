/*
 * AES text cipher for messages of encryption type "AES" and for the backup password. Each text is
 * encrypted with AES/CBC/PKCS5Padding under a fresh random IV, which is sent in front of the
 * ciphertext; the pair travels as one Base64 string. The key is the SHA-256 digest of a key text:
 * the app-wide message key, which every install shares so that any recipient can read the text, or
 * the one given to encrypt.
 */
package app.aes

import android.util.Base64
import java.security.GeneralSecurityException
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class AesCipher {

    fun encryptPlainTextWithRandomIV(text: String): String = encryptWithKey(text, MESSAGE_KEY)

    fun decryptCipherTextWithRandomIV(text: String): String {
        val data = Base64.decode(text, Base64.NO_WRAP)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(
            Cipher.DECRYPT_MODE,
            keyOf(MESSAGE_KEY),
            IvParameterSpec(data, 0, IV_SIZE)
        )
        return String(cipher.doFinal(data, IV_SIZE, data.size - IV_SIZE), Charsets.UTF_8)
    }

    /** The text encrypted under the given key text, or null when it cannot be encrypted. */
    fun encrypt(text: String, key: String): String? = try {
        encryptWithKey(text, key)
    } catch (e: GeneralSecurityException) {
        null
    }

    private fun encryptWithKey(text: String, key: String): String {
        val iv = ByteArray(IV_SIZE).also { random.nextBytes(it) }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, keyOf(key), IvParameterSpec(iv))
        return Base64.encodeToString(iv + cipher.doFinal(text.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    private fun keyOf(key: String) =
        SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.toByteArray(Charsets.UTF_8)), "AES")

    companion object {
        private const val TRANSFORMATION = "AES/CBC/PKCS5Padding"
        private const val IV_SIZE = 16
        private const val MESSAGE_KEY = "com.devlomi.fireapp.messages"
        private val random = SecureRandom()
    }
}
