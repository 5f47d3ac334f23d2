/*
 * Checks that the reconnect service, started twice, queues exactly one resend job for an unsent
 * message and one job for a logged voice-seen report, and sets my presence to Online. The saved
 * message and the log record are the inputs, and the app is marked foreground before the service
 * starts.
 */
package com.devlomi.fireapp.services

import android.content.Intent
import app.firebase.sync.TestAccounts
import app.media.ChatRepository
import com.devlomi.fireapp.job.JobRunner
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.utils.MyApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InternetConnectedListenerTest {

    @Test
    fun reconnectReplaysQueuedWorkAndGoesOnline() {
        val context = TestAccounts.start("me", "+15550100")
        val pending = Message()
        pending.setId("m1")
        pending.setRemoteJid("bob")
        pending.setSender("me")
        pending.setType(1)
        pending.setContent("hi")
        ChatRepository.getInstance().saveRealmObject(pending)
        // a voice-seen report that failed, logged as markMessageRead logs it: my uid, the message id
        ChatRepository.getInstance().saveLogRecord("me", "v1", true)
        // The app is marked foreground here, before the service starts; the last assertion expects
        // presence Online.
        MyApp.markForeground()

        val intent = Intent(context, InternetConnectedListener::class.java)
        // started twice (as MainActivity does on each start): the queue is replayed once
        Robolectric.buildService(InternetConnectedListener::class.java, intent).create()
            .startCommand(0, 1).startCommand(0, 2)
        TestAccounts.idle()

        // associateBy keeps one job per action type, so the size check on the next line catches
        // any duplicate that the map would hide.
        val jobs = JobRunner.pending().associateBy { it.extras.getString("action-type") }
        assertEquals(2, JobRunner.pending().size)
        val resend = jobs.getValue("intent-action-network-request").extras
        assertEquals("m1", resend.getString("messageId"))
        assertEquals("bob", resend.getString("extra-chat-id"))
        val voiceRead = jobs.getValue("intent-action-update-voice-message-state").extras
        // The voice job takes the message id from the log record's second argument and my uid from
        // its first.
        assertEquals("v1", voiceRead.getString("messageId"))
        assertEquals("me", voiceRead.getString("my_uid"))
        assertEquals("Online", TestAccounts.valueAt("presence/me"))
    }
}
