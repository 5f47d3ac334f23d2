/*
 * Exercises the new-chat picker and the new-group picker, which also builds broadcast lists. It
 * runs against TestAccounts and a local Realm seeded with three contacts: Ann, Bob and Cat. Each
 * test builds a picker, lays out its list so that rows exist, and taps rows by position. For
 * groups it also sets a name and presses create, then idles the backend. It then checks what was
 * written remotely, what Realm stores and which chat was started. Positions 0, 1 and 2 are
 * expected to map to ann, bob and cat.
 */
package com.devlomi.fireapp.activities

import android.content.Intent
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.firebase.sync.TestAccounts
import com.devlomi.fireapp.R
import com.devlomi.fireapp.activities.main.messaging.ChatActivity
import com.devlomi.fireapp.model.realms.User
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ContactPickersTest {

    private lateinit var context: android.content.Context

    @Before
    fun setUp() {
        // start signs in as chat-me and returns the context that the intents below are built with.
        context = TestAccounts.start("chat-me", "+15550000001")
        // The three users are written in one transaction before any picker is built, so every
        // picker can list all of them.
        Realm.getDefaultInstance().executeTransaction { r ->
            listOf("ann" to "Ann", "bob" to "Bob", "cat" to "Cat").forEach { (uid, name) ->
                r.copyToRealm(User().apply { setUid(uid); setUserName(name); setStoredInContacts(true) })
            }
        }
    }

    /**
     * Falls back to the first child of the content view when the layout has no recycler_view id.
     * Measuring and laying out at 1080 by 1920 is needed because findViewHolderForAdapterPosition
     * returns null for rows that are not laid out.
     */
    private fun rows(activity: android.app.Activity): RecyclerView {
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
            ?: activity.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0) as RecyclerView
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        return list
    }

    @Test
    fun aNewChatOpensTheChatOfTheTappedContact() {
        val activity = Robolectric.buildActivity(NewChatActivity::class.java).setup().get()
        // Position 1 is Bob, so the started chat carries uid bob.
        rows(activity).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, next.component!!.className)
        assertEquals("bob", next.getStringExtra("uid"))
    }

    @Test
    fun aNewBroadcastListIsWrittenWithTheNameAndPickedContactsStoredAndOpened() {
        // The isBroadcast extra switches the same screen to building a broadcast list.
        val intent = Intent(context, NewGroupActivity::class.java).putExtra("isBroadcast", true)
        val activity = Robolectric.buildActivity(NewGroupActivity::class.java, intent).setup().get()
        // Rows 0 and 2 pick Ann and Cat; the written users map must hold exactly those two keys.
        rows(activity).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        rows(activity).findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        activity.findViewById<EditText>(R.id.group_name_input)!!.setText("Family")
        activity.findViewById<android.view.View>(R.id.create_button)!!.performClick()
        TestAccounts.idle()

        @Suppress("UNCHECKED_CAST")
        val lists = TestAccounts.valueAt("broadcasts/chat-me") as Map<String, Map<String, Any?>>
        val (id, node) = lists.entries.single().toPair()
        assertEquals("Family", node["name"])
        assertEquals(setOf("ann", "cat"), (node["users"] as Map<*, *>).keys)
        // The remote list's key is also the uid of the local broadcast record and of the opened
        // chat.
        val stored = Realm.getDefaultInstance().where(User::class.java).equalTo("uid", id).findFirst()!!
        assertEquals(true, stored.isBroadcastBool)
        assertEquals(id, shadowOf(activity).nextStartedActivity.getStringExtra("uid"))
    }

    @Test
    fun aNewGroupIsCreatedThroughTheGroupManagerWithThePickedMembersAndOpened() {
        val activity = Robolectric.buildActivity(NewGroupActivity::class.java).setup().get()
        rows(activity).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        activity.findViewById<EditText>(R.id.group_name_input)!!.setText("Trip")
        activity.findViewById<android.view.View>(R.id.create_button)!!.performClick()
        TestAccounts.idle()

        // The new group's id is not known in advance, so it is read from the chat that was opened.
        val groupId = shadowOf(activity).nextStartedActivity.getStringExtra("uid")!!
        assertEquals("Trip", TestAccounts.valueAt("groups/$groupId/info/name"))
        // The picked member bob is written with false under the group's users.
        assertEquals(false, TestAccounts.valueAt("groups/$groupId/users/bob"))
        val group = Realm.getDefaultInstance().where(User::class.java).equalTo("uid", groupId).findFirst()!!
        assertEquals(true, group.isGroupBool)
    }
}
