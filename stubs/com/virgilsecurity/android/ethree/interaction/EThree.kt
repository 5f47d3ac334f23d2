/*
 * Stand-in for Virgil E3Kit (com.virgilsecurity:ethree): EThree, end-to-end encryption for one
 * identity. Keys are EC P-256 pairs made with java.security; the private key is kept in the app's
 * shared preferences, public keys and password-protected key backups in the app's database under
 * e3kit/ (see virgil.DatabaseKeyDirectory). authEncrypt signs the text with the sender's key
 * (SHA256withECDSA), then encrypts it with a fresh AES-256-GCM key that is wrapped for each
 * recipient and the sender through ECDH with a one-off key pair; authDecrypt reverses this and
 * checks the signature.
 * The token callback is asked for a token before each directory call, as E3Kit does before
 * calling its services.
 */
package com.virgilsecurity.android.ethree.interaction

import android.content.Context
import com.google.firebase.database.FirebaseDatabase
import com.virgilsecurity.android.common.exception.EThreeException
import com.virgilsecurity.android.common.exception.EThreeException.Description
import com.virgilsecurity.android.common.model.DerivedPasswords
import com.virgilsecurity.android.common.model.FindUsersResult
import com.virgilsecurity.common.model.Completable
import com.virgilsecurity.common.model.Result
import com.virgilsecurity.sdk.cards.Card
import virgil.DatabaseKeyDirectory
import virgil.KeyDirectory
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.security.GeneralSecurityException
import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Signature
import java.security.spec.ECGenParameterSpec
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.KeyAgreement
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/**
 * Has no unregister(), changePassword() or group methods, all of which E3Kit's EThree offers.
 */
class EThree(
    val identity: String,
    private val tokenCallback: () -> String,
    context: Context
) {
    private val prefs = context.getSharedPreferences("ethree_keys", Context.MODE_PRIVATE)
    private val privateKeyName = "$identity.private"
    private val publicKeyName = "$identity.public"

    fun hasLocalPrivateKey(): Boolean = prefs.contains(privateKeyName)

    /** Makes a key pair, keeps it locally and publishes the public key. */
    fun register(): Completable = completable {
        val directory = directory()
        if (directory.findPublicKey(identity) != null) throw EThreeException(Description.USER_IS_ALREADY_REGISTERED)
        if (hasLocalPrivateKey()) throw EThreeException(Description.PRIVATE_KEY_EXISTS)
        val pair = KeyPairGenerator.getInstance("EC").apply {
            initialize(ECGenParameterSpec("secp256r1"), random)
        }.generateKeyPair()
        storeLocalKeys(pair.private.encoded, pair.public.encoded)
        directory.publishPublicKey(identity, pair.public.encoded)
    }

    /**
     * For a registered identity with no local key (a new install): makes a new key pair, keeps it
     * locally and publishes it in place of the old public key.
     */
    fun rotatePrivateKey(): Completable = completable {
        if (hasLocalPrivateKey()) throw EThreeException(Description.PRIVATE_KEY_EXISTS)
        val directory = directory()
        if (directory.findPublicKey(identity) == null) throw EThreeException(Description.USER_IS_NOT_REGISTERED)
        val pair = KeyPairGenerator.getInstance("EC").apply {
            initialize(ECGenParameterSpec("secp256r1"), random)
        }.generateKeyPair()
        storeLocalKeys(pair.private.encoded, pair.public.encoded)
        directory.publishPublicKey(identity, pair.public.encoded)
    }

    /** Removes the local keys of this identity; the published key and the backup stay. */
    fun cleanup() {
        prefs.edit().remove(privateKeyName).remove(publicKeyName).apply()
    }

    /** Stores the local key pair in the directory, encrypted with a key derived from the password. */
    fun backupPrivateKey(password: String): Completable = completable {
        val keys = localKeys()
        val directory = directory()
        if (directory.loadBackup(identity) != null) throw EThreeException(Description.PRIVATE_KEY_BACKUP_EXISTS)
        val plain = ByteArrayOutputStream().also { bytes ->
            DataOutputStream(bytes).use {
                writeBlock(it, keys.private.encoded)
                writeBlock(it, keys.public.encoded)
            }
        }.toByteArray()
        val salt = randomBytes(16)
        val iv = randomBytes(IV_SIZE)
        val sealed = aesGcm(Cipher.ENCRYPT_MODE, passwordKey(password, salt), iv, plain)
        directory.saveBackup(identity, salt + iv + sealed)
    }

    /** Deletes the identity's key backup. */
    fun resetPrivateKeyBackup(): Completable = completable {
        val directory = directory()
        if (directory.loadBackup(identity) == null) throw EThreeException(Description.NO_PRIVATE_KEY_BACKUP)
        directory.deleteBackup(identity)
    }

    /** Brings the backed-up key pair back to this device. */
    fun restorePrivateKey(password: String): Completable = completable {
        if (hasLocalPrivateKey()) throw EThreeException(Description.PRIVATE_KEY_EXISTS)
        val backup = directory().loadBackup(identity) ?: throw EThreeException(Description.NO_PRIVATE_KEY_BACKUP)
        val salt = backup.copyOfRange(0, 16)
        val iv = backup.copyOfRange(16, 16 + IV_SIZE)
        val plain = try {
            aesGcm(Cipher.DECRYPT_MODE, passwordKey(password, salt), iv, backup.copyOfRange(16 + IV_SIZE, backup.size))
        } catch (e: GeneralSecurityException) {
            throw EThreeException(Description.WRONG_PASSWORD, e)
        }
        DataInputStream(ByteArrayInputStream(plain)).use {
            storeLocalKeys(readBlock(it), readBlock(it))
        }
    }

    fun findUsers(identities: List<String>): Result<FindUsersResult> = result {
        val directory = directory()
        val found = FindUsersResult()
        for (id in identities.distinct()) {
            val key = directory.findPublicKey(id) ?: throw EThreeException(Description.USERS_NOT_FOUND)
            found[id] = Card(id, publicKey(key))
        }
        found
    }

    fun findUser(identity: String): Result<Card> = result {
        findUsers(listOf(identity)).get().getValue(identity)
    }

    /** Encrypts for the given users (and this user); with no users, for this user alone. */
    @JvmOverloads
    fun authEncrypt(text: String, users: FindUsersResult? = null): String =
        encrypt(text, users?.values?.map { it.publicKey } ?: emptyList())

    fun authEncrypt(text: String, user: Card): String = encrypt(text, listOf(user.publicKey))

    /** Decrypts a text made by authEncrypt and checks it was signed by user (this user when null). */
    @JvmOverloads
    fun authDecrypt(text: String, user: Card? = null): String {
        val keys = localKeys()
        val sender = user?.publicKey ?: keys.public
        try {
            val input = DataInputStream(ByteArrayInputStream(Base64.getDecoder().decode(text)))
            if (input.readInt() != MAGIC) throw EThreeException(Description.WRONG_MESSAGE_FORMAT)
            val ephemeral = publicKey(readBlock(input))
            val ownId = keyId(keys.public.encoded)
            var contentKey: ByteArray? = null
            repeat(input.readInt()) {
                val id = readBlock(input)
                val iv = readBlock(input)
                val wrapped = readBlock(input)
                if (contentKey == null && id.contentEquals(ownId)) {
                    contentKey = aesGcm(Cipher.DECRYPT_MODE, sharedKey(keys.private, ephemeral), iv, wrapped)
                }
            }
            val key = contentKey ?: throw EThreeException(Description.WRONG_MESSAGE_FORMAT)
            val iv = readBlock(input)
            val payload = DataInputStream(ByteArrayInputStream(aesGcm(Cipher.DECRYPT_MODE, key, iv, readBlock(input))))
            val signature = readBlock(payload)
            val data = readBlock(payload)
            val verifier = Signature.getInstance(SIGNATURE).apply {
                initVerify(sender)
                update(data)
            }
            if (!verifier.verify(signature)) throw EThreeException(Description.VERIFICATION_FAILED)
            return String(data, Charsets.UTF_8)
        } catch (e: IOException) {
            throw EThreeException(Description.WRONG_MESSAGE_FORMAT, e)
        } catch (e: IllegalArgumentException) {
            throw EThreeException(Description.WRONG_MESSAGE_FORMAT, e)
        } catch (e: GeneralSecurityException) {
            throw EThreeException(Description.VERIFICATION_FAILED, e)
        }
    }

    private fun encrypt(text: String, recipients: List<PublicKey>): String {
        val keys = localKeys()
        val data = text.toByteArray(Charsets.UTF_8)
        val signature = Signature.getInstance(SIGNATURE).run {
            initSign(keys.private, random)
            update(data)
            sign()
        }
        val payload = ByteArrayOutputStream().also { bytes ->
            DataOutputStream(bytes).use {
                writeBlock(it, signature)
                writeBlock(it, data)
            }
        }.toByteArray()
        val contentKey = randomBytes(32)
        val ephemeral = KeyPairGenerator.getInstance("EC").apply {
            initialize(ECGenParameterSpec("secp256r1"), random)
        }.generateKeyPair()
        val all = (recipients + keys.public).distinctBy { it.encoded.toList() }
        val out = ByteArrayOutputStream()
        DataOutputStream(out).use {
            // The message is this stub's own layout, not the Virgil Crypto format that E3Kit
            // writes, so neither can read texts made by the other.
            it.writeInt(MAGIC)
            writeBlock(it, ephemeral.public.encoded)
            it.writeInt(all.size)
            for (recipient in all) {
                val iv = randomBytes(IV_SIZE)
                writeBlock(it, keyId(recipient.encoded))
                writeBlock(it, iv)
                writeBlock(it, aesGcm(Cipher.ENCRYPT_MODE, sharedKey(ephemeral.private, recipient), iv, contentKey))
            }
            val iv = randomBytes(IV_SIZE)
            writeBlock(it, iv)
            writeBlock(it, aesGcm(Cipher.ENCRYPT_MODE, contentKey, iv, payload))
        }
        return Base64.getEncoder().encodeToString(out.toByteArray())
    }

    private fun directory(): KeyDirectory {
        // The token that comes back is dropped: nothing here checks or sends it, while E3Kit uses
        // it to sign in to Virgil's services, so a callback returning a bad token still works with
        // this stub.
        tokenCallback()
        return keyDirectory
    }

    private fun localKeys(): KeyPair {
        val private = prefs.getString(privateKeyName, null)
        val public = prefs.getString(publicKeyName, null)
        if (private == null || public == null) throw EThreeException(Description.MISSING_PRIVATE_KEY)
        val factory = KeyFactory.getInstance("EC")
        return KeyPair(
            publicKey(Base64.getDecoder().decode(public)),
            factory.generatePrivate(PKCS8EncodedKeySpec(Base64.getDecoder().decode(private)))
        )
    }

    private fun storeLocalKeys(privateKey: ByteArray, publicKey: ByteArray) {
        prefs.edit()
            .putString(privateKeyName, Base64.getEncoder().encodeToString(privateKey))
            .putString(publicKeyName, Base64.getEncoder().encodeToString(publicKey))
            .commit()
    }

    companion object {
        private const val MAGIC = 0x45335331 // "E3S1"
        private const val IV_SIZE = 12
        private const val SIGNATURE = "SHA256withECDSA"
        private val random = SecureRandom()

        /** Where public keys and key backups are kept: the app's database, under e3kit/. */
        private val keyDirectory: KeyDirectory = DatabaseKeyDirectory(FirebaseDatabase.getInstance().reference.child("e3kit"))

        /**
         * Derives a login password and a backup password from one password: the two halves of its
         * SHA-512 digest, each Base64-encoded, so neither reveals the other.
         */
        @JvmStatic
        fun derivePasswords(password: String): DerivedPasswords {
            val digest = MessageDigest.getInstance("SHA-512").digest(password.toByteArray(Charsets.UTF_8))
            val encoder = Base64.getEncoder()
            return DerivedPasswords(
                encoder.encodeToString(digest.copyOfRange(0, 32)),
                encoder.encodeToString(digest.copyOfRange(32, 64))
            )
        }

        private fun completable(block: () -> Unit): Completable = object : Completable {
            override fun execute() = block()
        }

        private fun <T> result(block: () -> T): Result<T> = object : Result<T> {
            override fun get(): T = block()
        }

        private fun randomBytes(size: Int) = ByteArray(size).also { random.nextBytes(it) }

        private fun publicKey(encoded: ByteArray): PublicKey =
            KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(encoded))

        private fun keyId(encodedPublicKey: ByteArray): ByteArray =
            MessageDigest.getInstance("SHA-256").digest(encodedPublicKey).copyOfRange(0, 8)

        private fun sharedKey(privateKey: PrivateKey, publicKey: PublicKey): ByteArray {
            val agreement = KeyAgreement.getInstance("ECDH").apply {
                init(privateKey)
                doPhase(publicKey, true)
            }
            return MessageDigest.getInstance("SHA-256").digest(agreement.generateSecret())
        }

        private fun passwordKey(password: String, salt: ByteArray): ByteArray =
            SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                .generateSecret(PBEKeySpec(password.toCharArray(), salt, 10000, 256)).encoded

        private fun aesGcm(mode: Int, key: ByteArray, iv: ByteArray, data: ByteArray): ByteArray =
            Cipher.getInstance("AES/GCM/NoPadding").run {
                init(mode, SecretKeySpec(key, "AES"), GCMParameterSpec(128, iv))
                doFinal(data)
            }

        private fun writeBlock(out: DataOutputStream, block: ByteArray) {
            out.writeInt(block.size)
            out.write(block)
        }

        private fun readBlock(input: DataInputStream): ByteArray {
            val size = input.readInt()
            if (size < 0 || size > input.available()) throw IOException("Bad block size $size")
            return ByteArray(size).also { input.readFully(it) }
        }
    }
}
