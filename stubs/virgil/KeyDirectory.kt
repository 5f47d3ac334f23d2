/*
 * Not part of E3Kit: the seam where the E3Kit stand-in (EThree) publishes each user's public key
 * and keeps password-protected private key backups, the jobs of Virgil's Cards and Keyknox
 * services. DatabaseKeyDirectory keeps them in the app's database.
 */
package virgil

interface KeyDirectory {
    /** The X.509-encoded public key published for the identity, or null. */
    fun findPublicKey(identity: String): ByteArray?

    fun publishPublicKey(identity: String, publicKey: ByteArray)

    fun revokePublicKey(identity: String)

    fun loadBackup(identity: String): ByteArray?

    fun saveBackup(identity: String, backup: ByteArray)

    fun deleteBackup(identity: String)
}
