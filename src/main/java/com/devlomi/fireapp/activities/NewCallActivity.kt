/*
 * Picks a contact to call (home screen FAB on the calls page); the call screen gets the picked
 * user's uid as an outgoing voice call.
 */
package com.devlomi.fireapp.activities

import android.content.Intent
import com.devlomi.fireapp.model.realms.User

class NewCallActivity : ContactsListActivity() {
    override fun onUserPicked(user: User) {
        startActivity(
            Intent().setClassName(this, "com.devlomi.fireapp.activities.calling.CallingActivity")
                .putExtra("uid", user.uid)
                .putExtra("call-direction", 1)
        )
        finish()
    }
}
