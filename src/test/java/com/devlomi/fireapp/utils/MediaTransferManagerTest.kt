/*
 * Tests media upload and download for AES messages against the test backend and its storage.
 * Progress and done events from the default EventBus are collected in lists, along with the
 * boolean result of each transfer. Transfers are launched on a main-dispatcher scope. The send
 * helper launches uploadMessage and idles until a result arrives or five seconds pass; incoming
 * messages go through the same call and are downloaded. Cancel is tested by cancelling by id right
 * after launch.
 */
package com.devlomi.fireapp.utils

import app.aes.AesCipher
import app.firebase.sync.TestAccounts
import app.media.ChatRepository
import app.model.ProgressEvent
import app.model.TransferDoneEvent
import com.devlomi.fireapp.model.realms.Message
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Sending and receiving message media through storage, with progress, states and cancel. */
@RunWith(RobolectricTestRunner::class)
class MediaTransferManagerTest {
    private val progress = mutableListOf<Int>()
    private val done = mutableListOf<String>()
    private val results = mutableListOf<Boolean>()
    /**
     * Main.immediate runs the launched block at once when called on the main thread, so the
     * transfer starts inside launch.
     */
    private val scope = CoroutineScope(Dispatchers.Main.immediate)
    private lateinit var cache: File

    @Subscribe
    fun onProgress(event: ProgressEvent) {
        progress.add(event.progress)
    }

    @Subscribe
    fun onDone(event: TransferDoneEvent) {
        done.add(event.messageId)
    }

    @Before
    fun setUp() {
        cache = TestAccounts.start("me", "+15550100").cacheDir
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
    }

    /**
     * Every test message goes to and comes from chat bob with AES encryption; only the id and type
     * vary.
     */
    private fun message(id: String, type: Int): Message {
        val m = Message()
        m.setId(id)
        m.setRemoteJid("bob")
        m.setToJid("bob")
        m.setSender("me")
        m.setType(type)
        m.setTimestamp("1000")
        m.setEncryptionType("AES")
        return m
    }

    private fun send(message: Message) {
        // uploadMessage receives the scope and a callback that records true or false.
        scope.launch { MediaTransferManager().uploadMessage(message, scope, { results.add(it) }) }
        // the record is encrypted on an IO thread before it is written
        val end = System.currentTimeMillis() + 5000
        while (results.isEmpty() && System.currentTimeMillis() < end) TestAccounts.idle()
    }

    @Test
    fun uploadStoresTheFileAndWritesTheEncryptedRecord() {
        // The 4096 bytes cycle through byte values, so the stored copy can be compared byte for
        // byte.
        val photo = File(cache, "photo.jpg").apply { writeBytes(ByteArray(4096) { it.toByte() }) }
        val outgoing = message("m1", 2)
        outgoing.setLocalPath(photo.path)
        ChatRepository.getInstance().saveRealmObject(outgoing)

        send(outgoing)

        val stored = ChatRepository.getInstance().getMessageById("m1")
        assertEquals(listOf(true), results)
        // A finished upload leaves status 2, and the download test expects the same.
        assertEquals(2, stored.status)
        assertTrue(progress.contains(100))
        assertEquals(listOf("m1"), done)
        // the message now names its file in storage, and the record carries it encrypted
        val remotePath = stored.content
        // Test storage keeps files under firebase-storage in the temp directory, and the uploaded
        // file is the one whose path ends with the message's remote path.
        val uploaded = File(System.getProperty("java.io.tmpdir"), "firebase-storage")
            .walkTopDown().first { it.isFile && it.path.endsWith(remotePath) }
        assertArrayEquals(photo.readBytes(), uploaded.readBytes())
        val record = TestAccounts.valueAt("messages/bob/m1") as Map<*, *>
        assertNotEquals(remotePath, record["content"])
        // Decrypting the record's content with AesCipher gives back the plain remote path.
        assertEquals(remotePath, AesCipher().decryptCipherTextWithRandomIV(record["content"] as String))
    }

    @Test
    fun sendingAnUnsavedMessageReportsFailure() {
        // This message was never saved to the repository, so the manager reports false.
        send(message("m4", 1))

        assertEquals(listOf(false), results)
    }

    @Test
    fun downloadSavesTheMediaLocally() {
        val source = File(cache, "remote.jpg").apply { writeBytes(byteArrayOf(7, 8, 9)) }
        TestAccounts.upload("photos/remote.jpg", source)
        val incoming = message("m2", 4)
        // For an incoming message, the content holds the storage path to fetch.
        incoming.setContent("photos/remote.jpg")
        ChatRepository.getInstance().saveRealmObject(incoming)

        send(incoming)

        val stored = ChatRepository.getInstance().getMessageById("m2")
        assertEquals(listOf(true), results)
        assertEquals(2, stored.status)
        // The three uploaded bytes are found at the new localPath.
        assertArrayEquals(byteArrayOf(7, 8, 9), File(stored.localPath).readBytes())
    }

    @Test
    fun cancelStopsADownload() {
        TestAccounts.upload("photos/big.jpg", File(cache, "big.jpg").apply { writeBytes(ByteArray(10)) })
        val incoming = message("m3", 4)
        incoming.setContent("photos/big.jpg")
        ChatRepository.getInstance().saveRealmObject(incoming)

        scope.launch { MediaTransferManager().uploadMessage(incoming, scope, { results.add(it) }) }
        // The cancel comes before the looper is idled, so the download stops before it can finish.
        MediaTransferManager.cancelTransferById("m3")
        TestAccounts.idle()

        val stored = ChatRepository.getInstance().getMessageById("m3")
        // After the cancel, the status is 4, no local file is left and no download task remains.
        assertEquals(4, stored.status)
        assertFalse(stored.localPath != null && File(stored.localPath).exists())
        assertTrue(MediaTransferManager.getDownloadTasks().isEmpty())
    }
}
