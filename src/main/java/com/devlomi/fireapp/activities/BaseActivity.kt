/*
 * Base of the app's screens. It keeps the screen's Rx subscriptions (disposed with it), shows the
 * "return to call" bar while a call runs (checkInCall), and on every resume starts the lock screen
 * when the app lock is on and the app was left longer ago than the lock-after time and not unlocked
 * since. Screens switch these base features off (the call screen), hide the back arrow, or close
 * their own dialogs through the open members.
 */
package com.devlomi.fireapp.activities

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.firebase.sync.CurrentUser
import app.media.AppPrefs
import app.media.TypingRepository
import com.devlomi.fireapp.utils.MyApp
import io.reactivex.disposables.CompositeDisposable

abstract class BaseActivity : AppCompatActivity() {

    companion object {
        // Named, not referenced: both screens are themselves built on this class.
        private const val LOCK_SCREEN = "com.devlomi.fireapp.activities.LockscreenActivity"
        private const val CALL_SCREEN = "com.devlomi.fireapp.activities.calling.CallingActivity"
    }

    val disposables = CompositeDisposable()

    /** The signed-in user's server operations (profile photo, user lookups). */
    val firebaseRepository = CurrentUser()

    fun getUserRepository(): CurrentUser = firebaseRepository

    /** Writes this user's typing/recording state for a chat. */
    val typingRepository = TypingRepository()

    open val shouldShowBottomBar: Boolean = true

    open fun isRootScreen(): Boolean = false

    /** Lock check and in-call bar; the call screen turns them off. */
    open fun isBaseFeatureEnabled(): Boolean = true

    open fun isOnlineStatusEnabled(): Boolean = true

    open fun isBackEnabled(): Boolean = !isRootScreen()

    open fun shouldUseCustomToolbar(): Boolean = true

    /** Closes the screen's own dialogs before it goes away. */
    open fun dismissDialogs() {}

    override fun onPostCreate(savedInstanceState: android.os.Bundle?) {
        super.onPostCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(isBackEnabled())
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return true
    }

    override fun onResume() {
        super.onResume()
        if (isBaseFeatureEnabled() && isLockDue()) {
            startActivity(Intent().setClassName(this, LOCK_SCREEN))
        }
    }

    private fun isLockDue(): Boolean {
        if (!AppPrefs.isBiometricLockEnabled()) return false
        val leftAt = AppPrefs.getLastTimeAppOpened()
        if (leftAt == 0L || AppPrefs.getLastUnlockTime() >= leftAt) return false
        return System.currentTimeMillis() - leftAt >= AppPrefs.lockAfterMinutes() * 60_000L
    }

    /** Shows the bar while a call runs; a tap on it returns to the call screen. */
    fun checkInCall(inCallLayout: View) {
        if (isBaseFeatureEnabled() && MyApp.isCallActive) {
            inCallLayout.visibility = View.VISIBLE
            inCallLayout.setOnClickListener {
                startActivity(Intent().setClassName(this, CALL_SCREEN).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
            }
        } else {
            inCallLayout.visibility = View.GONE
            inCallLayout.setOnClickListener(null)
        }
    }

    /** The user's state says this session may go on: the screen refreshes its base features. */
    fun handleUserEvent() {
        window?.decorView?.findViewById<View>(com.devlomi.fireapp.R.id.inCallLayout)?.let { checkInCall(it) }
    }

    /** Before a forced logout: ends the screen's subscriptions and dialogs. */
    fun prepareLogout() {
        disposables.clear()
        dismissDialogs()
    }

    override fun onDestroy() {
        dismissDialogs()
        disposables.dispose()
        super.onDestroy()
    }
}
