/*
 * Holds the sender uid and the optional recipient uids used for encryption.
 */
package app.crypto

data class SingleUidOrMultiple(
    val uid: String?,          // single UID
    val uids: List<String>?    // multiple UIDs
)
