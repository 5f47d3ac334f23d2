package app.status

import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.firebase.sync.TestAccounts
import app.media.ChatRepository
import com.devlomi.fireapp.R
import com.devlomi.fireapp.model.realms.Status
import com.devlomi.fireapp.model.realms.TextStatus
import com.devlomi.fireapp.model.realms.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The status page lists my statuses and the contacts with statuses (unseen first, then
 * latest first, a text status previewed on its colour, section headers above the unseen and the
 * seen ones), and the home screen's search text (the shared StatusViewModel) filters contacts by name.
 */
@RunWith(RobolectricTestRunner::class)
class StatusFragmentTest {

    @Test
    fun contactsStatusesListedAndSearchedByName() {
        TestAccounts.start("me", "+15550100")
        val repo = ChatRepository.getInstance()
        val now = System.currentTimeMillis()
        repo.saveRealmObject(User().apply { uid = "u1"; userName = "Ann" })
        repo.saveRealmObject(User().apply { uid = "u2"; userName = "Bob" })
        repo.addStatusForUser("u1", Status("s1", "u1", now - 5000, null, null, "a.png", 1))
        repo.addStatusForUser("u2", Status("s2", "u2", now - 1000, TextStatus("hi all", "a.ttf", "#ff0000"), 3))
        repo.addStatusForUser("me", Status("s3", "me", now, null, null, "m.png", 1))
        repo.markStatusesAsSeen("u1")

        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = StatusFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val page = fragment.requireView()
        val mine = page.findViewById<ViewGroup>(R.id.card_view)!!.getChildAt(0) as RecyclerView
        val contacts = page.findViewById<RecyclerView>(R.id.recycler_view_3)!!
        fun names(): List<String> {
            shadowOf(Looper.getMainLooper()).idle()
            contacts.measure(0, 0); contacts.layout(0, 0, 1000, 2000)
            return (0 until contacts.childCount).map { contacts.getChildAt(it).findViewById<TextView>(R.id.name_text)!!.text.toString() }
        }

        assertEquals(1, mine.adapter!!.itemCount)
        assertEquals(listOf("Bob", "Ann"), names())
        assertEquals("hi all", contacts.getChildAt(0).findViewById<TextView>(R.id.text_status)!!.text.toString())
        // a header above Bob (recent updates) and above Ann, whose statuses are all seen (viewed updates)
        val headerHeights = (0..1).map { contacts.layoutManager!!.getTopDecorationHeight(contacts.getChildAt(it)) }
        assertTrue(headerHeights.toString(), headerHeights.all { it > 0 })

        ViewModelProvider(activity)[StatusViewModel::class.java].search("an")
        assertEquals(listOf("Ann"), names())
        ViewModelProvider(activity)[StatusViewModel::class.java].search(" ")
        assertEquals(listOf("Bob", "Ann"), names())
    }
}
