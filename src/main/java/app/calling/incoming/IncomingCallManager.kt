/*
 * Handles one incoming call: it looks up the call by id, opens the calling screen, posts a
 * notification, rings in normal ringer mode and starts a 30-second timeout. For one-to-one calls
 * it also watches the remote call record and finishes when that reports a rejection. currentCall
 * is set by showIncomingCall and read later by the timeout path. The timer and the remote observer
 * are registered with the passed-in disposables, which finishCall disposes.
 */
package app.calling.incoming

import calls.CallEndReason
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import app.firebase.sync.CallRemoteDataSource
import app.media.CallActionType
import app.media.ChatRepository
import app.media.LogoutHelper
import app.media.ServiceLauncher
import com.devlomi.fireapp.activities.calling.CallingActivity
import com.devlomi.fireapp.model.realms.FireCall
import com.devlomi.fireapp.utils.MyApp
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import java.util.concurrent.TimeUnit

class IncomingCallManager(
    private val context: Context,
    private val disposables: CompositeDisposable
) {
    /**
     * Assigned before the mute check, so it holds the last looked-up call even when showing stops
     * early.
     */
    private var currentCall: FireCall? = null
    private val audioManager: AudioManager by lazy {
        context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }
    private val remoteCalls: CallRemoteDataSource by lazy { CallRemoteDataSource() }
    private var timeoutSubscription: Disposable? = null

    // Seconds to ring before the call is treated as unanswered
    private val timeoutSeconds = 30L
    /**
     * -1 means no id has been generated yet.
     */
    private var cachedRingerId = -1

    fun showIncomingCall(callId: String) {
        // An unknown id returns without touching any state.
        val call = ChatRepository.getInstance().getCallById(callId) ?: return
        currentCall = call

        // MyApp.isChatMuted is a process-wide flag. When it is already true, the screen,
        // notification, ringing and timer are all skipped. Setting it here makes any
        // showIncomingCall stop at this check until CallingService.stopCall clears it as the call
        // ends.
        if (MyApp.isChatMuted()) return
        MyApp.setChatMuted(true)
        val uid    = call.user.uid
        val cId    = call.callId

        val intent = Intent(context, CallingActivity::class.java).apply {
            putExtra("call-direction", 4)
            putExtra("call-type", call.callType)
            putExtra("call-id", cId)
            putExtra("uid", uid)
            putExtra("phone", call.phoneNumber)
            // the plain action: the screen rings, and its Answer button answers
            putExtra("call-action-type", CallActionType.NONE)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)

        // Show the incoming call notification and remember its id
        val ringer       = LogoutHelper(context)
        val notificationId = getCachedRingerId()
        // Kept in the companion so other code can read the last notification id; only this class
        // can set it.
        lastNotificationId = notificationId
        ringer.showNotification(notificationId, ringer.createIncomingCallNotification(call, notificationId))

        // Silent and vibrate modes skip ringing.
        if (audioManager.ringerMode == AudioManager.RINGER_MODE_NORMAL) {
            MyApp.getApp().getComponent().startRinging()
        }

        startTimeout()

        // End the call when the remote side rejects it
        if (!call.isConferenceCall) {
            // Conference calls skip this observer.
            remoteCalls.observeCallEnd(call.callId, call.user.uid, true)
                .subscribe(
                    { snapshot ->
                        if (snapshot.exists()) {
                            finishCall(CallEndReason.REMOTE_REJECTED)
                        }
                    },
                    { e ->
                        // Errors are ignored
                    }
                )
                .also { subscription ->
                    subscription.addTo(disposables)
                }
        }
    }

    /**
     * Generated on first use, then reused for every later notification from this instance.
     */
    private fun getCachedRingerId(): Int {
        if (cachedRingerId == -1) {
            cachedRingerId = LogoutHelper.generateNotificationId()
        }
        return cachedRingerId
    }

    private fun startTimeout() {
        // A second call while a timer exists starts nothing.
        if (timeoutSubscription != null) return
        val subscription = Completable.complete()
            .delay(timeoutSeconds, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onTimeout() },
                { e ->
                    // Errors are ignored
                }
            )
        // Stored so the null check above can see that a timer is already running.
        timeoutSubscription = subscription.addTo(disposables)
    }

    private fun onTimeout() {
        // Uses the same flag that showIncomingCall sets. When it is true, the timeout returns
        // without reporting or finishing, so a timeout of an earlier call leaves a current
        // incoming call alone.
        if (MyApp.isChatMuted()) return

        currentCall?.let {
            val callUid = it.user.uid
            notifyMissedCall(it.callId, callUid, video = true)
        }
        finishCall(CallEndReason.NO_ANSWER)
    }

    private fun notifyMissedCall(callId: String, uid: String, video: Boolean) {
        // Does nothing when there is no current call or the call is a conference call.
        val call = currentCall ?: return
        if (call.isConferenceCall) return
        ServiceLauncher.notifyCallTimeout(context, callId, uid, video)
    }

    private fun finishCall(reason: CallEndReason) {
        // Both the timeout and the remote-rejection paths end here, cancelling everything
        // registered with disposables.
        disposables.dispose()
    }

    companion object {
        var lastNotificationId = -1
            private set
    }
}
