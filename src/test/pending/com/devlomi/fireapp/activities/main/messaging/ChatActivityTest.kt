// Pending: compiled once ChatActivity is in the build (BaseActivity waits for MyApp.isCallActive).
// Passed with MyApp.isCallActive added.
package com.devlomi.fireapp.activities.main.messaging

import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.chat.DocumentMessageViewHolder
import app.chat.ImageMessageViewHolder
import app.chat.MessageEventViewHolder
import app.chat.PlainMessageViewHolder
import app.chat.TextMessageViewHolder
import app.chat.VoiceMessageViewHolder
import app.firebase.sync.TestAccounts
import app.media.ChatRepository
import com.devlomi.fireapp.R
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.RealmMessage
import com.devlomi.fireapp.model.realms.User
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class ChatActivityTest {

    private lateinit var context: Context

    private fun message(id: String, type: Int, time: Long, content: String?, from: String = "peer") = Message().apply {
        setMessageId(id); setRemoteJid("peer"); setType(type); setTimestamp(time.toString())
        setContent(content); setSender(from)
    }

    @Before
    fun setUp() {
        context = TestAccounts.start("me", "+15550000001")
        val hi = message("m1", 3, 1000, "hi")
        Realm.getDefaultInstance().executeTransaction { r ->
            r.copyToRealm(User().apply { setUid("peer"); setUserName("Peer"); setStoredInContacts(true) })
            r.copyToRealm(hi)
            r.copyToRealm(message("m2", 4, 2000, "https://files/p.jpg"))
            r.copyToRealm(message("m3", 10, 3000, "https://files/v.m4a"))
            r.copyToRealm(message("m4", 14, 4000, "https://files/d.pdf").apply { setFileName("d.pdf") })
            r.copyToRealm(message("m5", 9999, 5000, "peer:1:me"))
            r.copyToRealm(message("m6", 31, 6000, null))
            r.copyToRealm(message("m7", 1, 7000, "answer", "me").apply { setQuotedMessage(RealmMessage.fromMessage(hi)) })
        }
    }

    private fun open(): ActivityController<ChatActivity> {
        val intent = Intent(context, ChatActivity::class.java).putExtra("uid", "peer")
        val controller = Robolectric.buildActivity(ChatActivity::class.java, intent).setup()
        shadowOf(Looper.getMainLooper()).idle()
        return controller
    }

    private fun holderAt(list: RecyclerView, position: Int): RecyclerView.ViewHolder {
        list.scrollToPosition(position)
        list.measure(0, 0); list.layout(0, 0, 1080, 20000)
        return list.findViewHolderForAdapterPosition(position)!!
    }

    @Test
    fun opensTheChatWithOneRowPerMessageTypeInOrderAndTheQuotedBox() {
        val activity = open().get()
        val list = activity.recyclerView
        assertEquals(7, list.adapter!!.itemCount)
        assertTrue(holderAt(list, 0) is TextMessageViewHolder)
        assertTrue(holderAt(list, 1) is ImageMessageViewHolder)
        assertTrue(holderAt(list, 2) is VoiceMessageViewHolder)
        assertTrue(holderAt(list, 3) is DocumentMessageViewHolder)
        assertTrue(holderAt(list, 4) is MessageEventViewHolder)
        assertTrue(holderAt(list, 5) is PlainMessageViewHolder)
        val reply = holderAt(list, 6).itemView
        assertEquals("answer", reply.findViewById<TextView>(R.id.textView)!!.text.toString())
        assertEquals(android.view.View.VISIBLE, reply.findViewById<android.view.View>(R.id.replyBarContainer)!!.visibility)
        assertEquals("hi", reply.findViewById<TextView>(R.id.replyContent)!!.text.toString())
    }

    @Test
    fun sendsATextAsAReplyThatIsStoredShownAndHandedToTheNetworkJob() {
        val activity = open().get()
        ChatActivity.getViewModel(activity).quotedMessage =
            ChatRepository.getInstance().getMessagesSorted("peer").first { it.messageId == "m1" }
        activity.findViewById<TextView>(R.id.chat_message_input)!!.text = "hello there"
        activity.findViewById<android.view.View>(R.id.chat_send_button)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val sent = ChatRepository.getInstance().getMessagesSorted("peer").last()
        assertEquals("hello there", sent.content)
        assertEquals(1, sent.type)
        assertEquals("m1", sent.getQuotedRealm()!!.idText)
        assertEquals(8, activity.recyclerView.adapter!!.itemCount)
        val jobs = context.getSystemService(JobScheduler::class.java).allPendingJobs
        assertTrue(jobs.any { it.extras.getString("messageId") == sent.messageId })
    }
}
