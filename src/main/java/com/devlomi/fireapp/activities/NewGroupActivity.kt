/*
 * New group, or new broadcast list with the "isBroadcast" extra: a name and the contacts picked
 * from the list (ContactsAdapter marks them). Create makes the group through GroupManager, or
 * writes the broadcast list under broadcasts/<my uid> and stores it (BroadcastRepository), then
 * opens its chat.
 */
package com.devlomi.fireapp.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chatui.ContactsAdapter
import app.firebase.sync.BroadcastRepository
import app.firebase.sync.CurrentUser
import app.firebase.sync.GroupManager
import app.media.ContentLimits
import com.devlomi.fireapp.R
import com.devlomi.fireapp.activities.main.messaging.ChatActivity
import com.devlomi.fireapp.model.realms.User
import io.reactivex.android.schedulers.AndroidSchedulers

class NewGroupActivity : ContactsListActivity(), ContactsAdapter.ContactActionListener {

    val isBroadcast: Boolean get() = intent.getBooleanExtra("isBroadcast", false)
    val picked = LinkedHashSet<User>()
    private val pickedUids = ArrayList<String>()
    private lateinit var adapter: ContactsAdapter
    private lateinit var nameInput: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_group)
        nameInput = findViewById(R.id.group_name_input)!!
        if (isBroadcast) nameInput.setHint(R.string.broadcast_name_hint)
        adapter = ContactsAdapter(this, pickedUids, users, true, this)
        findViewById<RecyclerView>(R.id.recycler_view)!!.apply {
            layoutManager = LinearLayoutManager(this@NewGroupActivity)
            adapter = this@NewGroupActivity.adapter
        }
        findViewById<View>(R.id.create_button)!!.setOnClickListener { create() }
    }

    override fun onUserPicked(user: User) {
        if (!picked.remove(user)) picked.add(user)
        pickedUids.clear()
        picked.mapTo(pickedUids) { it.uid }
        title = picked.size.toString()
        if (::adapter.isInitialized) adapter.notifyDataSetChanged()
    }

    override fun onContactClick(user: User, v: View) = onUserPicked(user)

    override fun onContactLongClick(user: User, v: View) {}

    private fun create() {
        val name = nameInput.text.toString().trim()
        if (name.isEmpty() || picked.isEmpty()) return
        if (isBroadcast) createBroadcast(name) else createGroup(name)
    }

    private fun createGroup(name: String) {
        disposables.add(GroupManager().createGroupWithUsers(name, picked.toList())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ group -> openChat(group.uid) }, { onFailed() }))
    }

    private fun createBroadcast(name: String) {
        val myUid = CurrentUser.currentUid
        val ref = ContentLimits.databaseRef.child("broadcasts").child(myUid).push()
        val broadcastId = ref.key!!
        val data = mapOf("name" to name, "users" to picked.associate { it.uid to true })
        ref.setValue(data).addOnSuccessListener {
            disposables.add(BroadcastRepository().observeBroadcasts(myUid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ openChat(broadcastId) }, { onFailed() }))
        }.addOnFailureListener { onFailed() }
    }

    private fun openChat(uid: String) {
        startActivity(Intent(this, ChatActivity::class.java).putExtra("uid", uid))
        finish()
    }

    private fun onFailed() {
        Toast.makeText(this, R.string.chat_create_failed, Toast.LENGTH_SHORT).show()
    }
}
