/*
 * Checks MainActivity for an account that has finished setup: its pages, buttons and menu, the
 * jobs and services it starts, presence, the single-device session, push notifications, the
 * consent and battery prompts, the in-call bar, profile editing and statuses. setUp marks setup,
 * consent and the battery prompt as done and gives the account a user name, so that a test only
 * sees the prompt it switches back on. open builds the screen and lets pending background work
 * finish, and started reads the class of the next launched screen. Several tests poll with
 * TestAccounts.idle or sleep, up to a wall-clock deadline, until a server node shows up.
 */
package com.devlomi.fireapp.activities.main

import android.Manifest
import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.ClipData
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.provider.ContactsContract
import android.provider.Settings
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.firebase.sync.TestAccounts
import app.media.AppPrefs
import app.media.ChatRepository
import app.media.MediaFiles
import app.media.MediaUtils
import app.status.StatusFragment
import com.canhub.cropper.CropImage
import com.devlomi.fireapp.R
import com.devlomi.fireapp.activities.CameraActivity
import com.devlomi.fireapp.activities.NewCallActivity
import com.devlomi.fireapp.activities.NewChatActivity
import com.devlomi.fireapp.activities.NewGroupActivity
import com.devlomi.fireapp.activities.SplashActivity
import com.devlomi.fireapp.activities.TextStatusActivity
import com.devlomi.fireapp.activities.ViewStatusActivity
import com.devlomi.fireapp.activities.settings.SettingsActivity
import com.devlomi.fireapp.cck.activity.UploadVideoActivity
import com.devlomi.fireapp.cck.activity.UserActivity
import com.devlomi.fireapp.comments.FcmNotificationSender
import com.devlomi.fireapp.job.JobRunner
import com.devlomi.fireapp.job.NetworkJobService
import com.devlomi.fireapp.model.realms.Message
import io.realm.Realm
import com.devlomi.fireapp.job.SaveTokenJob
import com.devlomi.fireapp.job.SetLastSeenJob
import com.devlomi.fireapp.services.InternetConnectedListener
import com.devlomi.fireapp.services.MyFCMService
import com.devlomi.fireapp.utils.ContactsHelperTest
import com.devlomi.fireapp.utils.MyApp
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.tabs.TabLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessaging
import com.karumi.dexter.DexterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayInputStream

/** The home screen of a set-up account: pages, buttons, menu, start-up work, session and prompts. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * The Robolectric application, used for granting permissions, reading started services, the
     * content resolver and the notification manager.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before fun setUp() {
        TestAccounts.start("me", "+15550100")
        AppPrefs.setSetupComplete(true)
        AppPrefs.setConsentGiven(true)
        AppPrefs.setBatteryDialogShown(true)
        // The profile test deletes this node to bring up the profile dialog, so every other test
        // starts with a profile in place.
        TestAccounts.put("userprofile/me/userName", "me_here")
    }

    private fun open(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { TestAccounts.idle() }

    /**
     * Each call takes one intent off the started-activity queue, so every launch has to be read in
     * the order it happened.
     */
    private fun MainActivity.started(): String = shadowOf(this).nextStartedActivity.component!!.className

    @Test fun pagesButtonsAndBack() {
        val main = open()
        val pager = main.findViewById<ViewPager>(R.id.viewPager)!!
        val tabs = main.findViewById<TabLayout>(R.id.tabLayout)!!
        // Four pages, opening on page 1; tabs 1 to 3 carry the chats, status and calls titles,
        // while tab 0 is not checked.
        assertEquals(4, pager.adapter!!.count)
        assertEquals(1, pager.currentItem)
        assertEquals(listOf(R.string.ge, R.string.status, R.string.calls).map(main::getString), (1..3).map { tabs.getTabAt(it)!!.text.toString() })
        // the white labels sit on the app bar's colour, not on the white surface
        assertEquals(main.getColor(R.color.colorPrimary), (tabs.background as MaterialShapeDrawable).fillColor!!.defaultColor)
        val fab = main.findViewById<View>(R.id.fab)!!
        // The main button's target depends on the current page: page 1 opens a new chat, page 3 a
        // new call and page 0 a video upload.
        fab.performClick()
        assertEquals(NewChatActivity::class.java.name, main.started())
        pager.currentItem = 3
        fab.performClick()
        assertEquals(NewCallActivity::class.java.name, main.started())
        pager.currentItem = 2
        main.findViewById<View>(R.id.fab2)!!.performClick()
        assertEquals(TextStatusActivity::class.java.name, main.started())
        pager.currentItem = 0
        fab.performClick()
        assertEquals(UploadVideoActivity::class.java.name, main.started())
        main.findViewById<View>(R.id.fab2)!!.performClick()
        assertEquals(UserActivity::class.java.name, main.started())

        pager.currentItem = 3
        // Back on any page other than page 0 first returns to page 0 instead of closing the
        // screen.
        main.onBackPressed()
        assertEquals(0, pager.currentItem)
        main.onOptionsItemSelected(RoboMenuItem(R.id.search))
        // With search open, one Back closes the search, and only the next Back finishes the
        // activity.
        main.onBackPressed()
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test fun menuOpensScreensAndLogoutSignsOut() {
        val main = open()
        main.onOptionsItemSelected(RoboMenuItem(R.id.new_group))
        assertEquals(NewGroupActivity::class.java.name, main.started())
        main.onOptionsItemSelected(RoboMenuItem(R.id.new_broadcast))
        // A new broadcast is a launch with the isBroadcast flag set, whose target class is not
        // checked here.
        assertTrue(shadowOf(main).nextStartedActivity.getBooleanExtra("isBroadcast", false))
        main.onOptionsItemSelected(RoboMenuItem(R.id.settings))
        assertEquals(SettingsActivity::class.java.name, main.started())
        // Logout signs out of Firebase, clears the setup flag and sends the user back to the
        // splash screen.
        main.onOptionsItemSelected(RoboMenuItem(R.id.logout))
        assertEquals(SplashActivity::class.java.name, main.started())
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertFalse(AppPrefs.isSetupComplete())
    }

    @Test fun startUpSchedulesTheJobsAndHandsOnPendingMessages() {
        // A message from me to bob waiting in Realm at start-up is expected to produce the network
        // job checked below.
        Realm.getDefaultInstance().executeTransaction { it.copyToRealmOrUpdate(Message().apply { messageId = "m1"; remoteJid = "bob"; sender = "me"; type = 1 }) }
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        // The address book provider from ContactsHelperTest supplies the contacts, and the country
        // code lets its numbers match the E.164 phone number on the server.
        Robolectric.setupContentProvider(ContactsHelperTest.AddressBook::class.java, ContactsContract.AUTHORITY)
        AppPrefs.setCountryCode("US")
        TestAccounts.put("phoneNumbers/+15550100111", "alice")
        TestAccounts.put("users/alice", mapOf("phone" to "+15550100111"))
        open()
        val end = System.currentTimeMillis() + 5000
        // Contact sync runs in the background, so the loop idles for up to five wall-clock seconds
        // until alice has been saved locally.
        while (ChatRepository.getInstance().getUserByUid("alice") == null && System.currentTimeMillis() < end) TestAccounts.idle()
        // The server record has only a phone number, so the name Alice comes from the address book
        // entry.
        assertEquals("Alice", ChatRepository.getInstance().getUserByUid("alice")?.userName)
        val jobs = JobRunner.pending()
        // Exactly these three job kinds are expected, compared as a set, so neither order nor
        // duplicates count.
        assertEquals(setOf(SaveTokenJob::class.java.name, SetLastSeenJob::class.java.name, NetworkJobService::class.java.name), jobs.map { it.service.className }.toSet())
        assertEquals("intent-action-network-request", jobs.single { it.service.className == NetworkJobService::class.java.name }.extras.getString("action-type"))
        // generateSequence drains the started-service queue until it returns null, collecting
        // every service started since launch.
        val services = generateSequence { shadowOf(app).nextStartedService }.map { it.component!!.className }.toList()
        assertTrue(InternetConnectedListener::class.java.name in services)
    }

    /** Presence reads "Online" while the app is in front, and the time last seen once it leaves. */
    @Test fun presenceIsOnlineWhileTheAppIsInFront() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { TestAccounts.idle() }
        // The same job spec is run twice, so the only thing that differs between the two runs is
        // whether the screen is in front.
        val lastSeen = JobRunner.pending().single { it.service.className == SetLastSeenJob::class.java.name }
        JobRunner.run(SetLastSeenJob::class.java, lastSeen)
        assertEquals("Online", TestAccounts.valueAt("presence/me"))
        main.pause().stop()
        JobRunner.run(SetLastSeenJob::class.java, lastSeen)
        // Once the screen is paused and stopped, the presence node holds a timestamp instead of
        // the string Online.
        assertTrue(TestAccounts.valueAt("presence/me") is Long)
    }

    @Test fun anotherDeviceEndsThisSession() {
        // the id is read once per process: the same one as TokenAndPresenceJobsTest
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        TestAccounts.put("deviceIds/me", "device-1")
        val main = open()
        assertFalse(main.isFinishing)
        // Changing the stored device id while the screen runs ends the session: the screen
        // finishes and the user is signed out.
        TestAccounts.put("deviceIds/me", "another-device")
        assertTrue(main.isFinishing)
        assertNull(FirebaseAuth.getInstance().currentUser)
    }

    /** A comment on my video, pushed by another user's app to my uid's topic, shows as a notification. */
    @Test fun aCommentPushToMyTopicShowsAsANotification() {
        // Unsubscribing first makes the later SaveTokenJob run the thing that subscribes this
        // device to its uid topic.
        FirebaseMessaging.getInstance().unsubscribeFromTopic("me") // this device as freshly installed
        val main = open()
        JobRunner.run(SaveTokenJob::class.java, JobRunner.pending().single { it.service.className == SaveTokenJob::class.java.name })
        // The sender posts to the topic exactly as another user's app would; the arguments after
        // the two texts identify the video, the comment and its collection.
        FcmNotificationSender("/topics/me", "'nice one'", "Ann commented on your video.", main, main, "v1", "c1", "videos", null).sendNotification()
        // waitFor polls until the delivered push arrives as a started service with the Firebase
        // messaging action.
        val push = TestAccounts.waitFor { shadowOf(app).nextStartedService?.takeIf { it.action == "com.google.firebase.MESSAGING_EVENT" } }
        // The push intent is handed to MyFCMService by hand, since Robolectric does not route it
        // there by itself.
        Robolectric.buildService(MyFCMService::class.java, push).create().startCommand(0, 1)
        TestAccounts.idle()
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Ann commented on your video.", shown.extras.getString(Notification.EXTRA_TEXT))
    }

    /**
     * Runs three launches in order, each with a different preference switched back on: accepting
     * consent, dismissing the battery prompt for good and declining consent.
     */
    @Test fun consentThenTheBatteryPrompt() {
        AppPrefs.setConsentGiven(false)
        open()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestAccounts.idle()
        assertTrue(AppPrefs.isConsentGiven())

        AppPrefs.setBatteryDialogShown(false)
        open()
        val battery = ShadowDialog.getLatestDialog() as AlertDialog
        // The never-show-again box has to be ticked before OK, or the prompt would not be recorded
        // as dismissed.
        battery.findViewById<CheckBox>(R.id.battery_never_show_again)!!.isChecked = true
        battery.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestAccounts.idle()
        assertTrue(AppPrefs.isBatteryDialogDismissed())

        AppPrefs.setConsentGiven(false)
        val declined = open()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        TestAccounts.idle()
        assertTrue(declined.isFinishing)
    }

    @Test fun inCallBarShowsWhileACallRuns() {
        MyApp.markCallActive()
        // The try/finally clears the call flag even when an assertion fails, so a later test does
        // not see a call still running.
        try {
            val bar = open().findViewById<View>(R.id.inCallLayout)!!
            assertEquals(View.VISIBLE, bar.visibility)
            bar.performClick()
            // The bar leads back to the calling screen, whose class is named by string because
            // this test does not import it.
            assertEquals("com.devlomi.fireapp.activities.calling.CallingActivity", shadowOf(app).nextStartedActivity.component!!.className)
        } finally {
            MyApp.markCallInactive()
        }
    }

    @Test fun anIncompleteProfileOpensTheEditDialogThatSavesTheCroppedPhoto() {
        // Deleting the profile brings up the edit dialog, and the taken user name then gives the
        // save button a clash to report.
        TestAccounts.put("userprofile/me", null)
        TestAccounts.put("userNames/taken", "someone")
        val main = open()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val pick = dialog.findViewById<View>(R.id.back_icon)!!
        assertTrue(pick.isShown)
        pick.performClick()
        // The photo button starts the cropper for a result, and that same request intent is used
        // to deliver the crop below.
        val crop = shadowOf(main).nextStartedActivityForResult
        // the cropper's file, handed over as a content URI read as a stream
        val cropped = Uri.parse("content://test.crop/cropped.jpg")
        shadowOf(app.contentResolver).registerInputStreamSupplier(cropped) { ByteArrayInputStream(byteArrayOf(1, 2, 3)) }
        // The cropped image's URI sits in the second argument; the empty rectangles and arrays are
        // only there to fill the constructor.
        val result = CropImage.ActivityResult(null, cropped, null, FloatArray(0), Rect(), 0, Rect(), 1)
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, result))
        dialog.findViewById<EditText>(R.id.name_input)!!.setText("Me Here")
        val userName = dialog.findViewById<EditText>(R.id.email_input)!!
        val save = dialog.findViewById<View>(R.id.save_text)!!
        assertTrue(save.isShown)
        userName.setText("taken")
        save.performClick()
        TestAccounts.idle()
        // A name that is already owned is refused with an error on the field, and the profile is
        // not saved.
        assertEquals("This user name already exists", userName.error.toString())

        userName.setText("me_here")
        save.performClick()
        val end = System.currentTimeMillis() + 10_000
        // The save runs in the background, so the test sleeps in short steps for up to ten seconds
        // until the name claim appears.
        while (TestAccounts.valueAt("userNames/me_here") == null && System.currentTimeMillis() < end) Thread.sleep(20)
        // A successful save claims the user name for my uid and writes the photo address and the
        // display name into my profile.
        assertEquals("me", TestAccounts.valueAt("userNames/me_here"))
        assertEquals("https://cdn.example/public/images/me.jpg", TestAccounts.valueAt("userprofile/me/uimage"))
        assertEquals("Me Here", TestAccounts.valueAt("userprofile/me/uname"))
    }

    /** On the status page the main button opens the camera, whose photo or gallery pick is posted as my status. */
    @Test fun statusPageCameraPhotoIsUploadedAndPublished() {
        // Dexter keeps a request open until its own screen has come up and gone; Robolectric never
        // launches it, so a request left by an earlier test is closed here the way that screen closes it.
        Robolectric.buildActivity(DexterActivity::class.java).setup().destroy()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val main = open()
        // On the status page, page 2, the main button opens CameraActivity for a result, with the
        // isStatus flag set.
        main.findViewById<ViewPager>(R.id.viewPager)!!.currentItem = 2
        main.findViewById<View>(R.id.fab)!!.performClick()
        val camera = shadowOf(main).nextStartedActivityForResult
        assertEquals(CameraActivity::class.java.name, camera.intent.component!!.className)
        assertTrue(camera.intent.getBooleanExtra("isStatus", false))
        // the photo as CameraActivity saves and returns it
        val photo = MediaFiles.newFile(4).also { MediaUtils.saveBitmap(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888), it) }
        // Result code 101 with path_result is how the camera's photo is delivered; the test reuses
        // the camera's request intent.
        shadowOf(main).receiveResult(camera.intent, 101, Intent().putExtra("path_result", photo.path))
        val end = System.currentTimeMillis() + 10_000
        // end is shared with the second wait, so both uploads together must finish within the one
        // ten-second deadline.
        while (TestAccounts.valueAt("statuses/me") == null && System.currentTimeMillis() < end) TestAccounts.idle()
        val record = (TestAccounts.valueAt("statuses/me") as Map<*, *>).values.single() as Map<*, *>
        // an image status (type 1) whose content is the uploaded file's address
        assertEquals(1, (record["type"] as Number).toInt())
        assertTrue((record["content"] as String).endsWith(".jpg"))

        // A photo and a video picked with the camera's gallery button
        // through the system picker come back as its result (104) of content Uris, each posted as a
        // status of its kind
        val picks = listOf(Uri.parse("content://test.picker/photo.jpg") to photo.readBytes(), Uri.parse("content://test.picker/clip.mp4") to ByteArray(2048))
        picks.forEach { (uri, bytes) -> shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { ByteArrayInputStream(bytes) } }
        // Both picks travel as ClipData items on a single intent, the way a multi-select picker
        // returns them.
        val picked = Intent().apply { clipData = ClipData.newRawUri(null, picks[0].first).also { it.addItem(ClipData.Item(picks[1].first)) } }
        shadowOf(main).receiveResult(camera.intent, 104, picked)
        // Waits until there are three records: the first photo plus the two picks.
        while ((TestAccounts.valueAt("statuses/me") as Map<*, *>).size < 3 && System.currentTimeMillis() < end) TestAccounts.idle()
        // The sorted types come out as 1, 1, 2: two image statuses and one status for the clip.
        assertEquals(listOf(1, 1, 2), (TestAccounts.valueAt("statuses/me") as Map<*, *>).values.map { ((it as Map<*, *>)["type"] as Number).toInt() }.sorted())
    }

    /**
     * At the first start the address book's contacts' image and text
     * statuses on the server show on the status page, newest contact first, and so does a status
     * posted while the app runs; they open in the viewer and are reported seen.
     */
    @Test fun contactsStatusesFromTheServerShowOnTheStatusPage() {
        val now = System.currentTimeMillis()
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        Robolectric.setupContentProvider(ContactsHelperTest.AddressBook::class.java, ContactsContract.AUTHORITY)
        AppPrefs.setCountryCode("US")
        // Each contact's phone number is mapped to its uid and its user record, so that the sync
        // finds both address book entries.
        for ((uid, phone) in listOf("alice" to "+15550100111", "carol" to "+15550100199")) {
            TestAccounts.put("phoneNumbers/$phone", uid)
            TestAccounts.put("users/$uid", mapOf("phone" to phone))
        }
        val photo = MediaFiles.newFile(4).also { MediaUtils.saveBitmap(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888), it) }
        // Each helper stamps its status age milliseconds before now, which fixes the order in
        // which contacts are shown.
        fun image(uid: String, id: String, age: Long) = TestAccounts.put("statuses/$uid/$id",
            mapOf("statusId" to id, "userId" to uid, "timestamp" to now - age, "type" to 1, "content" to Uri.fromFile(photo).toString()))
        fun text(uid: String, id: String, age: Long) = TestAccounts.put("textStatuses/$uid/$id", mapOf("statusId" to id, "userId" to uid,
            "timestamp" to now - age, "type" to 3, "content" to "hi", "text" to "hi", "fontName" to "a.ttf", "backgroundColor" to "#ff0000"))
        // Alice's image is newer than her text status, Carol's text status lies between the two
        image("alice", "s1", 1000)
        text("alice", "s2", 5000)
        text("carol", "s3", 3000)
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = screen.get()
        main.findViewById<ViewPager>(R.id.viewPager)!!.currentItem = 2
        val contacts = main.supportFragmentManager.fragments.single { it is StatusFragment }.requireView().findViewById<RecyclerView>(R.id.recycler_view_3)!!
        // Each poll measures and lays out the list again, since its children only reflect the
        // adapter after a layout pass, then compares the names shown.
        fun names(expected: List<String>) = TestAccounts.waitFor {
            contacts.measure(0, 0); contacts.layout(0, 0, 1000, 2000)
            (0 until contacts.childCount).map { contacts.getChildAt(it).findViewById<TextView>(R.id.name_text)!!.text.toString() }.takeIf { it == expected }
        }
        names(listOf("Alice", "Carol"))
        // Carol's new image, 0 ms old, is now newer than anything of Alice's, so the order flips
        // to Carol then Alice.
        image("carol", "s4", 0)
        names(listOf("Carol", "Alice"))
        // After the flip, child 1 is Alice, whose text and image statuses open in the viewer.
        contacts.getChildAt(1).performClick()
        val viewer = Robolectric.buildActivity(ViewStatusActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        TestAccounts.idle()
        // The viewer shows Alice's text status, and both of her statuses are reported seen under
        // my uid.
        assertEquals("hi", viewer.findViewById<TextView>(R.id.textStatusView)!!.text.toString())
        assertNotNull(TestAccounts.valueAt("statusSeen/alice/s1/me"))
        assertNotNull(TestAccounts.valueAt("statusSeen/alice/s2/me"))
        // the view model's listeners end with the screen, before the next test empties the store
        screen.destroy()
    }
}
