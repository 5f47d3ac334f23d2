/*
 * Checks the fullscreen media pager for chat peer, which is built from Realm messages. Four
 * messages are stored: two with local paths (p1, v1) and two without (t1, p2). The pager must hold
 * only the two local ones and open at the id given in the intent. It must also survive a recreate,
 * play the video, and give the picture page a transition name.
 */
package com.devlomi.fireapp.activities

import android.content.Intent
import android.view.View
import android.widget.VideoView
import androidx.core.view.ViewCompat
import org.robolectric.RuntimeEnvironment
import app.cards.ImageFragment
import app.cards.VideoFragment
import app.chatui.MediaPagerAdapter
import com.devlomi.fireapp.R
import com.devlomi.fireapp.model.realms.Message
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class FullscreenActivityTest {

    /**
     * Builds an unmanaged Message in chat peer with its timestamp stored as a string; the values
     * used order the messages p1, t1, v1, p2.
     */
    private fun media(id: String, type: Int, time: Long, path: String?) = Message().apply {
        setMessageId(id); setRemoteJid("peer"); setType(type); setTimestamp(time.toString()); setLocalPath(path)
    }

    @Test
    fun swipesThroughTheChatsLocalPicturesAndVideosFromTheOpenedOne() {
        // deleteAll clears messages that other tests left in the default Realm, so the counts
        // below see only these four.
        Realm.init(RuntimeEnvironment.getApplication())
        Realm.getDefaultInstance().executeTransaction { r ->
            r.deleteAll()
            r.copyToRealm(media("p1", 2, 1000, "/tmp/p1.jpg"))
            r.copyToRealm(media("t1", 1, 1500, null))
            r.copyToRealm(media("v1", 6, 2000, "/tmp/v1.mp4"))
            r.copyToRealm(media("p2", 4, 3000, null))
        }
        val intent = Intent(RuntimeEnvironment.getApplication(), FullscreenActivity::class.java)
            .putExtra("uid", "peer").putExtra("messageId", "v1").putExtra("path", "/tmp/v1.mp4")
        val controller = Robolectric.buildActivity(FullscreenActivity::class.java, intent).setup()
        shadowOf(Looper.getMainLooper()).idle()

        var activity = controller.get()
        var adapter = activity.pager.adapter as MediaPagerAdapter
        // only the picture and the video that are on this device, opened at the video
        assertEquals(2, adapter.count)
        // With p1 before v1 in timestamp order, index 1 means the pager opened at v1, as the
        // messageId extra asked.
        assertEquals(1, activity.pager.currentItem)
        assertTrue(adapter.getItem(1) is VideoFragment)
        // Opened on the video, the adapter reports no current view; the picture page later
        // provides one.
        assertNull(adapter.currentView)

        // rotated: the pages are rebuilt by the system
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        activity = controller.get()
        adapter = activity.pager.adapter as MediaPagerAdapter
        // After recreate, the activity, pager and adapter are new instances, so they are fetched
        // again before play is pressed on the rebuilt video page.
        activity.findViewById<View>(R.id.btnPlay)!!.performClick()
        assertEquals("/tmp/v1.mp4", shadowOf(activity.findViewById<VideoView>(R.id.videoView)!!).videoURIString)

        activity.pager.currentItem = 0
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(adapter.getItem(0) is ImageFragment)
        // The picture page's view carries its message id as its transition name.
        assertEquals("p1", ViewCompat.getTransitionName(adapter.currentView!!))
    }
}
