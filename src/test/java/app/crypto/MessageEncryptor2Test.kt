/*
 * Round-trips one message for each of the three encryption type strings, encrypting with
 * MessageEncryptor2 and decrypting with MessageContentDecryptor. The loop signs the sender in
 * before encrypting and the receiver in before decrypting. Content must stay unchanged after
 * encryption only for "none". For every type, both content and caption must come back as written.
 */
package app.crypto

import app.encryption.EThreeCleaner
import app.encryption.EThreeProvider
import com.devlomi.fireapp.model.realms.Message
import com.google.firebase.database.AdminData
import com.google.firebase.database.FirebaseDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MessageEncryptor2Test {

    @Test
    fun anOutgoingMessageIsReadBackByItsReceiverForEachEncryptionType() = runBlocking {
        // Resets the database to the admin tree before either account signs in.
        FirebaseDatabase.getInstance().reference.setValue(AdminData.tree())
        // Both accounts sign in once before any message is built; inside the loop each step signs
        // in again.
        signIn("sender-a")
        signIn("receiver-b")

        for (type in listOf("none", "AES", "E2E")) {
            val message = Message().apply {
                content = "see you at 8"
                caption = "the place"
                setSender("sender-a")
                setToId("receiver-b")
                encryptionType = type
            }
            signIn("sender-a")
            MessageEncryptor2(MessageEncryptor()).encryptMessage(message, this)
            // "AES" and "E2E" must change the content, while "none" must leave it as written.
            if (type == "none") assertEquals("see you at 8", message.content)
            else assertNotEquals("see you at 8", message.content)

            signIn("receiver-b")
            MessageContentDecryptor(MessageDecryptor()).decryptMessage(message, this)
            // The type is the assertion message, so a failure names which of the three types
            // broke.
            assertEquals(type, "see you at 8", message.content)
            assertEquals(type, "the place", message.caption)
        }
    }

    private suspend fun CoroutineScope.signIn(uid: String) {
        // Awaits the instance that EThreeProvider.initEThree builds for uid in this scope and
        // registers it with EThreeCleaner.
        EThreeCleaner.register(EThreeProvider.initEThree(this, uid).await(), this)
    }
}
