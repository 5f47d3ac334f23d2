/*
 * Keeps the user's E3Kit keys in order on this install. register (at sign-in) leaves keys already
 * on the device alone, else registers a new key pair; a user registered from another install gets
 * the backed-up pair back, or, with no backup, a new pair in place of the published one. saveKeys
 * backs the private key up under a generated password, which is kept at
 * e2eBackupPasswords/<uid> so the next install can restore it; an older backup is replaced.
 */
package app.encryption

import app.crypto.BackupPasswordGenerator
import app.util.awaitCompletable
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.virgilsecurity.android.common.exception.EThreeException
import com.virgilsecurity.android.common.exception.EThreeException.Description
import com.virgilsecurity.android.ethree.interaction.EThree
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.tasks.await

object EThreeCleaner {

    suspend fun register(eThree: EThree, scope: CoroutineScope) {
        if (eThree.hasLocalPrivateKey()) return
        try {
            eThree.register().awaitCompletable(scope)
        } catch (e: EThreeException) {
            if (e.description != Description.USER_IS_ALREADY_REGISTERED) throw e
            val password = backupPasswordRef(eThree.identity).get().await().getValue(String::class.java)
            if (password != null) {
                eThree.restorePrivateKey(password).awaitCompletable(scope)
            } else {
                eThree.rotatePrivateKey().awaitCompletable(scope)
            }
        }
    }

    suspend fun saveKeys(eThree: EThree, scope: CoroutineScope) {
        val password = BackupPasswordGenerator.generateBackupPassword()
        try {
            eThree.resetPrivateKeyBackup().awaitCompletable(scope)
        } catch (e: EThreeException) {
            if (e.description != Description.NO_PRIVATE_KEY_BACKUP) throw e
        }
        eThree.backupPrivateKey(password).awaitCompletable(scope)
        backupPasswordRef(eThree.identity).setValue(password).await()
    }

    private fun backupPasswordRef(uid: String): DatabaseReference =
        FirebaseDatabase.getInstance().reference.child("e2eBackupPasswords").child(uid)
}
