/*
 * Stand-in for Virgil E3Kit (com.virgilsecurity:ethree): EThreeException, an E3Kit failure named by
 * its Description.
 */
package com.virgilsecurity.android.common.exception

class EThreeException @JvmOverloads constructor(
    val description: Description,
    throwable: Throwable? = null
) : RuntimeException(description.errorMessage, throwable) {

    enum class Description(val errorCode: Int, val errorMessage: String) {
        USER_IS_ALREADY_REGISTERED(70102, "User is already registered."),
        USER_IS_NOT_REGISTERED(70103, "User is not registered."),
        PRIVATE_KEY_EXISTS(70104, "Private key already exists in local key storage."),
        MISSING_PRIVATE_KEY(70105, "No private key on device. You should call register() or retrievePrivateKey()."),
        NO_PRIVATE_KEY_BACKUP(70106, "Can't restore private key: private key backup has not been found."),
        PRIVATE_KEY_BACKUP_EXISTS(70107, "Private key backup already exists."),
        WRONG_PASSWORD(70108, "Wrong password."),
        USERS_NOT_FOUND(70109, "Card for one or more of provided identities was not found."),
        VERIFICATION_FAILED(70110, "Verification of message failed. This may be caused by rotating sender key. Try finding new one."),
        WRONG_MESSAGE_FORMAT(70111, "The data is not a message encrypted with authEncrypt.")
    }
}
