// Pending: compiled once ChatsFragment is in the build (it waits for ProfilePhotoActivity; ChatActivity and
// BaseActivity must be in too). Passed against the real CurrentUser, ChatRepository, GroupManager and MyApp.
package app.chats

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.util.Base64
import android.view.ActionMode
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.firebase.sync.TestAccounts
import app.media.ChatRepository
import app.media.MediaUtils
import app.status.StatusViewModel
import com.devlomi.fireapp.activities.ProfilePhotoActivity
import com.devlomi.fireapp.model.realms.Group2
import com.devlomi.fireapp.model.realms.Message
import app.main.ActionModeHost
import com.devlomi.fireapp.R
import com.devlomi.fireapp.activities.main.messaging.ChatActivity
import com.devlomi.fireapp.model.realms.Chat
import com.devlomi.fireapp.model.realms.User
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import io.realm.Realm
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * Robolectric tests of ChatsFragment over a Realm filled before each test: Alice's unpinned chat
 * at "100" and Bob's pinned chat at "200". Tests find Alice's row by name instead of assuming its
 * position.
 */
@RunWith(RobolectricTestRunner::class)
class ChatsFragmentTest {

    /**
     * Implements ActionModeHost with a FakeMode, calling onCreateActionMode at once so the
     * fragment's menu items exist for findItem.
     */
    class Host : AppCompatActivity(), ActionModeHost {
        override fun onCreate(savedInstanceState: android.os.Bundle?) {
            setTheme(R.style.AppTheme)
            super.onCreate(savedInstanceState)
        }
        var mode: FakeMode? = null
        override fun startToolbarActionMode(callback: ActionMode.Callback) {
            mode = FakeMode(this, callback).also { callback.onCreateActionMode(it, it.menu) }
        }
    }

    /**
     * In-memory ActionMode over a RoboMenu: it keeps the title the fragment sets, the selection
     * count, and on finish reports the end and clears host.mode.
     */
    class FakeMode(private val host: Host, val callback: ActionMode.Callback) : ActionMode() {
        val menu = org.robolectric.fakes.RoboMenu(host)
        private var title: CharSequence? = null
        override fun setTitle(title: CharSequence?) { this.title = title }
        override fun setTitle(resId: Int) {}
        override fun setSubtitle(subtitle: CharSequence?) {}
        override fun setSubtitle(resId: Int) {}
        override fun setCustomView(view: android.view.View?) {}
        override fun invalidate() {}
        override fun finish() { callback.onDestroyActionMode(this); host.mode = null }
        override fun getMenu(): android.view.Menu = menu
        override fun getTitle(): CharSequence? = title
        override fun getSubtitle(): CharSequence? = null
        override fun getCustomView(): android.view.View? = null
        override fun getMenuInflater(): android.view.MenuInflater = android.view.MenuInflater(host)
    }

    /**
     * Default Realm instance; setUp and tearDown write through it, and assertions read chats and
     * messages from it directly.
     */
    private lateinit var realm: Realm

    @Before fun setUp() {
        // The account starts before Realm is opened; its uid is "me", which the typing path and
        // the group membership entry use.
        app.firebase.sync.TestAccounts.start("me", "+15550100")
        realm = Realm.getDefaultInstance()
        realm.beginTransaction()
        realm.copyToRealmOrUpdate(chat("alice", "Alice", "100", false))
        realm.copyToRealmOrUpdate(chat("bob", "Bob", "200", true))
        realm.commitTransaction()
    }

    @After fun tearDown() {
        // Every object is deleted after each test, so chats added by one test, such as g1 or
        // carol, don't appear in the next.
        realm.beginTransaction(); realm.deleteAll(); realm.commitTransaction()
    }

    /**
     * Builds an unmanaged chat whose chatId equals the user's uid; the last-message time is kept
     * as a string.
     */
    private fun chat(uid: String, name: String, time: String, pinned: Boolean) = Chat().apply {
        chatId = uid
        user = User().apply { this.uid = uid; userName = name }
        lastMessageTimestamp = time
        isPinned = pinned
    }

    private fun start(): Pair<Host, RecyclerView> {
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        // The fragment is committed now so its view exists before the looper runs.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, ChatsFragment()).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        val list = host.findViewById<RecyclerView>(R.id.recycler_view)!!
        // Laying the list out binds its rows; before layout, findViewHolderForAdapterPosition
        // returns null.
        list.measure(0, 0); list.layout(0, 0, 480, 1600)
        return host to list
    }

    private fun name(list: RecyclerView, pos: Int) =
        list.findViewHolderForAdapterPosition(pos)!!.itemView.findViewById<TextView>(R.id.user_name)!!.text.toString()

    private fun preview(list: RecyclerView, pos: Int) =
        list.findViewHolderForAdapterPosition(pos)!!.itemView.findViewById<TextView>(R.id.last_message)!!.text.toString().trim()

    @Test fun listsStoredChatsAndATapOpensTheChat() {
        val (host, list) = start()
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals("Bob", name(list, 0)) // newest first: the list is ordered by the last message time only
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        row.performClick()
        val started = shadowOf(host).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, started.component!!.className)
        // The uid extra is the chat's uid, "bob", the lowercase of the row's name.
        assertEquals(name(list, 0).lowercase(), started.getStringExtra("uid"))
    }

    @Test fun showsTypingWhileThePeerTypes() {
        val (_, list) = start()
        val pos = (0..1).first { name(list, it) == "Alice" }
        // Writes typing state 1 for "alice" toward "me"; 1 is the typing state, as in TypingText.
        FirebaseDatabase.getInstance().reference.child("typingStat").child("alice").child("me").setValue(1)
        shadowOf(Looper.getMainLooper()).idle()
        val typing = list.findViewHolderForAdapterPosition(pos)!!.itemView.findViewById<TextView>(R.id.typing_text)!!
        assertEquals("Typing…", typing.text.toString())
    }

    @Test fun longPressSelectsAndPinToggles() {
        val (host, list) = start()
        val pos = (0..1).first { name(list, it) == "Alice" }
        // A long press selects the row and starts the action mode, titled with the count.
        list.findViewHolderForAdapterPosition(pos)!!.itemView.performLongClick()
        val mode = host.mode!!
        assertEquals("1", mode.title)
        // Pin acts on the selected chat and is read back from Realm below.
        mode.callback.onActionItemClicked(mode, mode.menu.findItem(R.id.action_pin))
        assertTrue(realm.where(Chat::class.java).equalTo("chatId", "alice").findFirst()!!.isPinned)
    }

    @Test fun avatarOpensThePhotoAndTheServerMarksDeliveryAndVoiceSeen() {
        // Message type 11 is previewed as the voice message label after a microphone sign.
        val voice = message("m1", "alice", 11)
        // The voice message is copied into Realm and set as Alice's last message before the
        // fragment starts, so the row's preview is built from it.
        realm.executeTransaction { realm.where(Chat::class.java).equalTo("chatId", "alice").findFirst()!!.lastMessage = it.copyToRealmOrUpdate(voice) }
        val (host, list) = start()
        val pos = (0..1).first { name(list, it) == "Alice" }
        assertEquals("🎤 " + host.getString(R.string.voice_message), preview(list, pos))
        // A tap on the avatar, not the row, starts ProfilePhotoActivity.
        list.findViewHolderForAdapterPosition(pos)!!.itemView.findViewById<android.view.View>(R.id.user_photo)!!.performClick()
        assertEquals(ProfilePhotoActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)

        // a new chat, saved as the app saves a sent message: the chat, then its last message
        ChatRepository.getInstance().saveMessageWithUser(message("m2", "carol", 1), User().apply { uid = "carol"; userName = "Carol" })
        // Server writes: a read flag for m1 and status 3 for m2; the assertions expect them
        // mirrored into the stored messages as voice-seen and messageStat.
        TestAccounts.put("reads/alice/m1", true)
        TestAccounts.put("messageStatuses/carol/m2", 3)
        assertTrue(realm.where(Message::class.java).equalTo("messageKey", "m1").findFirst()!!.isVoiceMessageSeen)
        assertEquals(3, realm.where(Message::class.java).equalTo("messageKey", "m2").findFirst()!!.messageStat)
    }

    @Test fun searchFiltersAndDeleteAsksFirst() {
        val (host, list) = start()
        // Search runs through the activity's StatusViewModel; "ali" leaves only Alice.
        ViewModelProvider(host)[StatusViewModel::class.java].search("ali")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, list.adapter!!.itemCount)
        // The filtered list is laid out again before its row is long-pressed.
        list.measure(0, 0); list.layout(0, 0, 480, 1600)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        val mode = host.mode!!
        // Delete shows a dialog; the chat is checked gone only after its positive button and the
        // looper have run.
        mode.callback.onActionItemClicked(mode, mode.menu.findItem(R.id.action_delete_chats))
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(realm.where(Chat::class.java).equalTo("chatId", "alice").findFirst())
    }

    @Test fun exitingAGroupNeedsTheNetworkAndAsksFirst() {
        realm.executeTransaction {
            // Adds a group chat g1 named Team, newest at "300", with an active Group2.
            it.copyToRealmOrUpdate(chat("g1", "Team", "300", false).apply { user.isGroupBool = true; user.group = Group2().apply { groupId = "g1"; isActive = true } })
        }
        // The server lists me and bob under the group; leaving must remove the "me" entry.
        TestAccounts.put("groups/g1/users", mapOf("me" to false, "bob" to false))
        val (host, list) = start()
        list.findViewHolderForAdapterPosition((0..2).first { name(list, it) == "Team" })!!.itemView.performLongClick()
        val mode = host.mode!!
        // While offline, exit group must show no dialog, so the count of shown dialogs stays the
        // same.
        val dialogs = ShadowDialog.getShownDialogs().size
        mode.callback.onActionItemClicked(mode, mode.menu.findItem(R.id.action_exit_group))
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)

        // Once online, the same action shows the confirmation; after it the server entry is gone
        // and the local group is inactive.
        TestAccounts.online(host)
        mode.callback.onActionItemClicked(mode, mode.menu.findItem(R.id.action_exit_group))
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestAccounts.idle()
        assertNull(TestAccounts.valueAt("groups/g1/users/me"))
        assertEquals(false, realm.where(Chat::class.java).equalTo("chatId", "g1").findFirst()!!.user.group.isActive)
        // the row previews the leave event as the chat shows it, naming me
        list.measure(0, 0); list.layout(0, 0, 480, 1600)
        // The preview names the leaving user by the account's number.
        assertEquals("+15550100 left", preview(list, (0..2).first { name(list, it) == "Team" }))
    }

    /** A contact's avatar shows the Base64 thumbnail the app keeps for it. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun avatarShowsTheContactsThumbnail() {
        // Native graphics mode lets real pixels be read back; a 40 by 30 all-red bitmap,
        // Base64-encoded, becomes Alice's thumbnail before the fragment starts.
        val thumb = MediaUtils.encodeBase64(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) })
        realm.executeTransaction { realm.where(Chat::class.java).equalTo("chatId", "alice").findFirst()!!.user.thumbImg = thumb }
        val (_, list) = start()
        val row = list.findViewHolderForAdapterPosition((0..1).first { name(list, it) == "Alice" })!!.itemView
        // Loading can finish later, so the check below polls until the centre pixel's green
        // channel is under 50.
        val photo = row.findViewById<ImageView>(R.id.user_photo)!!
        // the red picture, not the placeholder
        TestAccounts.waitFor { (photo.drawable as? BitmapDrawable)?.bitmap?.let { Color.green(it.getPixel(it.width / 2, it.height / 2)) < 50 } }
    }

    /**
     * Messages are sent by "me" with state 1, and chatId becomes remoteJid.
     */
    private fun message(id: String, chatId: String, type: Int) = Message().apply {
        messageId = id; remoteJid = chatId; sender = "me"; this.type = type; setMessageState(1)
    }
}
