/*
 * Picks a contact and opens the chat with them (home screen FAB on the chats page).
 */
package com.devlomi.fireapp.activities

import android.content.Intent
import com.devlomi.fireapp.activities.main.messaging.ChatActivity
import com.devlomi.fireapp.model.realms.User

class NewChatActivity : ContactsListActivity() {
    override fun onUserPicked(user: User) {
        startActivity(Intent(this, ChatActivity::class.java).putExtra("uid", user.uid))
        finish()
    }
}
