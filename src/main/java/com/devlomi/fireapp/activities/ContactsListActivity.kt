/*
 * Base of the plain contact pickers started from the home screen (new chat, new call, new group):
 * a list of the stored users who are in the phone's contacts; a tap hands the user to onUserPicked.
 */
package com.devlomi.fireapp.activities

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import com.devlomi.fireapp.model.realms.User
import io.realm.Realm

abstract class ContactsListActivity : BaseActivity() {

    protected lateinit var users: List<User>

    private lateinit var realm: Realm

    abstract fun onUserPicked(user: User)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        realm = Realm.getDefaultInstance()
        users = realm.where(User::class.java)
            .equalTo("isStoredInContacts", true).findAll()
        val list = ListView(this)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, users.map { it.properUserName })
        list.setOnItemClickListener { _, _, position, _ -> onUserPicked(users[position]) }
        setContentView(list)
    }

    override fun onDestroy() {
        realm.close()
        super.onDestroy()
    }
}
