/*
 * New chat: the contacts who use the app (ContactsAdapter); a tap opens the chat with that user.
 */
package com.devlomi.fireapp.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chatui.ContactsAdapter
import com.devlomi.fireapp.activities.main.messaging.ChatActivity
import com.devlomi.fireapp.model.realms.User

class NewChatActivity : ContactsListActivity(), ContactsAdapter.ContactActionListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val recycler = RecyclerView(this)
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = ContactsAdapter(this, users, this)
        setContentView(recycler)
    }

    override fun onUserPicked(user: User) {
        startActivity(Intent(this, ChatActivity::class.java).putExtra("uid", user.uid))
        finish()
    }

    override fun onContactClick(user: User, v: View) = onUserPicked(user)

    override fun onContactLongClick(user: User, v: View) {}
}
