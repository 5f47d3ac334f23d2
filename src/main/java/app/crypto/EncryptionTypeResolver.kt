/*
 * Picks a message's encryption type from the app's default string resource. Messages that require
 * AES get "AES" unless the default is "none", compared ignoring case.
 */
package app.crypto

import com.devlomi.fireapp.R
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.utils.MyApp

object EncryptionTypeResolver {

    fun resolveEncryptionType(message: Message): String {

        val defaultEncryptionType = MyApp.getContext().getString(R.string.default_encryption)

        // AES is used instead of the default unless encryption is turned off
        if (message.isAesRequired() && !defaultEncryptionType.equals("none", ignoreCase = true)) {
            return "AES"
        }

        return defaultEncryptionType
    }

}
