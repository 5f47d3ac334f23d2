/*
 * Robolectric test of CardsFragment opened with a pinned video id. Two videos are written under
 * videos/, plus one like on v1, before the fragment is added to a Host activity that records each
 * card click and the item count handed to onItemsUpdated. Once the main looper has run and the
 * grid is laid out, the test checks the set of cards, that the pinned card was opened once by
 * itself, that tapping the other card reports its position, and that removing the fragment hands
 * back both items.
 */
package app.cards

import android.os.Looper
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.devlomi.fireapp.R
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The card feed as the home screen opens it: recommended cards, the pinned video opened once, a tap. */
@RunWith(RobolectricTestRunner::class)
class CardsFragmentTest {

    class Host : FragmentActivity(), CardsFragment.CardsCallback {
        val clicks = mutableListOf<Pair<Int, Int>>()
        var saved: Int = -1
        /**
         * Records the position and the third argument as a pair; in this test both equal the
         * card's position on every click.
         */
        override fun onCardClicked(thumb: ImageView, position: Int, clciked: Int) {
            clicks.add(position to clciked)
        }
        override fun isCardOverlayVisible() = false
        override fun onItemsUpdated(updatedItems: List<Any>) {
            saved = updatedItems.size
        }
    }

    private fun video(id: String, title: String) {
        // Writes one video record with the keys as given, "tittle" included; its URLs use the
        // reserved .invalid domain, which no host resolves.
        FirebaseDatabase.getInstance().getReference("videos").child(id).setValue(
            mapOf(
                "tittle" to title, "desc" to "d", "thumbnail" to "https://cdn.invalid/$id.jpg",
                "url" to "https://cdn.invalid/$id.m3u8", "type" to "short", "creatorId" to "u1"
            )
        )
    }

    @Test
    fun cardsComeFromRecommendationsAndThePinnedVideoOpensOnce() {
        video("v1", "First")
        video("v2", "Pinned")
        FirebaseDatabase.getInstance().getReference("likes/videos/v1/u9").setValue(true)
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        val fragment = CardsFragment("v2")
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()

        val grid = fragment.requireView().findViewById<RecyclerView>(R.id.autoScrollRecyclerView)!!
        grid.measure(1080, 1920)
        grid.layout(0, 0, 1080, 1920)
        // Cards are ordered by the time each was built (the server's order when built in the same
        // millisecond), so only the set is fixed; the pinned card opens once wherever it stands.
        val ids = fragment.getVideoItems().map { it.getId() }
        assertEquals(setOf("v1", "v2"), ids.toSet())
        val pinned = ids.indexOf("v2")
        assertEquals(listOf(pinned to pinned), host.clicks)

        // With two cards the other card sits at 1 - pinned.
        grid.findViewHolderForAdapterPosition(1 - pinned)!!.itemView.performClick()
        assertEquals(listOf(pinned to pinned, 1 - pinned to 1 - pinned), host.clicks)

        // Removing the fragment hands its current items to onItemsUpdated, two here.
        host.supportFragmentManager.beginTransaction().remove(fragment).commitNow()
        assertEquals(2, host.saved)
    }
}
