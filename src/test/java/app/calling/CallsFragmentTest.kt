/*
 * Robolectric tests of the home screen's calls page and of the new-call contact picker.
 * openCallsPage signs in a test account, stores two users and two calls in ChatRepository, takes
 * page index 3 from CardsPagerAdapter and attaches it to a Host activity that stands in for the
 * toolbar action mode, so selection titles and the delete action can be read and driven. relayout
 * runs queued main-looper work and lays the list out so rows can be fetched by position. Placing a
 * call needs TestAccounts.online, granted permissions and a confirmed dialog before
 * CallingActivity shows up as started.
 */
package app.calling

import android.Manifest
import android.content.DialogInterface
import android.os.Looper
import android.view.ActionMode
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.cards.CardsFragment
import app.chatui.CardsPagerAdapter
import app.firebase.sync.TestAccounts
import app.main.ActionModeHost
import app.media.ChatRepository
import app.status.StatusViewModel
import calls.CallType
import com.devlomi.fireapp.R
import com.devlomi.fireapp.activities.NewCallActivity
import com.devlomi.fireapp.activities.calling.CallingActivity
import com.devlomi.fireapp.model.realms.FireCall
import com.devlomi.fireapp.model.realms.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The home screen's calls page, as CardsPagerAdapter builds it, and the new-call contact picker. */
@RunWith(RobolectricTestRunner::class)
class CallsFragmentTest {

    /**
     * Implements ActionModeHost with an ActionMode built in memory over a RoboMenu; it keeps the
     * mode and its callback so tests can read the title and click menu items, and
     * onCreateActionMode runs at once so the page's menu items exist.
     */
    class Host : AppCompatActivity(), ActionModeHost {
        override fun onCreate(savedInstanceState: android.os.Bundle?) {
            // The theme is set before super.onCreate so it applies when the page's views inflate
            // with the app theme's attributes.
            setTheme(R.style.AppTheme)
            super.onCreate(savedInstanceState)
        }
        var mode: ActionMode? = null
        var callback: ActionMode.Callback? = null
        override fun startToolbarActionMode(callback: ActionMode.Callback) {
            val menu = RoboMenu(this)
            this.callback = callback
            mode = object : ActionMode() {
                private var title: CharSequence? = null
                override fun setTitle(title: CharSequence?) { this.title = title }
                override fun setTitle(resId: Int) {}
                override fun setSubtitle(subtitle: CharSequence?) {}
                override fun setSubtitle(resId: Int) {}
                override fun setCustomView(view: android.view.View?) {}
                override fun invalidate() {}
                // finish reports the end to the callback and clears mode, which the delete test
                // checks as null.
                override fun finish() { callback.onDestroyActionMode(this); mode = null }
                override fun getMenu(): android.view.Menu = menu
                override fun getTitle(): CharSequence? = title
                override fun getSubtitle(): CharSequence? = null
                override fun getCustomView(): android.view.View? = null
                override fun getMenuInflater() = android.view.MenuInflater(this@Host)
            }.also { callback.onCreateActionMode(it, menu) }
        }
    }

    private fun user(uid: String, name: String) = User().apply {
        setUid(uid); setUserName(name); setPhone("+1555$uid"); setStoredInContacts(true)
    }

    /**
     * Stores a FireCall with the user saved under uid; video picks the VIDEO or VOICE call type
     * and the stored number is "+1555" plus uid. The unlinked-user test stores "dave" this way
     * with no saved user.
     */
    private fun call(id: String, uid: String, type: Int, time: Long, video: Boolean) {
        val repository = ChatRepository.getInstance()
        repository.saveRealmObject(FireCall(id, repository.getUserByUid(uid), type, time, "+1555$uid", video,
            if (video) CallType.VIDEO.value else CallType.VOICE.value, "ch"))
    }

    private fun online() {
        TestAccounts.online(RuntimeEnvironment.getApplication())
    }

    /** Bob received (2) at t=2000 s, Carol's video call (type 1) at t=3000 s. */
    private fun openCallsPage(): Pair<Host, RecyclerView> {
        TestAccounts.start("me", "+15550100")
        ChatRepository.getInstance().saveRealmObject(user("bob", "Bob"))
        ChatRepository.getInstance().saveRealmObject(user("carol", "Carol"))
        // Only types 2 and 1 are used; the icon assertions pair type 1 with the missed drawable
        // and type 2 with the received one.
        call("c1", "bob", 2, 2_000_000L, false)
        call("c2", "carol", 1, 3_000_000L, true)
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        // Page index 3 of the adapter holds the calls list, looked up below as recycler_view_2.
        val page = CardsPagerAdapter(host.supportFragmentManager, 1, CardsFragment()).getItem(3)
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        val list = page.requireView().findViewById<RecyclerView>(R.id.recycler_view_2)!!
        relayout(list)
        return host to list
    }

    private fun relayout(list: RecyclerView) {
        shadowOf(Looper.getMainLooper()).idle()
        // measure(0, 0) asks for an unspecified size; layout then gives a 480 by 1600 box, in
        // which every row these tests read gets bound.
        list.measure(0, 0); list.layout(0, 0, 480, 1600)
    }

    private fun row(list: RecyclerView, pos: Int) = list.findViewHolderForAdapterPosition(pos)!!.itemView

    private fun name(list: RecyclerView, pos: Int) = row(list, pos).findViewById<TextView>(R.id.name_text)!!.text.toString()

    @Test
    fun callsAreNewestFirstWithTheirIconsSearchableAndARowButtonCallsBack() {
        val (host, list) = openCallsPage()
        assertEquals(listOf("Carol", "Bob"), (0..1).map { name(list, it) })
        // Reads which drawable resource the row's status icon was created from, through the
        // Robolectric shadow.
        val icon = { pos: Int -> shadowOf(row(list, pos).findViewById<ImageView>(R.id.status_icon)!!.drawable).createdFromResId }
        assertEquals(R.drawable.missed, icon(0))
        assertEquals(R.drawable.received, icon(1))

        // The search runs through the host activity's StatusViewModel, which the page follows;
        // "bo" matches only Bob.
        ViewModelProvider(host)[StatusViewModel::class.java].search("bo")
        relayout(list)
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("Bob", name(list, 0))

        // A blank query brings both rows back, so position 0 is Carol's video call again for the
        // call button below.
        ViewModelProvider(host)[StatusViewModel::class.java].search(" ")
        relayout(list)
        online()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        // The row's star_button starts a call for that row's user; a confirmation dialog comes
        // first and its positive button goes on.
        row(list, 0).findViewById<android.view.View>(R.id.star_button)!!.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Queued work is run before the next started activity is read.
        TestAccounts.idle()
        val started = shadowOf(host).nextStartedActivity
        assertEquals(CallingActivity::class.java.name, started.component!!.className)
        assertEquals("carol", started.getStringExtra("uid"))
        // The call type extra follows the stored call: Carol's was saved as video.
        assertEquals(CallType.VIDEO.value, started.getIntExtra("call-type", -1))
    }

    @Test
    fun longPressSelectsTapsToggleAndDeleteRemovesTheSelectedCalls() {
        val (host, list) = openCallsPage()
        // A long press on Bob's row starts the action mode with one selected; the mode's title is
        // the selection count.
        row(list, 1).performLongClick()
        assertEquals("1", host.mode!!.title)
        // Each relayout rebinds row 0 before it is clicked again.
        relayout(list)
        // While selecting, a tap toggles: Carol's row brings the count to 2, a second tap back to
        // 1, leaving only Bob's call c1 selected.
        row(list, 0).performClick()
        assertEquals("2", host.mode!!.title)
        relayout(list)
        row(list, 0).performClick()
        assertEquals("1", host.mode!!.title)

        // Delete is driven through the callback with the menu item the page inflated; afterwards
        // the mode must be finished and c1 gone from the repository.
        host.callback!!.onActionItemClicked(host.mode!!, host.mode!!.menu.findItem(R.id.action_delete_calls))
        relayout(list)

        assertNull(host.mode)
        assertNull(ChatRepository.getInstance().getCallById("c1"))
        assertEquals(listOf("Carol"), (0 until list.adapter!!.itemCount).map { name(list, it) })
    }

    @Test
    fun aCallWithoutALinkedUserShowsItsNumberAndNoEarlierRowsAvatar() {
        val (_, list) = openCallsPage()
        val avatar = { pos: Int -> row(list, pos).findViewById<ImageView>(R.id.profile_image)!! }
        (0..1).forEach { avatar(it).setImageDrawable(android.graphics.drawable.ColorDrawable(android.graphics.Color.RED)) }
        // No user "dave" was saved, so this call has no linked user; at 4,000,000 it is the newest
        // and lands at position 0.
        call("c3", "dave", 1, 4_000_000L, false)
        relayout(list)
        // Without a user the name column shows the call's stored number.
        assertEquals("+1555dave", name(list, 0))
        assertNull(avatar(0).drawable)
    }

    @Test
    fun newCallPickerCallsThePickedContactButNotWhileOffline() {
        // Only Bob is stored here, so the picker's one contact sits at position 0 of the ListView
        // that is NewCallActivity's content.
        TestAccounts.start("me", "+15550100")
        ChatRepository.getInstance().saveRealmObject(user("bob", "Bob"))
        val screen = Robolectric.buildActivity(NewCallActivity::class.java).setup().get()
        val contacts = screen.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as ListView

        // While offline, the tap shows the no-connection toast.
        contacts.performItemClick(null, 0, 0)
        assertEquals(screen.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast())

        online()
        // Only RECORD_AUDIO is granted, and the voice call below still goes through.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        contacts.performItemClick(null, 0, 0)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestAccounts.idle()
        val started = shadowOf(screen).nextStartedActivity
        assertEquals("bob", started.getStringExtra("uid"))
        assertEquals(CallType.VOICE.value, started.getIntExtra("call-type", -1))
    }
}
