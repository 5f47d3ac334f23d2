/*
 * Drives GroupManager through a group's life: invite preview, joining, member changes, title,
 * photo and leaving. A second test covers creation and events that arrive from the server. setUp
 * signs in as "me", stores that user locally and writes users u2 to u8 with phones for the group
 * calls to read. Most checks look at the server path and also at the local group that members
 * reads.
 */
package app.firebase.sync

import android.content.Context
import android.graphics.Bitmap
import app.media.ChatRepository
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.User
import io.realm.Realm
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
class GroupManagerTest {
    private lateinit var context: Context
    private val groups = GroupManager()

    @Before
    fun setUp() {
        context = TestAccounts.start("me", "+15550100")
        ChatRepository.getInstance().saveRealmObject(User().apply { uid = "me"; phone = "+15550100" })
        // Writes seven users, u2 through u8, whose phones end in their number; for example u5 gets
        // +15550105.
        for (i in 2..8) TestAccounts.put("users/u$i", mapOf("phone" to "+1555010$i"))
    }

    private fun image(name: String): File {
        val file = File(context.cacheDir, name)
        val bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888)
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /**
     * Groups are stored as User records whose group field lists the members, so the same lookup
     * finds them; the uids are sorted so comparisons ignore order.
     */
    private fun members(groupId: String) =
        ChatRepository.getInstance().getUserByUid(groupId).group.users.map { it.uid }.sorted()

    @Test
    fun inviteJoinMembersTitleAndLeave() {
        // Maps u2..u8 to admin flags with only u2 true, which gives seven members and one admin.
        val users = (2..8).associate { "u$it" to (it == 2) }
        TestAccounts.put("groups/g1", mapOf(
            "info" to mapOf("name" to "Team", "photo" to "p", "thumbImg" to "t", "createdBy" to "+15550102",
                "onlyAdminsCanPost" to true),
            "users" to users))
        // Only u2 is listed under groupMembers, which is what getGroupMember reads below.
        TestAccounts.put("groupMembers/g1/u2", true)

        // invite preview: name, photo, at most six members, the member count
        val (preview, count) = groups.fetchGroupInfo("g1").test().also { TestAccounts.idle() }.values()[0]
        // The preview holds at most six members, while count reports all seven.
        assertEquals("Team", preview.userName)
        assertEquals(6, preview.group.users.size)
        assertEquals(7, count)
        // Before joining, getGroupMember is true for u2 and false for "me".
        assertEquals(true, groups.getGroupMember("g1", "u2").test().also { TestAccounts.idle() }.values()[0])
        assertEquals(false, groups.getGroupMember("g1", "me").test().also { TestAccounts.idle() }.values()[0])

        // join: the group is saved here with its members and admins, and I am a member on the server
        groups.removeGroupFromUsers("g1").test().also { TestAccounts.idle() }.assertComplete()
        // Joining must add "me" on the server as a non-admin member.
        assertEquals(false, TestAccounts.valueAt("groups/g1/users/me"))
        val group = ChatRepository.getInstance().getUserByUid("g1")
        assertTrue(group.isGroupBool)
        assertEquals("Team", group.userName)
        // The admins come from the true entries under users, so the list holds only u2.
        assertEquals(listOf("u2"), group.group.adminUids.toList())
        assertTrue(group.group.isOnlyAdminsCanPost)
        // The list holds "me" plus all seven server members; "me" sorts before "u2".
        assertEquals(listOf("me") + (2..8).map { "u$it" }, members("g1"))

        // u9 is added as a non-admin and u8 is removed; the title change must reach the server
        // name and the local name.
        groups.addUsersToGroup("g1", arrayListOf(User().apply { uid = "u9" })).test().also { TestAccounts.idle() }
        groups.removeUserFromGroup("g1", "u8").test().also { TestAccounts.idle() }
        groups.setGroupTitle("Team 2", "g1").test().also { TestAccounts.idle() }.assertComplete()
        assertEquals(false, TestAccounts.valueAt("groups/g1/users/u9"))
        assertNull(TestAccounts.valueAt("groups/g1/users/u8"))
        assertEquals("Team 2", TestAccounts.valueAt("groups/g1/info/name"))
        assertEquals("Team 2", ChatRepository.getInstance().getUserByUid("g1").userName)

        // The upload must leave a non-empty photo URL and a thumbnail in the group info.
        groups.uploadGroupImage(image("g.png").path, "g1").test().also { TestAccounts.idle() }.assertComplete()
        assertTrue((TestAccounts.valueAt("groups/g1/info/photo") as String).isNotEmpty())
        assertNotNull(TestAccounts.valueAt("groups/g1/info/thumbImg"))

        // Leaving removes the caller's own entry from the group's users.
        groups.leaveGroup("g1", "me").test().also { TestAccounts.idle() }.assertComplete()
        assertNull(TestAccounts.valueAt("groups/g1/users/me"))
    }

    @Test
    fun createGroupWithUsersAndFetchEvents() {
        val u2 = User().apply { uid = "u2"; phone = "+15550102" }
        // createGroupWithUsers emits the local group it built, whose uid names the server path.
        val created = groups.createGroupWithUsers("Trip", listOf(u2)).test().also { TestAccounts.idle() }
        created.assertComplete()
        val group = created.values()[0]
        assertEquals("Trip", TestAccounts.valueAt("groups/${group.uid}/info/name"))
        // on the server too the creator is the admin and the picked user a member
        assertEquals(mapOf("me" to true, "u2" to false), TestAccounts.valueAt("groups/${group.uid}/users"))
        // Locally the creator and the picked user are the members, and only the creator is an
        // admin.
        assertEquals(listOf("me", "u2"), members(group.uid))
        assertEquals(listOf("me"), group.group.adminUids.toList())
        // creation events: "created" and one "added" per other member
        val events = Realm.getDefaultInstance().where(Message::class.java).equalTo("chatId", group.uid).findAll()
        // With two members there are two event messages: one for creation and one "added" for u2.
        assertEquals(2, events.size)

        // a group event from the server: the local group follows the server's members
        TestAccounts.put("groups/${group.uid}/users/u3", false)
        // getGroupEvents, called with null as the second argument, must bring u3 into the local
        // member list; u3 was added only on the server.
        groups.getGroupEvents(group.uid, null).test().also { TestAccounts.idle() }.assertComplete()
        assertTrue(members(group.uid).contains("u3"))
    }
}
