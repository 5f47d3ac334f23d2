/*
 * Not part of E3Kit: the E3Kit stand-in's key directory (see KeyDirectory) kept in the app's
 * Firebase Realtime Database, so every install sees the same published keys and backups:
 * <root>/cards/<identity> holds the Base64 X.509 public key, <root>/backups/<identity> the Base64
 * password-protected key backup. Reads take the database's current value at once (the database
 * stand-in completes get() before returning it).
 */
package virgil

import com.google.firebase.database.DatabaseReference
import java.util.Base64

class DatabaseKeyDirectory(private val root: DatabaseReference) : KeyDirectory {

    override fun findPublicKey(identity: String): ByteArray? = read(root.child(CARDS).child(identity))

    override fun publishPublicKey(identity: String, publicKey: ByteArray) {
        write(root.child(CARDS).child(identity), publicKey)
    }

    override fun revokePublicKey(identity: String) {
        root.child(CARDS).child(identity).removeValue()
    }

    override fun loadBackup(identity: String): ByteArray? = read(root.child(BACKUPS).child(identity))

    override fun saveBackup(identity: String, backup: ByteArray) {
        write(root.child(BACKUPS).child(identity), backup)
    }

    override fun deleteBackup(identity: String) {
        root.child(BACKUPS).child(identity).removeValue()
    }

    private fun read(ref: DatabaseReference): ByteArray? =
        ref.get().result.getValue(String::class.java)?.let { Base64.getDecoder().decode(it) }

    private fun write(ref: DatabaseReference, bytes: ByteArray) {
        ref.setValue(Base64.getEncoder().encodeToString(bytes))
    }

    private companion object {
        const val CARDS = "cards"
        const val BACKUPS = "backups"
    }
}
