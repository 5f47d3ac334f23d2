/*
 * The conversation with one user or group, opened with the "uid" extra: the chat's name as the
 * title and its stored messages in order.
 */
package com.devlomi.fireapp.activities.main.messaging

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import com.devlomi.fireapp.activities.BaseActivity
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.User
import io.realm.Realm

class ChatActivity : BaseActivity() {

    lateinit var uid: String
    var user: User? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        uid = intent.getStringExtra("uid") ?: run { finish(); return }
        val realm = Realm.getDefaultInstance()
        user = realm.where(User::class.java).equalTo("uid", uid).findFirst()
        title = user?.properUserName ?: uid
        val messages = realm.where(Message::class.java).equalTo("chatId", uid).findAll().sort("timestamp")
        val list = ListView(this)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, messages.map { it.content ?: "" })
        setContentView(list)
    }
}
