/*
 * Forwards chat messages (extra "messageIds") to the users, groups and broadcast lists picked from
 * the list (ForwardContactAdapter): the picked names show in a bar with a send button, which copies
 * each message to each pick (MessageBuilder.copyMessage), hands the copies to the network job and
 * opens the chat when only one was picked.
 */
package com.devlomi.fireapp.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chatui.ForwardContactAdapter
import app.firebase.sync.CurrentUser
import app.media.MessageBuilder
import app.media.ServiceLauncher
import com.devlomi.fireapp.R
import com.devlomi.fireapp.activities.main.messaging.ChatActivity
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.User
import io.realm.Realm

open class ForwardActivity : AppCompatActivity() {

    val selectedUsers = ArrayList<User>()
    protected lateinit var adapter: ForwardContactAdapter
    private lateinit var selectionBar: View
    private lateinit var namesView: TextView
    private var contactsRealm: Realm? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forward)
        selectionBar = findViewById(R.id.forward_selection_bar)!!
        namesView = findViewById(R.id.forward_selected_names)!!
        val recycler = findViewById<RecyclerView>(R.id.recycler_view)!!
        recycler.layoutManager = LinearLayoutManager(this)
        adapter = createAdapter()
        recycler.adapter = adapter
        findViewById<View>(R.id.forward_send_button)!!.setOnClickListener { onSendClicked() }
    }

    /** The users that can be picked: everyone stored but the signed-in user, by name. */
    protected fun contacts() = (contactsRealm ?: Realm.getDefaultInstance().also { contactsRealm = it }).where(User::class.java)
        .notEqualTo("uid", CurrentUser.currentUid).findAll().sort("userName")

    protected open fun createAdapter(): ForwardContactAdapter =
        ForwardContactAdapter(contacts(), selectedUsers, true, this, null)

    protected open fun onSendClicked() {
        val ids = intent.getStringArrayExtra("messageIds") ?: return
        val realm = Realm.getDefaultInstance()
        for (user in selectedUsers) {
            for (id in ids) {
                val original = realm.where(Message::class.java).equalTo(app.constants.FieldNames.ID, id).findFirst() ?: continue
                val copy = MessageBuilder.copyMessage(original, user, CurrentUser.currentUid)
                ServiceLauncher.sendNetworkRequest(this, copy.messageId, copy.chatId)
            }
        }
        realm.close()
        if (selectedUsers.size == 1) {
            startActivity(Intent(this, ChatActivity::class.java).putExtra("uid", selectedUsers[0].uid))
        }
        finish()
    }

    fun updateSelectedNames() {
        namesView.text = selectedUsers.joinToString(", ") { it.properUserName ?: "" }
    }

    fun showSelectionBar() {
        selectionBar.visibility = View.VISIBLE
    }

    fun resetSelection() {
        selectedUsers.clear()
        namesView.text = ""
        selectionBar.visibility = View.GONE
    }

    override fun onDestroy() {
        if (::adapter.isInitialized) adapter.disposeRequests()
        contactsRealm?.close()
        contactsRealm = null
        super.onDestroy()
    }
}
