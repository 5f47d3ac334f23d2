/*
 * Creates a group, or with the "isBroadcast" extra a broadcast list, from picked contacts: taps
 * toggle members, the title counts them.
 */
package com.devlomi.fireapp.activities

import com.devlomi.fireapp.model.realms.User

class NewGroupActivity : ContactsListActivity() {

    val isBroadcast: Boolean get() = intent.getBooleanExtra("isBroadcast", false)
    val picked = LinkedHashSet<User>()

    override fun onUserPicked(user: User) {
        if (!picked.remove(user)) picked.add(user)
        title = picked.size.toString()
    }
}
