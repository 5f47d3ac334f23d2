/*
 * Tests the push-message service by building it with one MESSAGING_EVENT intent per push, then
 * idling the test backend. Setup signs in as me, saves my own user record and marks the account
 * online. Every service controller that is started is kept, so tearDown can destroy them and
 * unmute chats. The tests cover a chat message and its deletion, a new group and a group event
 * fetched by the network job, logout from another device, an incoming call through answer and
 * hang-up, and a video-comment notification.
 */
package com.devlomi.fireapp.services

import android.app.KeyguardManager
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.provider.Settings
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.firebase.sync.TestAccounts
import app.media.CallActionType
import app.media.ChatRepository
import com.devlomi.fireapp.R
import com.devlomi.fireapp.activities.calling.CallingActivity
import com.devlomi.fireapp.activities.main.MainActivity
import com.devlomi.fireapp.job.JobRunner
import com.devlomi.fireapp.job.NetworkJobService
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.User
import com.devlomi.fireapp.utils.DeviceId
import com.devlomi.fireapp.utils.MyApp
import io.realm.Realm
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

@RunWith(RobolectricTestRunner::class)
class MyFCMServiceTest {
    private lateinit var context: Context
    /**
     * Each push builds a new service instance; all of them are kept here for tearDown.
     */
    private val pushed = mutableListOf<ServiceController<MyFCMService>>()

    @Before
    fun setUp() {
        context = TestAccounts.start("me", "+15550100")
        ChatRepository.getInstance().saveRealmObject(User().apply { uid = "me"; phone = "+15550100" })
        TestAccounts.online(context)
    }

    /** Delivers a data push the way Android does: the MESSAGING_EVENT intent to the declared service. */
    private fun push(vararg data: Pair<String, String>) {
        val intent = Intent("com.google.firebase.MESSAGING_EVENT")
        // Every value is added as a string extra, as FCM data payloads carry strings.
        data.forEach { (key, value) -> intent.putExtra(key, value) }
        // Only create and onStartCommand run here; the service stays alive until tearDown.
        pushed += Robolectric.buildService(MyFCMService::class.java, intent).create().startCommand(0, 1)
        TestAccounts.idle()
    }

    /** A call left ringing would otherwise time out (30 s, real time) in a later test, and keep later calls from ringing. */
    @After
    fun tearDown() {
        pushed.forEach { it.destroy() }
        // Resets the muted flag, so a mute set in one test is not carried into the next.
        MyApp.setChatMuted(false)
    }

    /**
     * This is read fresh on each access, so it reflects the notifications posted by the latest
     * push.
     */
    private val notifications
        get() = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications

    @Test
    fun chatMessageIsSavedAndNotifiedThenDeletedForEveryone() {
        push("id" to "m1", "content" to "hello", "timestamp" to "1700000000000", "type" to "1",
            "sender" to "u2", "toId" to "me", "phone" to "+15550102")

        val repository = ChatRepository.getInstance()
        val message = repository.getMessageInChat("m1", "u2")
        assertEquals("hello", message.content)
        // The push carried type 1 but the saved message has type 3, so the pushed type is mapped
        // rather than copied.
        assertEquals(3, message.type)
        // The single message gives one unread count, one notification and one queued state-update
        // job.
        assertEquals(1, repository.getChatById("u2").unReadCount)
        // The sender's phone from the push is stored on the new user u2.
        assertEquals("+15550102", repository.getUserByUid("u2").phone)
        assertEquals(1, notifications.size)
        assertEquals("intent-action-update-message-state", JobRunner.pending().single().extras.getString("action-type"))

        push("event" to "message_deleted", "messageId" to "m1")
        // Deleting a saved message keeps the row and changes its type to 31.
        assertEquals(31, repository.getMessageInChat("m1", "u2").type)
        // deleted before it arrived: remembered, and the late push is not saved
        push("event" to "message_deleted", "messageId" to "m2")
        // This push carries no timestamp or phone; it is still dropped because m2 was already
        // deleted.
        push("id" to "m2", "content" to "late", "type" to "1", "sender" to "u2", "toId" to "me")
        assertNull(repository.getMessageInChat("m2", "u2"))
    }

    @Test
    fun newGroupAndGroupEventAreFetchedByTheNetworkJob() {
        // The push carries only the group id, so the backend holds the group and its members
        // before the push arrives.
        TestAccounts.put("users/u2", mapOf("phone" to "+15550102"))
        TestAccounts.put("groups/g1", mapOf("info" to mapOf("name" to "Team", "photo" to "p", "thumbImg" to "t", "onlyAdminsCanPost" to false), "users" to mapOf("me" to false, "u2" to true)))

        push("event" to "new_group", "groupId" to "g1")
        // The push only queues a job; running that job fetches and saves the group.
        JobRunner.run(NetworkJobService::class.java, JobRunner.pending().single())
        val group = ChatRepository.getInstance().getUserByUid("g1")
        assertTrue(group.isGroupBool)
        assertEquals("Team", group.userName)

        // u3 is added to the backend group first, so the group_event job finds the new member.
        TestAccounts.put("groups/g1/users/u3", false)
        TestAccounts.put("users/u3", mapOf("phone" to "+15550103"))
        push("event" to "group_event", "groupId" to "g1", "contextStart" to "u2", "eventType" to "2", "contextEnd" to "u3")
        JobRunner.run(NetworkJobService::class.java, JobRunner.pending().single())
        assertTrue(ChatRepository.getInstance().getUserByUid("g1").group.users.any { it.uid == "u3" })
        // Exactly one message exists in chat g1, the group event.
        val event = Realm.getDefaultInstance().where(Message::class.java).equalTo("chatId", "g1").findAll().single()
        // The event content joins contextStart, eventType and contextEnd with colons: u2, 2 and u3
        // give "u2:2:u3".
        assertEquals("u2:2:u3", event.content)
    }

    @Test
    fun logoutFromAnotherDeviceSignsOutAndWipes() {
        var broadcasts = 0
        LocalBroadcastManager.getInstance(context).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context, i: Intent) { broadcasts++ }
        }, IntentFilter("logout"))
        // Fixing ANDROID_ID gives DeviceId a known value to compare against the deviceId in the
        // push.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        val thisDevice = DeviceId.androidId

        // A logout push that names this device is ignored, and the user stays signed in.
        push("event" to "logout", "deviceId" to thisDevice)
        assertNotNull(FirebaseAuth.getInstance().currentUser)

        // A logout push with any other device id sends one local logout broadcast, signs out and
        // deletes the local user record.
        push("event" to "logout", "deviceId" to "$thisDevice-other")
        assertEquals(1, broadcasts)
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertNull(ChatRepository.getInstance().getUserByUid("me"))
    }

    @Test
    fun incomingCallIsStoredAndHandedToTheCallingServiceAndRingsUntilAnsweredAndTheNextCallRingsToo() {
        push("event" to "new_call", "callId" to "c1", "callerId" to "u2", "callType" to "2",
            "channel" to "ch1", "phoneNumber" to "+15550102", "timestamp" to "1700000000000")

        val call = ChatRepository.getInstance().getCallById("c1")
        // callType 2 is stored as a video call.
        assertTrue(call.isVideo)
        assertEquals("u2", call.user.uid)
        val app = shadowOf(context as android.app.Application)
        // The push starts the calling service and the ringing activity, and each is read from
        // Robolectric's recorded queues.
        val service = app.nextStartedService
        assertEquals(CallingService::class.java.name, service.component!!.className)
        assertEquals(CallActionType.INCOMING, service.getIntExtra("call-action-type", -1))
        assertEquals("c1", service.getStringExtra("call-id"))
        val ringing = app.nextStartedActivity
        assertEquals(CallingActivity::class.java.name, ringing.component!!.className)
        val notification = notifications.single()
        // The full-screen intent carries NONE as its action type, while the first notification
        // action carries INCOMING.
        assertEquals(CallActionType.NONE, shadowOf(notification.fullScreenIntent).savedIntent.getIntExtra("call-action-type", -1))
        assertEquals(CallActionType.INCOMING, shadowOf(notification.actions[0].actionIntent).savedIntent.getIntExtra("call-action-type", -1))

        // The recorded service intent is replayed into a real CallingService, and its binder is
        // registered, so the activity's bindService reaches it.
        val calling = Robolectric.buildService(CallingService::class.java, service).create().startCommand(0, 1).get()
        app.setComponentNameAndServiceForBindService(ComponentName(context, CallingService::class.java), calling.onBind(Intent()))
        shadowOf(context.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        val screen = Robolectric.buildActivity(CallingActivity::class.java, ringing).setup().get()
        TestAccounts.idle()
        // Nothing is written under calls/c1/answered until the answer button is pressed;
        // afterwards an entry keyed by my uid appears.
        assertNull(TestAccounts.valueAt("calls/c1/answered"))
        screen.findViewById<View>(R.id.answer_button)!!.performClick()
        TestAccounts.idle()
        assertNotNull(TestAccounts.valueAt("calls/c1/answered/me"))

        // After hang-up, a second call c2 must start a new ringing activity, which the final
        // assertion checks.
        screen.findViewById<View>(R.id.hangup_button)!!.performClick()
        TestAccounts.idle()
        push("event" to "new_call", "callId" to "c2", "callerId" to "u2", "callType" to "1",
            "channel" to "ch2", "phoneNumber" to "+15550102", "timestamp" to "1700000001000")
        assertEquals("c2", app.nextStartedActivity.getStringExtra("call-id"))
    }

    @Test
    fun videoCommentNotificationOpensMainActivityWithTheExtras() {
        FirebaseAuth.getInstance().signOut()
        // This push has no event key; its videoId and comment fields reappear as extras on the
        // MainActivity intent.
        push("videoId" to "v1", "commentId" to "c9", "commentParent" to "videos", "title_t" to "Ann", "desc_t" to "Nice")

        val notification = notifications.single()
        assertEquals("video_notifications", notification.channelId)
        val opened = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, opened.component!!.className)
        assertEquals("v1", opened.getStringExtra("videoId"))
        assertEquals("c9", opened.getStringExtra("commentId"))
        assertEquals("videos", opened.getStringExtra("commentParent"))
    }
}
