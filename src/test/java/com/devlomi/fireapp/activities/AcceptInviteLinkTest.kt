/*
 * Drives the invite-link screen against the fake backend in TestAccounts and the local
 * ChatRepository store. setUp signs in as me and saves my own User locally. It also creates users
 * u2 to u8 and group g1, whose users map marks only u2 true, and maps link code abc to g1. Each
 * test opens the screen with a VIEW intent for a link code and idles the backend so its lookups
 * complete. It then inspects the bottom sheet, the stored values, the started activity or the
 * latest toast.
 */
package com.devlomi.fireapp.activities

import android.content.Intent
import android.net.Uri
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.firebase.sync.TestAccounts
import app.media.ChatRepository
import app.ui.components.UserProfileBottomSheet
import com.devlomi.fireapp.R
import com.devlomi.fireapp.activities.main.messaging.ChatActivity
import com.devlomi.fireapp.model.realms.Group2
import com.devlomi.fireapp.model.realms.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AcceptInviteLinkTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before fun setUp() {
        TestAccounts.start("me", "+15550100")
        ChatRepository.getInstance().saveRealmObject(User().apply { uid = "me"; phone = "+15550100" })
        for (i in 2..8) TestAccounts.put("users/u$i", mapOf("phone" to "+1555010$i"))
        TestAccounts.put("groups/g1", mapOf("info" to mapOf("name" to "Team", "createdBy" to "+15550102"),
            "users" to (2..8).associate { "u$it" to (it == 2) }))
        TestAccounts.put("groupLinks/abc", "g1")
    }

    private fun link(code: String) = Intent(Intent.ACTION_VIEW, Uri.parse("https://links.example/$code"))

    /**
     * Idling after setup lets the backend lookups started while the activity was built finish
     * before the test reads its fragments or its finishing state.
     */
    private fun open(code: String) =
        Robolectric.buildActivity(AcceptInviteLink::class.java, link(code)).setup().also { TestAccounts.idle() }.get()

    // The link opens this screen; the sheet previews the group (name, six members, count);
    // joining makes me a member and opens the group's chat.
    @Test fun aLinkPreviewsTheGroupAndJoinOpensItsChat() {
        // Confirms that the manifest routes the link's VIEW intent to this activity before the
        // activity is built directly.
        assertEquals(AcceptInviteLink::class.java.name, context.packageManager.resolveActivity(link("abc"), 0)!!.activityInfo.name)
        val activity = open("abc")
        val sheet = activity.supportFragmentManager.fragments.single() as UserProfileBottomSheet
        val view = sheet.requireView()
        assertEquals("Team", view.findViewById<TextView>(R.id.statusText).text.toString())
        // The count covers u2 to u8; me is not a member yet.
        assertEquals("7 members", view.findViewById<TextView>(R.id.countText).text.toString())
        assertEquals(6, view.findViewById<RecyclerView>(R.id.membersList).adapter!!.itemCount)

        // The sheet's dismiss button acts as the join button; after idling, me is written into
        // g1's users with false, and the group's chat is started.
        view.findViewById<TextView>(R.id.dismissButton).performClick()
        TestAccounts.idle()
        assertEquals(false, TestAccounts.valueAt("groups/g1/users/me"))
        val chat = shadowOf(activity).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        assertEquals("g1", chat.getStringExtra("uid"))
        assertTrue(activity.isFinishing)
    }

    // An unknown code, a group already here and active, and a group I am a member of end with a toast.
    @Test fun unknownCodesAndGroupsImInEndWithAToast() {
        // Code nope has no groupLinks entry, so no group is found.
        assertTrue(open("nope").isFinishing)
        assertEquals(context.getString(R.string.group_not_found), ShadowToast.getTextOfLatestToast())

        // A groupMembers entry on the backend is one way of already being in the group.
        TestAccounts.put("groupMembers/g1/me", true)
        assertTrue(open("abc").isFinishing)
        assertEquals(context.getString(R.string.you_already_in_group), ShadowToast.getTextOfLatestToast())

        // Clearing that entry and the toast isolates the second way: a local group record for g1
        // that is active.
        TestAccounts.put("groupMembers/g1/me", null)
        ShadowToast.reset()
        ChatRepository.getInstance().saveRealmObject(User().apply {
            uid = "g1"; isGroupBool = true; group = Group2().apply { groupId = "g1"; isActive = true }
        })
        assertTrue(open("abc").isFinishing)
        assertEquals(context.getString(R.string.you_already_in_group), ShadowToast.getTextOfLatestToast())
    }
}
