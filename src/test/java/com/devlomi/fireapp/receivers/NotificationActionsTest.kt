/*
 * Drives the two chat-notification receivers by broadcasting the intents a notification action
 * would send, then checks the network jobs they queue. Setup signs in as me, saves Bob as a user
 * and stores one incoming message from him. The reply test registers encryption keys for both
 * users and broadcasts a RemoteInput reply. It then checks the saved reply and the queued job,
 * runs that job and inspects the record on the server. The mark-as-read test checks that a single
 * read-receipt job is queued for Bob's message.
 */
package com.devlomi.fireapp.receivers

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.app.RemoteInput
import app.firebase.sync.TestAccounts
import app.encryption.EThreeProvider
import app.media.ChatRepository
import com.devlomi.fireapp.job.JobRunner
import com.devlomi.fireapp.job.NetworkJobService
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.User
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The chat notification's actions: inline reply and mark as read. */
@RunWith(RobolectricTestRunner::class)
class NotificationActionsTest {
    private lateinit var context: Context

    @Before
    fun setUp() {
        context = TestAccounts.start("me", "+15550100")
        val bob = User()
        bob.uid = "bob"
        bob.phone = "+15550111"
        bob.userName = "Bob"
        ChatRepository.getInstance().saveRealmObject(bob)
        val incoming = Message()
        incoming.setId("in1")
        incoming.setRemoteJid("bob")
        incoming.setSender("bob")
        incoming.setType(3)
        incoming.setContent("are you coming?")
        incoming.setTimestamp("1000")
        // The message is saved as incoming with Bob's phone, so the mark-as-read test has an
        // unread message to report.
        ChatRepository.getInstance().saveIncomingMessage(context, incoming, "+15550111")
    }

    @Test
    fun inlineReplySendsATextMessage() {
        // replies are end-to-end encrypted (the app's default): both sides have keys
        runBlocking(Dispatchers.IO) {
            EThreeProvider.initEThree(this, "bob").await().register().execute()
            EThreeProvider.initEThree(this, "me").await().register().execute()
        }
        val intent = Intent("intent-action-handle-reply").setPackage(context.packageName)
            .putExtra("uid", "bob").putExtra("extra-chat-id", "bob")
        val typed = Bundle().apply { putCharSequence("KEY_TEXT_REPLY", "on my way") }
        // The result key KEY_TEXT_REPLY is the key under which the typed text is attached; the
        // class is set afterwards on the same intent.
        RemoteInput.addResultsToIntent(arrayOf(RemoteInput.Builder("KEY_TEXT_REPLY").build()), intent, typed)
        intent.setClass(context, HandleReplyReceiver::class.java)

        context.sendBroadcast(intent)
        // Lets the receiver's queued work run, so the job is pending before it is read.
        TestAccounts.idle()

        // single() fails if the receiver queued no job or more than one.
        val job = JobRunner.pending().single()
        assertEquals("intent-action-handle-reply", job.extras.getString("action-type"))
        // The reply is already saved locally before the job runs, under the id the job carries.
        val replyId = job.extras.getString("messageId")!!
        assertEquals("on my way", ChatRepository.getInstance().getMessageById(replyId).content)
        // Running the job starts the network service; the loop then idles until the service
        // reports the job finished or five seconds pass.
        val service = JobRunner.run(NetworkJobService::class.java, job)
        val end = System.currentTimeMillis() + 5000
        while (!shadowOf(service).isJobFinished && System.currentTimeMillis() < end) TestAccounts.idle()

        val record = TestAccounts.valueAt("messages/bob/$replyId") as Map<*, *>
        assertEquals("me", record["sender"])
        // The stored content differs from the typed text, which shows it was encrypted before
        // upload; locally, messageStat is then 1.
        assertNotEquals("on my way", record["content"])
        assertEquals(1, ChatRepository.getInstance().getMessageById(replyId).messageStat)
    }

    @Test
    fun markAsReadSendsReadReceipts() {
        // Only the chat id is given, yet the receipt must name message in1, which setUp saved.
        val intent = Intent(context, MarkAsReadReceiver::class.java)
            .setAction("intent-action-mark-as-read").putExtra("extra-chat-id", "bob")

        context.sendBroadcast(intent)
        TestAccounts.idle()

        val receipt = JobRunner.pending().single().extras
        assertEquals("intent-action-update-message-state", receipt.getString("action-type"))
        assertEquals("in1", receipt.getString("messageId"))
        assertEquals(3, receipt.getInt("stat"))
        // Only the presence of my_uid is checked, not its value.
        assertNotNull(receipt.getString("my_uid"))
    }
}
