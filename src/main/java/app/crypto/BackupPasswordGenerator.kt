/*
 * Builds a random password, encrypts it with AesCipher, and returns the backup password that
 * EThree.derivePasswords derives from the result.
 */
package app.crypto

import app.aes.AesCipher

import com.virgilsecurity.android.ethree.interaction.EThree

import java.security.SecureRandom
import java.util.UUID

import kotlin.random.asKotlinRandom

object BackupPasswordGenerator {

    /**
     * Every character from '0' to 'z', 75 in all, including the punctuation between the digits and
     * the letters.
     */
    private val ALPHABET = ('0'..'z').toList().toTypedArray()

    fun generateBackupPassword(): String {
        val uuidString = UUID.randomUUID().toString()

        // A UUID string is 36 characters, so this keeps the first 18, dashes included.
        val firstHalfWithDashes = uuidString.substring(0, uuidString.length / 2)

        val random = SecureRandom().asKotlinRandom()
        val backupPassword = (1..32)
            .map { ALPHABET.random(random) }.joinToString("")

        val finalPassword = backupPassword + firstHalfWithDashes

        val encryptedPassword = AesCipher().encrypt(finalPassword, "ENCRYPTION_KEY_PLACEHOLDER")

        val passwords = EThree.derivePasswords(encryptedPassword!!)

        return passwords.backupPassword
    }
}
