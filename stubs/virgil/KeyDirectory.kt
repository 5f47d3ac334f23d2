/*
 * Not part of E3Kit: the seam where the E3Kit stand-in (EThree) publishes each user's public key
 * and keeps password-protected private key backups, the jobs of Virgil's Cards and Keyknox
 * services. InMemoryKeyDirectory keeps them for the life of the process; a directory kept in the
 * app's database is set through EThree.keyDirectory.
 */
package virgil

import java.util.concurrent.ConcurrentHashMap

interface KeyDirectory {
    /** The X.509-encoded public key published for the identity, or null. */
    fun findPublicKey(identity: String): ByteArray?

    fun publishPublicKey(identity: String, publicKey: ByteArray)

    fun revokePublicKey(identity: String)

    fun loadBackup(identity: String): ByteArray?

    fun saveBackup(identity: String, backup: ByteArray)

    fun deleteBackup(identity: String)
}

class InMemoryKeyDirectory : KeyDirectory {
    private val publicKeys = ConcurrentHashMap<String, ByteArray>()
    private val backups = ConcurrentHashMap<String, ByteArray>()

    override fun findPublicKey(identity: String): ByteArray? = publicKeys[identity]

    override fun publishPublicKey(identity: String, publicKey: ByteArray) {
        publicKeys[identity] = publicKey
    }

    override fun revokePublicKey(identity: String) {
        publicKeys.remove(identity)
    }

    override fun loadBackup(identity: String): ByteArray? = backups[identity]

    override fun saveBackup(identity: String, backup: ByteArray) {
        backups[identity] = backup
    }

    override fun deleteBackup(identity: String) {
        backups.remove(identity)
    }
}
