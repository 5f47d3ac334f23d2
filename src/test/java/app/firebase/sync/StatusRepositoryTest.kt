/*
 * Walks StatusRepository through the life of a status. It uploads a media status and a text
 * status, downloads another user's status and marks it viewed, lists who saw one's own status and
 * then deletes it. Each step checks the database path it writes and the local copy in
 * ChatRepository. repo is a getter, so each use calls getInstance again.
 */
package app.firebase.sync

import android.content.Context
import android.graphics.Bitmap
import app.media.ChatRepository
import com.devlomi.fireapp.model.realms.Status
import com.devlomi.fireapp.model.realms.TextStatus
import com.devlomi.fireapp.model.realms.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.io.FileOutputStream

@RunWith(RobolectricTestRunner::class)
class StatusRepositoryTest {
    private lateinit var context: Context
    private val statuses = StatusRepository()
    private val repo get() = ChatRepository.getInstance()

    @Before
    fun setUp() {
        context = TestAccounts.start("me", "+15550100")
    }

    @Test
    fun uploadViewDownloadAndDeleteStatuses() {
        val picture = File(context.cacheDir, "status.png")
        // A blank 40x40 PNG gives the media upload a real file.
        FileOutputStream(picture).use { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }

        // media status: file in storage, record under statuses/<me>, status kept here
        val media = statuses.uploadMedia(picture.path, 2, false).test().also { TestAccounts.idle() }.values()[0]
        // The record under statuses/me is keyed by the emitted statusId, and its content must
        // match the emitted content and must not be empty.
        val record = TestAccounts.valueAt("statuses/me/${media.statusId}") as Map<*, *>
        assertEquals(media.content, record["content"])
        assertTrue((record["content"] as String).isNotEmpty())
        assertEquals(media.statusId, repo.getStatusesByUser("me").statuses[0]!!.statusId)

        // text status under textStatuses/<me>
        statuses.uploadTextStatus(TextStatus("hello", "a.ttf", "#ff0000")).test().also { TestAccounts.idle() }.assertComplete()
        // The text status is keyed by an id the test doesn't know, so it reads the first entry.
        val texts = TestAccounts.valueAt("textStatuses/me") as Map<*, *>
        assertEquals("hello", (texts.values.first() as Map<*, *>)["text"])
        // The media status and the text status are now both stored under "me".
        assertEquals(2, repo.getStatusesByUser("me").statuses.size)

        // someone else's status: download its file, mark it viewed
        repo.saveRealmObject(User().apply { uid = "u2"; userName = "Bob" })
        // u2's status points to a storage path and has no local file yet.
        repo.addStatusForUser("u2", Status("s9", "u2", System.currentTimeMillis(), null, null, "statuses/u2/s9.png", 2))
        TestAccounts.upload("statuses/u2/s9.png", picture)
        val target = File(context.cacheDir, "s9.png")
        // downloadStatus writes into target and records target's path as the status's local path.
        statuses.downloadStatus("s9", "statuses/u2/s9.png", target).test().also { TestAccounts.idle() }.assertComplete()
        // The same length as the uploaded file shows that the whole file arrived.
        assertEquals(picture.length(), target.length())
        assertEquals(target.path, repo.getStatusById("s9").localPath)
        statuses.markViewed("u2", "s9").test().also { TestAccounts.idle() }.assertComplete()
        // markViewed writes seenAt under the owner, the status and the viewer, then flags the
        // local status.
        assertNotNull((TestAccounts.valueAt("statusSeen/u2/s9/me") as Map<*, *>)["seenAt"])
        assertTrue(repo.getStatusById("s9").isSeenCountSent)

        // who saw my status
        TestAccounts.put("users/u3", mapOf("phone" to "+15550103"))
        // Adds a viewer record for u3 on one's own media status, with a fixed seenAt of 1234.
        TestAccounts.put("statusSeen/me/${media.statusId}/u3", mapOf("uid" to "u3", "seenAt" to 1234L))
        // loadViewers emits a pair whose second part is the viewer list.
        val viewers = statuses.loadViewers(media.statusId).test().also { TestAccounts.idle() }.values()[0].second
        assertEquals("u3", viewers[0].user!!.uid)
        assertEquals(1234L, viewers[0].getTimestamp())
        // The viewer must also be added to the local status's seenBy.
        assertEquals(1, repo.getStatusById(media.statusId).seenBy.size)

        // delete: gone on the server and here
        statuses.setStatusRecord(media.statusId, 2).test().also { TestAccounts.idle() }.assertComplete()
        // Called with 2, setStatusRecord must remove the record on the server and the status in
        // the local store.
        assertNull(TestAccounts.valueAt("statuses/me/${media.statusId}"))
        assertNull(repo.getStatusById(media.statusId))
    }
}
