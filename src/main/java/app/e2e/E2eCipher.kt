/*
 * End-to-end message text through E3Kit: texts are encrypted for the recipients' published keys
 * (and the sender's own) and signed by the sender; decrypt checks the text was signed by the
 * sender uid given.
 */
package app.e2e

import app.encryption.EThreeProvider
import app.util.awaitResult
import kotlinx.coroutines.CoroutineScope

object E2eCipher {

    suspend fun decrypt(scope: CoroutineScope, uid: String, text: String): String {
        val eThree = EThreeProvider.getEThreeAsync().await()
        val sender = eThree.findUser(uid).awaitResult(scope)
        return eThree.authDecrypt(text, sender)
    }

    suspend fun encryptForUsers(scope: CoroutineScope, uids: List<String>, text: String): String {
        val eThree = EThreeProvider.getEThreeAsync().await()
        val users = eThree.findUsers(uids).awaitResult(scope)
        return eThree.authEncrypt(text, users)
    }

    suspend fun encryptForUser(scope: CoroutineScope, uid: String, text: String): String {
        val eThree = EThreeProvider.getEThreeAsync().await()
        val user = eThree.findUser(uid).awaitResult(scope)
        return eThree.authEncrypt(text, user)
    }
}
