/*
 * Checks the home screen's video page, where a tapped card or a notification's videoId extra opens
 * the shorts overlay on the matching video. setUp writes three short-video records to the test
 * server and puts the account online before every test. start builds MainActivity and lets two
 * seconds of main-looper time pass so the feed can load. overlayVideo reads which video the
 * overlay's pager is showing.
 */
package com.devlomi.fireapp.activities.main

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.firebase.sync.TestAccounts
import app.media.AppPrefs
import app.shorts.ShortsFragment
import com.devlomi.fireapp.R
import com.devlomi.fireapp.comments.AppUtils
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The home screen's video page: a card opens the shorts overlay at its video; Back closes it. */
@RunWith(RobolectricTestRunner::class)
class MainActivityCardsTest {

    /**
     * The keys, including tittle, are written exactly as the app reads the video records; the URLs
     * use the reserved .invalid domain, so nothing is actually fetched.
     */
    @Before fun setUp() {
        TestAccounts.start("me", "+15550100")
        AppPrefs.setSetupComplete(true)
        for (id in listOf("v1", "v2", "v3")) TestAccounts.put("videos/$id", mapOf(
            "tittle" to "T$id", "desc" to "d", "thumbnail" to "https://cdn.invalid/$id.jpg",
            "url" to "https://cdn.invalid/$id.m3u8", "type" to "short", "creatorId" to "u1"))
        TestAccounts.online(RuntimeEnvironment.getApplication())
    }

    private fun start(intent: Intent): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // idleFor moves the paused main looper forward two seconds of simulated time, running any
        // delayed posts that the feed schedules while it loads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        return main
    }

    private fun overlayVideo(main: MainActivity): String {
        // The overlay is the ShortsFragment placed in overlay_layout; the cast fails if some other
        // fragment sits there.
        val shorts = main.supportFragmentManager.findFragmentById(R.id.overlay_layout) as ShortsFragment
        // The video shown is the list entry at the pager's current position, and the test compares
        // its path with the record id.
        return shorts.videos[shorts.viewPager.currentItem].path
    }

    @Test
    fun aTappedCardOpensTheShortsOverlayAndBackClosesIt() {
        val main = start(Intent())
        main.findViewById<ViewPager>(R.id.viewPager)!!.currentItem = 0
        shadowOf(Looper.getMainLooper()).idle()
        val grid = main.findViewById<RecyclerView>(R.id.autoScrollRecyclerView)!!
        // The grid has to be measured and laid out by hand, because a RecyclerView creates no view
        // holders until it has a size.
        grid.measure(1080, 1920); grid.layout(0, 0, 1080, 1920)
        // The third card, at adapter position 2, is expected to open the overlay on v1, as the
        // assertion below states.
        grid.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(View.VISIBLE, main.cardFrameLayout.visibility)
        assertEquals("v1", overlayVideo(main))
        // The first tap on the third card shows its playing short, not the thumbnail
        assertEquals(R.id.overlay_layout, main.cardFrameLayout.getChildAt(main.cardFrameLayout.childCount - 1).id)

        // Back with the overlay open hides the card frame rather than leaving the screen.
        main.onBackPressed()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.GONE, main.cardFrameLayout.visibility)
    }

    @Test
    fun aNotificationsVideoIdOpensThatVideo() {
        for (id in listOf("v2", "v3")) TestAccounts.put("videos/$id", null) // one video: a broken preview would skip to the next
        // The videoId extra names the same video, so the screen is expected to open the overlay on
        // v1 without any tap.
        AppUtils.currentVideoId = "v1"
        val main = start(Intent().putExtra("videoId", "v1"))
        assertEquals(0, main.findViewById<ViewPager>(R.id.viewPager)!!.currentItem)
        assertEquals(View.VISIBLE, main.cardFrameLayout.visibility)
        assertEquals("v1", overlayVideo(main))
        // Once the short plays, the player is in front of the card's thumbnail
        assertEquals(R.id.overlay_layout, main.cardFrameLayout.getChildAt(main.cardFrameLayout.childCount - 1).id)
    }
}
