/*
 * Picks a contact to call (home screen FAB on the calls page); the picked user gets an outgoing
 * voice call through CallStarter (its checks, confirm dialog and presence read, then the call
 * screen).
 */
package com.devlomi.fireapp.activities

import app.firebase.sync.CurrentUser
import com.devlomi.fireapp.model.realms.User
import com.devlomi.fireapp.utils.CallStarter
import io.reactivex.disposables.CompositeDisposable

class NewCallActivity : ContactsListActivity() {
    private val callDisposables = CompositeDisposable()

    override fun onUserPicked(user: User) {
        CallStarter(this, CurrentUser(), callDisposables).startCall(false, user.uid)
    }

    override fun onDestroy() {
        callDisposables.dispose()
        super.onDestroy()
    }
}
