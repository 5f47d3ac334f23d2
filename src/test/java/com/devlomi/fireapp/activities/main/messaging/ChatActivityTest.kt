/*
 * Robolectric tests that drive ChatActivity against the in-memory account from TestAccounts and a
 * Realm that setUp seeds with a group user "peer" and seven messages of different types. Each test
 * opens the activity through open(), which records the controller so that tearDown destroys it.
 * Rows are read through holderAt, which forces a layout so that the RecyclerView binds the
 * requested position. Results are checked in three places: ChatRepository's sorted messages,
 * pending JobScheduler jobs tagged with a messageId extra, and values that TestAccounts reports at
 * server-style paths. Dialogs, toasts and started activities or services come from Robolectric
 * shadows, and the main looper is idled after actions that post work.
 */
package com.devlomi.fireapp.activities.main.messaging

import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.chat.DocumentMessageViewHolder
import app.chat.ImageMessageViewHolder
import app.chat.MediaProgressViewHolder2
import app.chat.MessageEventViewHolder
import app.chat.PlainMessageViewHolder
import app.chat.TextMessageViewHolder
import app.chat.VoiceMessageViewHolder
import app.firebase.sync.TestAccounts
import app.media.ChatRepository
import com.devlomi.fireapp.R
import com.devlomi.fireapp.job.JobRunner
import com.devlomi.fireapp.job.NetworkJobService
import com.devlomi.fireapp.utils.MediaTransferManager
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.RealmMessage
import com.devlomi.fireapp.model.realms.User
import com.devlomi.fireapp.model.realms.Group2
import org.junit.After
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import androidx.appcompat.app.AlertDialog
import android.view.ViewGroup
import android.widget.EditText
import com.devlomi.fireapp.activities.ContactDetailsActivity
import com.devlomi.fireapp.model.realms.ItemGroup
import com.devlomi.fireapp.model.realms.ParcelableString
import org.junit.Assert.assertFalse

@RunWith(RobolectricTestRunner::class)
class ChatActivityTest {

    private lateinit var context: Context

    /**
     * Builds an unmanaged Message in the "peer" chat whose timestamp string is a fixed base plus
     * time, so a larger time sorts later; for example, time 3000 gives base+3000. The sender
     * defaults to "peer", so passing "chat-me" makes the message outgoing from the signed-in
     * account.
     */
    private fun message(id: String, type: Int, time: Long, content: String?, from: String = "peer") = Message().apply {
        setMessageId(id); setRemoteJid("peer"); setType(type); setTimestamp((1_700_000_000_000L + time).toString())
        setContent(content); setSender(from)
    }

    @Before
    fun setUp() {
        // The context returned here is used for every intent, string and system service in the
        // tests.
        context = TestAccounts.start("chat-me", "+15550000001")
        // Kept as a local because m7 below quotes it through RealmMessage.fromMessage.
        val hi = message("m1", 3, 1000, "hi")
        Realm.getDefaultInstance().executeTransaction { r ->
            val member = User().apply { setUid("ann"); setUserName("Ann") }
            r.copyToRealm(User().apply {
                // "peer" is stored as a group. Later tests rely on this: delete-for-everyone
                // writes under deletedGroupMessages, and the call action starts a conference call.
                setUid("peer"); setUserName("Friends"); setGroupBool(true)
                setGroup(Group2().apply { setUsers(io.realm.RealmList<User>().apply { add(member) }) })
            })
            // The offsets 1000 to 7000 for m1 to m7 make adapter positions 0 to 6 follow this
            // insertion order, which the first test checks row by row.
            r.copyToRealm(hi)
            r.copyToRealm(message("m2", 4, 2000, "https://files/p.jpg"))
            r.copyToRealm(message("m3", 12, 3000, "https://files/v.m4a"))
            r.copyToRealm(message("m4", 14, 4000, "https://files/d.pdf").apply { setFileName("d.pdf") })
            r.copyToRealm(message("m5", 9999, 5000, "ann:1:chat-me"))
            r.copyToRealm(message("m6", 31, 6000, null))
            r.copyToRealm(message("m7", 1, 7000, "answer", "chat-me").apply { setQuotedMessage(RealmMessage.fromMessage(hi)) })
        }
    }

    /**
     * Every controller created by open() is collected here so that tearDown destroys each one
     * after the test.
     */
    private val opened = ArrayList<ActivityController<ChatActivity>>()

    @After
    fun tearDown() {
        opened.forEach { it.destroy() }
    }

    /**
     * setup() runs the activity through create, start and resume with the chat's uid as an extra,
     * and the looper idle lets posted work finish before the test asserts.
     */
    private fun open(uid: String = "peer"): ActivityController<ChatActivity> {
        val intent = Intent(context, ChatActivity::class.java).putExtra("uid", uid)
        val controller = Robolectric.buildActivity(ChatActivity::class.java, intent).setup()
        opened.add(controller)
        shadowOf(Looper.getMainLooper()).idle()
        return controller
    }

    /**
     * Measures with zero specs and lays out 20000 px tall so that the scrolled-to row is bound.
     * The !! fails the test if the position has no holder.
     */
    private fun holderAt(list: RecyclerView, position: Int): RecyclerView.ViewHolder {
        list.scrollToPosition(position)
        list.measure(0, 0); list.layout(0, 0, 1080, 20000)
        return list.findViewHolderForAdapterPosition(position)!!
    }

    @Test
    fun opensTheChatWithOneRowPerMessageTypeInOrderAndTheQuotedBox() {
        val activity = open().get()
        val list = activity.recyclerView
        // Seven rows, one for each seeded message.
        assertEquals(7, list.adapter!!.itemCount)
        assertTrue(holderAt(list, 0) is TextMessageViewHolder)
        assertTrue(holderAt(list, 1) is ImageMessageViewHolder)
        assertTrue(holderAt(list, 2) is VoiceMessageViewHolder)
        assertTrue(holderAt(list, 3) is DocumentMessageViewHolder)
        assertTrue(holderAt(list, 4) is MessageEventViewHolder)
        assertTrue(holderAt(list, 5) is PlainMessageViewHolder)
        // Position 6 is m7, which quotes m1: its own text, a visible reply bar and the quoted
        // content "hi" are expected.
        val reply = holderAt(list, 6).itemView
        assertEquals("answer", reply.findViewById<TextView>(R.id.textView)!!.text.toString())
        assertEquals(android.view.View.VISIBLE, reply.findViewById<android.view.View>(R.id.replyBarContainer)!!.visibility)
        assertEquals("hi", reply.findViewById<TextView>(R.id.replyContent)!!.text.toString())
    }

    @Test
    fun sendsATextAsAReplyThatIsStoredShownAndHandedToTheNetworkJob() {
        val activity = open().get()
        // Sets the quote on the view model directly, using m1 as read back from the repository.
        ChatActivity.getViewModel(activity).quotedMessage =
            ChatRepository.getInstance().getMessagesSorted("peer").first { it.messageId == "m1" }
        activity.findViewById<TextView>(R.id.chat_message_input)!!.text = "hello there"
        activity.findViewById<android.view.View>(R.id.chat_send_button)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // The new message is expected to sort after every seeded one.
        val sent = ChatRepository.getInstance().getMessagesSorted("peer").last()
        assertEquals("hello there", sent.content)
        // The same type that the seeded outgoing m7 carries.
        assertEquals(1, sent.type)
        assertEquals("m1", sent.getQuotedRealm()!!.idText)
        assertEquals(8, activity.recyclerView.adapter!!.itemCount)
        // Sending must schedule a job whose extras name the new message.
        val jobs = context.getSystemService(JobScheduler::class.java)!!.allPendingJobs
        assertTrue(jobs.any { it.extras.getString("messageId") == sent.messageId })
    }

    /**
     * Depth-first search that returns the first view of the class, checking the root itself first;
     * it returns null when none matches.
     */
    private fun <T> find(view: android.view.View, type: Class<T>): T? {
        if (type.isInstance(view)) return type.cast(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), type)?.let { return it }
        return null
    }

    /**
     * True when any TextView under the decor view shows exactly this text.
     */
    private fun shows(activity: android.app.Activity, text: String): Boolean {
        fun walk(v: android.view.View): Boolean =
            (v is TextView && v.text.toString() == text) ||
                (v is ViewGroup && (0 until v.childCount).any { walk(v.getChildAt(it)) })
        return walk(activity.window.decorView)
    }

    @Test
    fun deletesSelectedMessagesForMeAndRefusesDeletingForEveryoneOnceExpired() {
        val activity = open().get()
        // A long click on row 1 (m2) starts the selection action mode. Menu action 11 opens a
        // dialog whose positive button is expected to remove m2.
        holderAt(activity.recyclerView, 1).itemView.performLongClick()
        activity.actionMode!!.menu.performIdentifierAction(11, 0)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(ChatRepository.getInstance().getMessagesSorted("peer").any { it.messageId == "m2" })
        // The selection must be cleared once the delete is done.
        assertTrue(ChatActivity.getViewModel(activity).selectedMessages.isEmpty())

        // m1 was sent in 2023: past the time for deleting it for everyone
        holderAt(activity.recyclerView, 0).itemView.performLongClick()
        // Second round on m1, through the dialog's neutral button. TestAccounts.idle lets the
        // server-side request settle before the toast is read.
        activity.actionMode!!.menu.performIdentifierAction(11, 0)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        TestAccounts.idle()
        assertEquals(context.getString(R.string.delete_for_everyone_failed), ShadowToast.getTextOfLatestToast())
        assertTrue(ChatRepository.getInstance().getMessagesSorted("peer").any { it.messageId == "m1" })
    }

    /**
     * Menu item 1 opens a dialog with one EditText. The phone is typed, confirmed, and
     * TestAccounts is idled so the lookup completes.
     */
    private fun searchPhone(activity: ChatActivity, phone: String) {
        shadowOf(activity).clickMenuItem(1)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        find(dialog.window!!.decorView, EditText::class.java)!!.setText(phone)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestAccounts.idle()
    }

    @Test
    fun findsAUserByPhoneAndOpensTheirChatOrSaysTheyDoNotUseTheApp() {
        // The server maps the number to a uid under phoneNumbers and keeps the profile under
        // users. Finding it is expected to start a chat whose uid extra is "friend".
        TestAccounts.put("phoneNumbers/+15550000002", "friend")
        TestAccounts.put("users/friend", mapOf("uid" to "friend", "userName" to "Friend", "phone" to "+15550000002"))
        val activity = open().get()
        searchPhone(activity, "+15550000002")
        assertEquals("friend", shadowOf(activity).nextStartedActivity.getStringExtra("uid"))

        // A fresh activity, so the first search's started intent does not mix with this one. An
        // unknown number is expected to show the not_using text somewhere in the window.
        val other = open().get()
        searchPhone(other, "+15550000009")
        assertTrue(shows(other, context.getString(R.string.not_using, context.getString(R.string.app_name))))
    }

    @Test
    fun aContactCardListsItsNumbersAndATapOpensTheChatOfTheUserWithThatNumber() {
        TestAccounts.put("phoneNumbers/+15550000002", "friend")
        TestAccounts.put("users/friend", mapOf("uid" to "friend", "userName" to "Friend", "phone" to "+15550000002"))
        // Contact message m8 with two numbers. Its offset 8000 puts it at position 7.
        Realm.getDefaultInstance().executeTransaction { r ->
            r.copyToRealm(message("m8", 17, 8000, null).apply {
                setContact(ItemGroup("Friend", arrayListOf(ParcelableString("+15550000002"), ParcelableString("+15550000003")), null))
            })
        }
        val chat = open().get()
        val card = holderAt(chat.recyclerView, 7).itemView
        // The card's addButton is expected to start ContactDetailsActivity, which the test then
        // builds from that same intent.
        card.findViewById<android.view.View>(R.id.addButton)!!.performClick()
        val details = shadowOf(chat).nextStartedActivity
        assertEquals(ContactDetailsActivity::class.java.name, details.component!!.className)

        val screen = Robolectric.buildActivity(ContactDetailsActivity::class.java, details).setup().get()
        val numbers = screen.findViewById<RecyclerView>(R.id.members)!!
        numbers.measure(0, 0); numbers.layout(0, 0, 1080, 1920)
        // One row for each number on the card.
        assertEquals(2, numbers.adapter!!.itemCount)
        // Put online before the tap, because the tap resolves the number on the server.
        TestAccounts.online(context)
        numbers.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        TestAccounts.idle()
        // This local shadows the opened field for the rest of the test.
        val opened = shadowOf(screen).nextStartedActivity
        assertEquals("friend", opened.getStringExtra("uid"))
    }

    @Test
    fun aVoiceNotePlaysThroughTheAudioServiceAndItsRowFollowsThePlayback() {
        // With a local path on m3, the play request carries that path as its url, as asserted
        // below.
        Realm.getDefaultInstance().executeTransaction { r ->
            r.where(Message::class.java).equalTo("messageKey", "m3").findFirst()!!.setLocalPath("/tmp/v.m4a")
        }
        val activity = open().get()
        val row = holderAt(activity.recyclerView, 2).itemView
        row.findViewById<android.view.View>(R.id.audioStatusButton)!!.performClick()
        // Playback is requested by starting a service with action start_play and the message's id
        // and url.
        val play = shadowOf(activity).nextStartedService
        assertEquals("start_play", play.action)
        assertEquals("m3", play.getStringExtra("id"))
        assertEquals("/tmp/v.m4a", play.getStringExtra("url"))
        // the received note is reported played: its sender's list reads reads/<my uid>/m3
        val seen = com.devlomi.fireapp.job.JobRunner.pending().single { it.extras.getString("messageId") == "m3" }
        com.devlomi.fireapp.job.JobRunner.run(com.devlomi.fireapp.job.NetworkJobService::class.java, seen)
        assertEquals(true, TestAccounts.valueAt("reads/chat-me/m3"))

        // These events are posted on EventBus for m3: prepared with length 4000, then progress
        // 1500. Idling delivers them to the row, so the seek bar max becomes 4000, the progress
        // becomes 1500 and the time text becomes formatTime(1500).
        org.greenrobot.eventbus.EventBus.getDefault().post(events.AudioPreparedEvent("m3", 2, 4000))
        org.greenrobot.eventbus.EventBus.getDefault().post(events.AudioProgressEvent("m3", 2, 1500, null))
        shadowOf(Looper.getMainLooper()).idle()
        val seek = row.findViewById<android.widget.SeekBar>(R.id.audioSeekBar)!!
        assertEquals(4000, seek.max)
        assertEquals(1500, seek.progress)
        assertEquals(app.media.FileUtils2.formatTime(1500L), row.findViewById<TextView>(R.id.audioTime)!!.text.toString())
        // A user drag to 3000 (fromUser true) is expected to start a service carrying id m3 and
        // progress 3000.
        shadowOf(seek).onSeekBarChangeListener.onProgressChanged(seek, 3000, true)
        val seekTo = shadowOf(activity).nextStartedService
        assertEquals("m3", seekTo.getStringExtra("id"))
        assertEquals(3000, seekTo.getIntExtra("progress", -1))
        // After playback the rebound row shows the played microphone drawable.
        assertEquals(R.drawable.ic_mic_played, shadowOf(holderAt(activity.recyclerView, 2).itemView
            .findViewById<android.widget.ImageView>(R.id.audioVoiceHolder)!!.drawable).createdFromResId)
    }

    @Test
    fun sentTextsGoToDeliveredThenReadWhileTheChatIsOpen() {
        // Bob is a plain user, not a group.
        Realm.getDefaultInstance().executeTransaction { r -> r.copyToRealm(User().apply { setUid("bob"); setUserName("Bob") }) }
        val activity = open("bob").get()
        // Two texts sent back to back, with no looper idle in between.
        for (text in listOf("one", "two")) {
            activity.findViewById<TextView>(R.id.chat_message_input)!!.text = text
            activity.findViewById<android.view.View>(R.id.chat_send_button)!!.performClick()
        }
        val sent = ChatRepository.getInstance().getMessagesSorted("bob")
        // For status 2 and then 3, each message's status is written under
        // messageStatuses/bob/<id>. The list fetched earlier must show the new status without
        // being fetched again.
        for (stat in 2..3) {
            sent.forEach { TestAccounts.put("messageStatuses/bob/${it.messageId}", stat) }
            assertEquals(listOf(stat, stat), sent.map { it.messageStat })
        }
    }

    @Test
    fun aSentVoiceNoteThePeerPlaysShowsPlayed() {
        // v1 is an outgoing voice note from chat-me in Bob's chat, so it is the only row.
        Realm.getDefaultInstance().executeTransaction { r ->
            r.copyToRealm(User().apply { setUid("bob"); setUserName("Bob") })
            r.copyToRealm(message("v1", 11, 9000, "https://files/v.m4a", "chat-me").apply { setRemoteJid("bob") })
        }
        val activity = open("bob").get()
        // A true flag at reads/bob/v1 is expected to turn the row's icon into the played one.
        TestAccounts.put("reads/bob/v1", true)
        assertEquals(R.drawable.ic_mic_played, shadowOf(holderAt(activity.recyclerView, 0).itemView
            .findViewById<android.widget.ImageView>(R.id.audioVoiceHolder)!!.drawable).createdFromResId)
    }

    @Test
    fun forwardsSelectedMessagesToThePickedContact() {
        // Bob is stored as a contact with an app version set; the forward picker is expected to
        // list a row titled Bob.
        Realm.getDefaultInstance().executeTransaction { r ->
            r.copyToRealm(User().apply { setUid("bob"); setUserName("Bob"); setStoredInContacts(true); setAppVer("99") })
        }
        val chat = open().get()
        holderAt(chat.recyclerView, 0).itemView.performLongClick()
        // Menu action 13 on the selected m1 starts ForwardActivity, which is built from the
        // started intent.
        chat.actionMode!!.menu.performIdentifierAction(13, 0)
        val forward = shadowOf(chat).nextStartedActivity
        val screen = Robolectric.buildActivity(com.devlomi.fireapp.activities.ForwardActivity::class.java, forward).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)!!
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        // Each row is matched by its first TextView.
        val bobRow = (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
            .first { find(it, TextView::class.java)!!.text.toString() == "Bob" }
        bobRow.performClick()
        screen.findViewById<android.view.View>(R.id.forward_send_button)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // single() holds because Bob's chat was empty. The copy keeps m1's content and type.
        val copy = ChatRepository.getInstance().getMessagesSorted("bob").single()
        assertEquals("hi", copy.content)
        assertEquals(1, copy.type)
        assertEquals("bob", shadowOf(screen).nextStartedActivity.getStringExtra("uid"))
    }

    /**
     * Newest message in the "peer" chat.
     */
    private fun last() = ChatRepository.getInstance().getMessagesSorted("peer").last()

    /**
     * The attach button opens a list dialog. Clicking entry item starts an activity for result,
     * and its intent is returned so that the test can answer it with receiveResult.
     */
    private fun attach(activity: ChatActivity, item: Int): Intent {
        activity.findViewById<android.view.View>(R.id.chat_attach_button)!!.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, item, 0)
        return shadowOf(activity).nextStartedActivityForResult.intent
    }

    /**
     * True when a pending job names this message in its messageId extra.
     */
    private fun jobFor(message: Message) = context.getSystemService(JobScheduler::class.java)!!.allPendingJobs
        .any { it.extras.getString("messageId") == message.messageId }

    /**
     * A 40x30 bitmap filled with a single colour.
     */
    private fun picture(color: Int) = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
        .apply { eraseColor(color) }

    /**
     * Writes the picture as a PNG to pick.png in the cache directory, overwriting it on each call.
     */
    private fun photo(color: Int = android.graphics.Color.TRANSPARENT) = java.io.File(context.cacheDir, "pick.png").also { photo ->
        java.io.FileOutputStream(photo).use {
            picture(color).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it)
        }
    }

    /** In the start command's graphics mode, where decoding the photo needs java.io opened. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun sendsAPickedPhotoCopiedWithItsThumbnailAndShownWaitingForUpload() {
        val activity = open().get()
        val pick = attach(activity, 0)
        assertEquals("image/*", pick.type)
        shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK, Intent().setData(android.net.Uri.fromFile(photo())))
        shadowOf(Looper.getMainLooper()).idle()

        // The picked photo must be copied to a non-empty local file, get a thumbnail and a network
        // job, and show at row 7 with its button visible.
        val sent = last()
        assertEquals(2, sent.type)
        assertTrue(java.io.File(sent.localPath).length() > 0)
        assertTrue(sent.thumb != null)
        assertTrue(jobFor(sent))
        val row = holderAt(activity.recyclerView, 7)
        assertTrue(row is ImageMessageViewHolder)
        assertEquals(android.view.View.VISIBLE, row.itemView.findViewById<android.view.View>(R.id.media_download_btn)!!.visibility)
    }

    @Test
    fun anUploadCancelledFromItsRowIsNotSent() {
        // The same photo pick as above, so the sent message sits at row 7 with a pending job.
        val activity = open().get()
        shadowOf(activity).receiveResult(attach(activity, 0), android.app.Activity.RESULT_OK, Intent().setData(android.net.Uri.fromFile(photo())))
        shadowOf(Looper.getMainLooper()).idle()
        val sent = last()
        // the network job starts the upload, and the row's button is tapped while it runs
        val job = JobRunner.start(NetworkJobService::class.java, JobRunner.pending().single { it.extras.getString("messageId") == sent.messageId })
        // One five-second deadline bounds both waits below.
        val end = System.currentTimeMillis() + 5000
        // Polls every 10 ms until the upload registers under the message id, so the tap below
        // reaches an upload that is running.
        while (!MediaTransferManager.getUploadTasks().containsKey(sent.messageId) && System.currentTimeMillis() < end) Thread.sleep(10)

        // Tapping the row's button while the upload runs is expected to cancel it.
        holderAt(activity.recyclerView, 7).itemView.findViewById<android.view.View>(R.id.media_download_btn)!!.performClick()
        // Keeps idling TestAccounts until the job reports finished or the deadline passes.
        while (!shadowOf(job).isJobFinished && System.currentTimeMillis() < end) TestAccounts.idle()
        // State 4 is expected, and nothing must exist at messages/peer/<id> on the server.
        assertEquals(4, last().getDownloadState())
        assertEquals(null, TestAccounts.valueAt("messages/peer/${sent.messageId}"))
    }

    @Test
    fun sendsAPickedPlaceAContactCardAndAHeldVoiceNote() {
        val activity = open().get()
        // Entry 4 is answered with a Place. The message is expected to carry type 18 and the place
        // name, straight after receiveResult.
        val place = attach(activity, 4)
        shadowOf(activity).receiveResult(place, android.app.Activity.RESULT_OK, Intent().putExtra("place",
            com.devlomi.fireapp.placespicker.Place("Cafe", "Main St", null, com.google.android.gms.maps.model.LatLng(1.0, 2.0))))
        assertEquals(18, last().type)
        assertEquals("Cafe", last().content)

        // Entry 5, answered with an empty intent, makes the activity start another activity for
        // result. That one is answered with a one-card contactList.
        shadowOf(activity).receiveResult(attach(activity, 5), android.app.Activity.RESULT_OK, Intent())
        val numbers = shadowOf(activity).nextStartedActivityForResult.intent
        val card = app.contacts.ContactGroup("Ann", arrayListOf(ParcelableString("+15550000004")))
        shadowOf(activity).receiveResult(numbers, android.app.Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra("contactList", arrayListOf(card)))
        assertEquals(16, last().type)
        assertEquals("Ann", last().content)
        assertTrue(jobFor(last()))

        // Pressing the record button, advancing the looper clock 3 seconds and releasing it should
        // send a voice note whose fileName is formatDuration(3000). It lands at row 9, after the
        // place (7) and the card (8).
        val record = activity.findViewById<android.view.View>(R.id.chat_record_button)!!
        record.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3))
        record.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0f, 0f, 0))
        assertEquals(11, last().type)
        assertEquals(app.media.FileUtils2.formatDuration(3000), last().fileName)
        assertTrue(holderAt(activity.recyclerView, 9) is VoiceMessageViewHolder)
    }

    /** Waits until the row's picture is a bitmap whose middle pixel is near the color (thumbnails are JPEG). */
    private fun showsColor(list: RecyclerView, position: Int, color: Int) = TestAccounts.waitFor {
        // Rebinds the row on each poll and reads the middle pixel. Each of the red, green and blue
        // bytes (shifts 16, 8, 0, masked with 255) must be within 40 of the target; for example,
        // pixel 0xF20805 against red 0xFF0000 differs by 13, 8 and 5, so it passes.
        val drawable = holderAt(list, position).itemView.findViewById<android.widget.ImageView>(R.id.imageView)!!.drawable
        (drawable as? android.graphics.drawable.BitmapDrawable)?.bitmap?.let { it.getPixel(it.width / 2, it.height / 2) }?.let { pixel ->
            listOf(16, 8, 0).all { Math.abs((pixel shr it and 255) - (color shr it and 255)) < 40 }
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aReceivedPhotoAndVideoShowTheirThumbnailsAndTheButtonDownloadsThePhotosFile() {
        // The server holds a green file at media/p.jpg, while m2 points there with a red
        // thumbnail. Row 1 should show red before the download and green after it.
        val file = photo(android.graphics.Color.GREEN)
        TestAccounts.upload("media/p.jpg", file)
        Realm.getDefaultInstance().executeTransaction { r ->
            r.where(Message::class.java).equalTo("messageKey", "m2").findFirst()!!.apply {
                setContent("media/p.jpg"); setThumbnailPath(app.media.MediaUtils.encodeBase64(picture(android.graphics.Color.RED)))
            }
            // m8 has a blue thumbnail and offset 8000, so it is row 7.
            r.copyToRealm(message("m8", 6, 8000, "media/v.mp4").apply {
                setThumbnailPath(app.media.MediaUtils.encodeBase64(picture(android.graphics.Color.BLUE)))
            })
        }
        val activity = open().get()
        showsColor(activity.recyclerView, 1, android.graphics.Color.RED)
        showsColor(activity.recyclerView, 7, android.graphics.Color.BLUE)
        holderAt(activity.recyclerView, 1).itemView.findViewById<android.view.View>(R.id.media_download_btn)!!.performClick()
        TestAccounts.idle()
        val got = ChatRepository.getInstance().getMessagesSorted("peer").first { it.messageId == "m2" }
        // Download state 2 is expected, with a local file the same length as the uploaded one.
        assertEquals(2, got.getDownloadState())
        assertEquals(file.length(), java.io.File(got.localPath).length())
        showsColor(activity.recyclerView, 1, android.graphics.Color.GREEN)
        assertEquals("Images", java.io.File(got.localPath).parentFile!!.name)
        // the copy for galleries goes to Pictures
        val copy = shadowOf(context.contentResolver).insertStatements.last().contentValues
        assertEquals("Pictures/" + context.getString(R.string.app_name), copy.getAsString(android.provider.MediaStore.MediaColumns.RELATIVE_PATH))
    }

    @Test
    fun aDownloadShowsInProgressAndASecondTapCancelsIt() {
        // Uploads 64 zero bytes so that the download has a source.
        TestAccounts.upload("media/p.jpg", java.io.File(context.cacheDir, "p.jpg").apply { writeBytes(ByteArray(64)) })
        Realm.getDefaultInstance().executeTransaction { r ->
            r.where(Message::class.java).equalTo("messageKey", "m2").findFirst()!!.setContent("media/p.jpg")
        }
        val list = open().get().recyclerView
        // The first tap starts the download, and row 1 rebinds as MediaProgressViewHolder2.
        holderAt(list, 1).itemView.findViewById<android.view.View>(R.id.media_download_btn)!!.performClick()
        val pending = holderAt(list, 1)
        assertTrue(pending is MediaProgressViewHolder2)
        pending.itemView.performClick() // starts no second download
        // The button on the progress row is expected to cancel, leaving state 4 and no local path.
        pending.itemView.findViewById<android.view.View>(R.id.media_download_btn)!!.performClick()
        TestAccounts.idle()
        val got = ChatRepository.getInstance().getMessagesSorted("peer").first { it.messageId == "m2" }
        assertEquals(4, got.getDownloadState())
        assertEquals(null, got.localPath)
    }

    @Test
    fun deletesARecentMessageForEveryoneOnceTheServerTimeAllowsIt() {
        // m9 takes the current time, so it sorts last (row 7) and is recent enough to delete for
        // everyone.
        Realm.getDefaultInstance().executeTransaction { r ->
            r.copyToRealm(message("m9", 1, 0, "oops", "chat-me").apply { setTimestamp(System.currentTimeMillis().toString()) })
        }
        val activity = open().get()
        holderAt(activity.recyclerView, 7).itemView.performLongClick()
        activity.actionMode!!.menu.performIdentifierAction(11, 0)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        TestAccounts.idle()
        // Because "peer" is a group, the deletion is recorded under deletedGroupMessages. The
        // message is expected to become type 31, the same type as the seeded m6.
        assertEquals(true, TestAccounts.valueAt("deletedGroupMessages/peer/m9"))
        assertEquals(31, last().type)
    }

    @Test
    fun savesTheSelectedMediaIntoDownloads() {
        // A 10-byte local file is attached to m2. Menu action 12 is expected to copy it under the
        // same name into the public Downloads directory.
        val file = java.io.File(context.cacheDir, "keep.jpg").apply { writeBytes(ByteArray(10)) }
        Realm.getDefaultInstance().executeTransaction { r ->
            r.where(Message::class.java).equalTo("messageKey", "m2").findFirst()!!.setLocalPath(file.path)
        }
        val activity = open().get()
        holderAt(activity.recyclerView, 1).itemView.performLongClick()
        activity.actionMode!!.menu.performIdentifierAction(12, 0)
        val saved = java.io.File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS), "keep.jpg")
        assertEquals(10L, saved.length())
        assertEquals(context.getString(R.string.media_saved), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theToolbarShowsTheUsersNamePresenceAndTyping() {
        Realm.getDefaultInstance().executeTransaction { r -> r.copyToRealm(User().apply { setUid("bob"); setUserName("Bob") }) }
        // Presence is written before opening, so the subtitle reads online once TestAccounts is
        // idled.
        TestAccounts.put("presence/bob", "Online")
        val activity = open("bob").get()
        TestAccounts.idle()
        assertEquals("Bob", activity.findViewById<TextView>(R.id.profile_title)!!.text.toString())
        val subtitle = activity.findViewById<TextView>(R.id.profile_subtitle)!!
        assertEquals(context.getString(R.string.online), subtitle.text.toString())
        // the header spans the bar, in the bar's light text colour
        assertTrue(subtitle.width > 0 && android.graphics.Color.luminance(subtitle.currentTextColor) > 0.5f)
        // A typing flag at typingStat/bob/chat-me replaces the subtitle with Typing.
        TestAccounts.put("typingStat/bob/chat-me", 1)
        TestAccounts.idle()
        assertEquals(context.getString(R.string.Typing), subtitle.text.toString())
    }

    @Test
    fun theCallActionOfAGroupChatStartsAConferenceCall() {
        // The audio permission is granted and the account is put online before the call menu item
        // is clicked and its confirm dialog is accepted.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
        TestAccounts.online(context)
        val activity = open().get()
        shadowOf(activity).clickMenuItem(R.id.menu_voice_call)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(activity).nextStartedActivity
        // Because "peer" is a group, the started call is a conference voice call carrying the
        // chat's uid.
        assertEquals(calls.CallType.CONFERENCE_VOICE.value, started.getIntExtra("call-type", -1))
        assertEquals("peer", started.getStringExtra("uid"))
    }
}
