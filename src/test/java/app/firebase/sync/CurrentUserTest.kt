/*
 * Exercises CurrentUser's companion and instance calls against the Realm store, the preferences,
 * and the database and storage that TestAccounts.start resets. Each call returns an Rx source that
 * is subscribed with test(). TestAccounts.idle then runs the posted callbacks before values or
 * completion are checked. Every test starts signed in as "me" with one fixed phone and on wiped
 * local data, so no test sees another's writes.
 */
package app.firebase.sync

import android.content.Context
import android.graphics.Bitmap
import androidx.preference.PreferenceManager
import app.media.AppPrefs
import app.media.ChatRepository
import app.presence.LastSeenStatus
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.User
import com.google.firebase.storage.FirebaseStorage
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.io.FileOutputStream

@RunWith(RobolectricTestRunner::class)
class CurrentUserTest {
    private lateinit var context: Context

    @Before
    fun setUp() {
        // start clears preferences, deletes every Realm object, drops listeners left by earlier
        // tests and resets the database before signing in.
        context = TestAccounts.start("me", "+15550100")
    }

    /**
     * Writes an 80x60 PNG filled with one colour into the cache directory, giving uploads and
     * downloads a real file; reusing a name overwrites the file.
     */
    private fun image(name: String): File {
        val file = File(context.cacheDir, name)
        val bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(0xff884422.toInt())
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    @Test
    fun sessionSignOutAndLocalWipe() {
        // getFirebaseUid is expected to give the phone passed to start, not the uid.
        assertEquals("me", CurrentUser.currentUid)
        assertEquals("+15550100", CurrentUser.getFirebaseUid())
        assertTrue(CurrentUser.isSignedIn())

        AppPrefs.setLoggedIn(true)
        // signOut must end the auth session and also clear the logged-in flag in AppPrefs.
        CurrentUser.signOut()
        assertFalse(CurrentUser.isSignedIn())
        assertFalse(AppPrefs.isLoggedIn())

        // signOut left no user, so the test signs in again before syncing.
        TestAccounts.signIn("me", "+15550100")
        TestAccounts.put("users/me", mapOf("name" to "Me", "status" to "hey"))
        // syncUser must copy the server name into the default preferences under "user_name"; idle
        // lets the read finish first.
        CurrentUser().syncUser("me")
        TestAccounts.idle()
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        assertEquals("Me", prefs.getString("user_name", null))
        assertEquals("+15550100", AppPrefs.getPhoneNumber())
        ChatRepository.getInstance().saveRealmObject(User().apply { uid = "u2" })
        // One clearLocalData call must remove stored users and preferences and also end the
        // session.
        CurrentUser.clearLocalData()
        assertNull(ChatRepository.getInstance().getUserByUid("u2"))
        assertNull(prefs.getString("user_name", null))
        assertFalse(CurrentUser.isSignedIn())
    }

    @Test
    fun fetchUsersAndTheirPhotos() {
        // u2 sits directly under users, while u3 is found only through the phoneNumbers entry that
        // maps its phone to its uid.
        TestAccounts.put("users/u2", mapOf("phone" to "+15550102", "status" to "hi", "thumbImg" to "t2"))
        TestAccounts.put("phoneNumbers/+15550103", "u3")
        TestAccounts.put("users/u3", mapOf("phone" to "+15550103"))

        CurrentUser.fetchUserByUid("u2").test().also { TestAccounts.idle() }.assertComplete()
        val u2 = ChatRepository.getInstance().getUserByUid("u2")
        assertEquals("+15550102", u2.phone)
        assertEquals("hi", u2.status)
        // The server record has no name, so the stored user's name is expected to be the phone.
        assertEquals("+15550102", u2.userName)
        CurrentUser().fetchUserByPhone("+15550103").test().also { TestAccounts.idle() }.assertComplete()
        assertEquals("+15550103", ChatRepository.getInstance().getUserByUid("u3").phone)

        // a new photo replaces the old local file
        val old = image("old.png")
        // The old local file is first recorded as u2's photo, so the download has a file to
        // replace.
        ChatRepository.getInstance().updateUserPhoto("u2", "old-url", old.path, null)
        val url = TestAccounts.upload("profileImages/u2.png", image("new.png"))
        // downloadThumbImage gets the old path so it can remove that file; its single value is the
        // new local path.
        val download = CurrentUser.downloadThumbImage(url, "u2", old.path).test()
        TestAccounts.idle()
        val path = download.values()[0]
        assertTrue(File(path).exists())
        assertFalse(old.exists())
        assertEquals(path, ChatRepository.getInstance().getUserByUid("u2").userLocalPhoto)
        assertEquals(url, ChatRepository.getInstance().getUserByUid("u2").photo)
    }

    @Test
    fun uploadOwnProfilePhoto() {
        val photo = image("me.png")
        // uploadImage emits a triple of thumbnail, local path and download URL.
        val first = CurrentUser().uploadImage(photo.path).test()
        TestAccounts.idle()
        val (thumb, localPath, url) = first.values()[0]
        assertEquals(photo.path, localPath)
        // The stored object's name must keep the .png extension.
        assertTrue(FirebaseStorage.getInstance().getReferenceFromUrl(url).name.endsWith(".png"))
        assertEquals(url, TestAccounts.valueAt("users/me/photo"))
        assertEquals(thumb, TestAccounts.valueAt("users/me/thumbImg"))
        assertEquals(url, TestAccounts.valueAt("userprofile/me/uimage"))
        assertEquals(thumb, PreferenceManager.getDefaultSharedPreferences(context).getString("user_thumb", null))

        // userprofile keeps the first image
        val second = CurrentUser().uploadImage(photo.path).test()
        TestAccounts.idle()
        // A second upload yields a new URL, while userprofile/me/uimage must still hold the first
        // one.
        assertNotEquals(url, second.values()[0].third)
        assertEquals(url, TestAccounts.valueAt("userprofile/me/uimage"))
    }

    @Test
    fun presenceReceiptsAndServerTime() {
        val repository = CurrentUser()
        // setOnlineStatus writes "Online" under presence/me and records ONLINE locally.
        repository.setOnlineStatus().test().also { TestAccounts.idle() }.assertComplete()
        assertEquals("Online", TestAccounts.valueAt("presence/me"))
        assertEquals(LastSeenStatus.ONLINE, AppPrefs.getLastSeenStatus())
        repository.setLastSeenNow().test().also { TestAccounts.idle() }.assertComplete()
        // setLastSeenNow replaces "Online" with a Long timestamp, so the value changes from String
        // to number.
        assertTrue(TestAccounts.valueAt("presence/me") is Long)
        assertEquals(LastSeenStatus.LAST_SEEN, AppPrefs.getLastSeenStatus())

        // m1 is an incoming message from u2 in chat u2.
        ChatRepository.getInstance().saveRealmObject(Message().apply {
            id = "m1"; remoteJid = "u2"; setSender("u2"); type = 3; timestamp = "1"
        })
        // markMessageRead must write true under reads/me/m1 and also flag the local message.
        repository.markMessageRead("me", "m1").test().also { TestAccounts.idle() }.assertComplete()
        assertEquals(true, TestAccounts.valueAt("reads/me/m1"))
        assertTrue(ChatRepository.getInstance().getMessageById("m1").isFlagged)

        // Status 3 comes back from the server as Long 3L, while the local field keeps Int 3.
        repository.completeMessageUpload("me", "m1", 3, true).test().also { TestAccounts.idle() }.assertComplete()
        assertEquals(3L, TestAccounts.valueAt("messageStatuses/me/m1"))
        assertEquals(3, ChatRepository.getInstance().getMessageById("m1").messageStat)

        val time = repository.getServerTime().test().also { TestAccounts.idle() }.values()[0]
        // The server time must be within a minute of the local clock.
        assertTrue(Math.abs(time - System.currentTimeMillis()) < 60_000)
        // None of the calls above adds or removes a message, so m1 stays the only one.
        assertTrue(Realm.getDefaultInstance().where(Message::class.java).count() == 1L)
    }
}
