/*
 * Drives the app from SplashActivity through each screen it starts, as a real launch would, for
 * three starting states. The states are signed out, signed in without a username, and fully set up
 * with a stored chat. The `open` helper waits for the next started intent, checks its class and
 * builds that activity from the intent, so extras carry over. Every test relies on the setup
 * method: an account exists, privacy consent is given and permissions are granted.
 */
package com.devlomi.fireapp.activities

import android.app.Activity
import android.content.DialogInterface
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.firebase.sync.TestAccounts
import app.media.AppPrefs
import app.media.LocationPermissionHelper
import com.devlomi.fireapp.R
import com.devlomi.fireapp.activities.authentication.AuthenticationActivity
import com.devlomi.fireapp.activities.main.MainActivity
import com.devlomi.fireapp.activities.main.messaging.ChatActivity
import com.devlomi.fireapp.activities.setup.EnterUsernameActivity
import com.devlomi.fireapp.activities.setup.SetupUserActivity
import com.devlomi.fireapp.model.realms.Chat
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.User
import com.google.firebase.auth.FirebaseAuth
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/** Runs from the launcher screen through each screen the app starts in turn (issues 6, 7 and 8). */
@RunWith(RobolectricTestRunner::class)
class StartUpRunsTest {

    /**
     * Started activities are read from this application's shadow.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before fun agreedAndPermitted() {
        // The account is started before every test. The first test signs out of it, and the others
        // use it already signed in.
        TestAccounts.start("me", "+15550100")
        AppPrefs.setPrivacyPolicyAgreed(true)
        // With permissions already granted, Splash never stops on the permission request.
        shadowOf(app).grantPermissions(*LocationPermissionHelper.getPermissions())
    }

    @Test fun signedOutTheCodeSignsInAndSetupFollows() {
        FirebaseAuth.getInstance().signOut()
        // The sign-in test needs the network reported as online before the code request can be
        // sent.
        TestAccounts.online(app)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val auth = open(AuthenticationActivity::class.java)
        auth.findViewById<EditText>(R.id.phone_edit_text)!!.setText("2015550144")
        auth.findViewById<TextView>(R.id.next_button)!!.performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The ten digits typed come back on the code screen with the +1 prefix. That same full
        // number is also the key under otpCodes.
        assertTrue(TestAccounts.waitFor { auth.findViewById<TextView>(R.id.message_text_2) }.text.contains("+12015550144"))

        // Entering the code that the database kept for this number completes the sign-in without
        // any further tap.
        auth.findViewById<EditText>(R.id.otp_edit_text)!!.setText(TestAccounts.valueAt("otpCodes/+12015550144/code") as String)
        // The screens must start in exactly this order. AuthenticationActivity restarts itself,
        // hands over to Splash, then SaveE2E, then Splash again, and finally the username form.
        open(AuthenticationActivity::class.java)
        open(SplashActivity::class.java)
        open(SaveE2EActivity::class.java)
        open(SplashActivity::class.java)
        open(EnterUsernameActivity::class.java)
        assertEquals("+12015550144", FirebaseAuth.getInstance().currentUser!!.phoneNumber)
    }

    @Test fun signedInWithoutAUserNameEndsOnMain() {
        // With keys saved and the account already signed in, Splash goes straight to the username
        // form.
        AppPrefs.setKeysSaved(true)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val form = open(EnterUsernameActivity::class.java)
        form.findViewById<EditText>(R.id.password_input)!!.setText("Me")
        form.findViewById<EditText>(R.id.username_input)!!.setText("me_here")
        form.findViewById<Button>(R.id.submit_button)!!.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        form.findViewById<Button>(R.id.submit_button)!!.performClick()

        // SetupUserActivity starts MainActivity, which only happens once setup has been marked
        // complete.
        open(SetupUserActivity::class.java)
        open(MainActivity::class.java)
        assertTrue(AppPrefs.isSetupComplete())
        // the default photo is also the profile's image that comments and profile sharing read
        assertEquals(TestAccounts.valueAt("users/me/photo"), TestAccounts.valueAt("userprofile/me/uimage"))
    }

    @Test fun setUpTheHomeScreenListsAStoredChatThatOpens() {
        AppPrefs.setKeysSaved(true)
        AppPrefs.setSetupComplete(true)
        // The chat is written to Realm before launch, so the home list reads it directly.
        Realm.getDefaultInstance().executeTransaction {
            it.copyToRealmOrUpdate(Chat().apply {
                chatId = "alice"
                user = User().apply { uid = "alice"; userName = "Alice" }
                lastMessage = Message().apply { messageId = "m1"; remoteJid = "alice"; sender = "alice"; content = "see you"; type = 1 }
                lastMessageTimestamp = "100"
                unReadCount = 2
            })
        }
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val main = open(MainActivity::class.java)
        val list = main.findViewById<RecyclerView>(R.id.recycler_view)!!
        // The list is laid out by hand so that its first row exists as a view holder.
        list.measure(0, 0); list.layout(0, 0, 480, 1600)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        // The row shows the user name, the last message content and the unread count, each taken
        // from the stored Chat.
        assertEquals(listOf("Alice", "see you", "2"), listOf(R.id.user_name, R.id.last_message, R.id.unread_count).map { row.findViewById<TextView>(it)!!.text.toString() })
        row.performClick()
        // Tapping the row opens the chat with the other user's uid as the "uid" extra.
        assertEquals("alice", open(ChatActivity::class.java).intent.getStringExtra("uid"))
    }

    /** Builds the next activity the app started, as Android would, after checking its class. */
    private fun <T : Activity> open(screen: Class<T>): T {
        // The result of waitFor is used directly as the started intent. The class check fails the
        // test if the app started a different screen than expected.
        val next = TestAccounts.waitFor { shadowOf(app).nextStartedActivity }
        assertEquals(screen.name, next.component!!.className)
        // Building from the started intent passes its extras to the new activity, just as a real
        // start would.
        return Robolectric.buildActivity(screen, next).setup().get()
    }

}
