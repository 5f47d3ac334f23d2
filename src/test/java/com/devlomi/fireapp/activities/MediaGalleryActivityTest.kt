/*
 * Checks the chat media grid and its selection-mode delete. Three messages for peer each point at
 * a temporary file, and the grid must show three cells. A long press on the first cell starts
 * selection and a tap on the third adds it. The action mode's delete then removes those two
 * messages from Realm along with their files, while the middle one and its file stay. Selection
 * mode ends and the grid holds one cell.
 */
package com.devlomi.fireapp.activities

import android.content.Intent
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import app.firebase.sync.TestAccounts
import com.devlomi.fireapp.R
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.User
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MediaGalleryActivityTest {

    @Test
    fun showsTheChatsMediaAndDeletesTheLongPressedAndTappedOnesWithTheirFiles() {
        val context = TestAccounts.start("chat-me", "+15550000001")
        // Each file gets one character of text, so it exists on disk before deletion is checked.
        val files = (1..3).map { File.createTempFile("media$it", ".jpg").apply { writeText("x") } }
        Realm.getDefaultInstance().executeTransaction { r ->
            r.copyToRealm(User().apply { setUid("peer"); setUserName("Peer") })
            files.forEachIndexed { i, f ->
                r.copyToRealm(Message().apply {
                    // Timestamps 1000 to 1002 order the cells p0, p1, p2.
                    setMessageId("p$i"); setRemoteJid("peer"); setType(4); setTimestamp("${1000 + i}")
                    setLocalPath(f.path)
                })
            }
        }
        val activity = Robolectric.buildActivity(MediaGalleryActivity::class.java,
            Intent(context, MediaGalleryActivity::class.java).putExtra("uid", "peer")).setup().get()
        val grid = activity.findViewById<RecyclerView>(R.id.recycler_view)!!
        // Layout gives the grid real view holders to click; without it,
        // findViewHolderForAdapterPosition returns null.
        grid.measure(0, 0); grid.layout(0, 0, 1080, 1920)
        assertEquals(3, grid.adapter!!.itemCount)

        // Clicks go to the preview frame inside each cell, not to the cell's root view.
        val cell = { i: Int -> grid.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<android.view.View>(R.id.media_preview_frame)!! }
        cell(0).performLongClick()
        assertTrue(activity.isSelectionMode())
        cell(2).performClick()

        // the selection mode's delete action
        activity.actionMode!!.menu.performIdentifierAction(1, 0)
        // Idling lets anything the delete queued on the main looper run before Realm and the files
        // are checked.
        shadowOf(Looper.getMainLooper()).idle()

        val left = Realm.getDefaultInstance().where(Message::class.java).findAll().map { it.messageId }
        assertEquals(listOf("p1"), left)
        assertFalse(files[0].exists())
        assertTrue(files[1].exists())
        assertFalse(files[2].exists())
        assertFalse(activity.isSelectionMode())
        assertEquals(1, (grid.adapter!!).itemCount)
    }
}
