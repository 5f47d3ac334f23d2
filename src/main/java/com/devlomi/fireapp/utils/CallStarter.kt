/*
 * Guards and launches outgoing one-to-one and conference calls from an Activity. Both public entry
 * points run the same checks in order: connectivity, an already active call in MyApp, then video
 * or voice permissions, and each failure shows a short toast and returns. Once the checks pass, a
 * confirmation dialog titled video call or voice call is built, and its positive button leads to
 * requestCall or openConferenceCall. Both of those start CallingActivity with the same set of
 * extras, differing only in call type and in what is sent as uid. Only the one-to-one path first
 * looks up the peer through fireManager.
 */
package com.devlomi.fireapp.utils

import app.firebase.sync.CurrentUser
import io.reactivex.disposables.CompositeDisposable
import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.devlomi.fireapp.R
import com.devlomi.fireapp.activities.calling.CallingActivity
import calls.CallType
import app.media.NetworkUtils
import app.media.LocationPermissionHelper
import app.media.CallActionType
import app.media.FileUtils2

class CallStarter(private var activity: Activity, private var fireManager: CurrentUser, private var disposables: CompositeDisposable) {

    /**
     * Only one permission check applies to a call: video needs the video set, voice the voice set.
     * The negative button has a null listener, so cancelling just closes the dialog.
     */
    fun startCall(isVideoCall: Boolean, uid: String?) {
        if (!NetworkUtils.isConnected(activity)) {
            Toast.makeText(activity, R.string.no_internet_connection, Toast.LENGTH_SHORT).show()
            return
        }
        if (MyApp.isCallActive) {
            Toast.makeText(activity, R.string.call_is_active, Toast.LENGTH_SHORT).show()
            return
        }
        if (isVideoCall && !LocationPermissionHelper.hasVideoCallPermissions(activity)) {
            Toast.makeText(activity, R.string.permission_required, Toast.LENGTH_SHORT).show()
            return
        }
        if (!isVideoCall && !LocationPermissionHelper.hasVoiceCallPermissions(activity)) {
            Toast.makeText(activity, R.string.permission_required, Toast.LENGTH_SHORT).show()
            return
        }

        val builder = AlertDialog.Builder(activity)

        val title = if (isVideoCall) R.string.video_call else R.string.voice_call

        builder.setTitle(title)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.call) { _, _ -> requestCall(uid, isVideoCall) }
        builder.show()
    }

    /**
     * Same gate as startCall, but a confirmed conference skips the presence lookup and passes
     * inviter straight through as the uid extra.
     */
    fun startConference(isVideoCall: Boolean, inviter: String?) {
        if (!NetworkUtils.isConnected(activity)) {
            Toast.makeText(activity, R.string.no_internet_connection, Toast.LENGTH_SHORT).show()
            return
        }
        if (MyApp.isCallActive) {
            Toast.makeText(activity, R.string.call_is_active, Toast.LENGTH_SHORT).show()
            return
        }
        if (isVideoCall && !LocationPermissionHelper.hasVideoCallPermissions(activity)) {
            Toast.makeText(activity, R.string.permission_required, Toast.LENGTH_SHORT).show()
            return
        }
        if (!isVideoCall && !LocationPermissionHelper.hasVoiceCallPermissions(activity)) {
            Toast.makeText(activity, R.string.permission_required, Toast.LENGTH_SHORT).show()
            return
        }


        val builder = AlertDialog.Builder(activity)

        val title = if (isVideoCall) R.string.video_call else R.string.voice_call
        builder.setTitle(title)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.call) { dialogInterface, i -> openConferenceCall(isVideoCall, inviter) }
        builder.show()
    }


    /**
     * uid must be non-null here: the !! throws before any lookup if startCall was given null. The
     * progress dialog is dismissed in both lambdas passed to n, so it closes whether the lookup
     * yields a value or fails.
     */
    private fun requestCall(uid: String?, isVideoCall: Boolean) {
        val progressDialog = ProgressDialog(activity)
        progressDialog.setMessage(activity.resources.getString(R.string.please_wait))
        progressDialog.show()

        val presenceCheck = fireManager.getChatPresence(uid!!).map { it.exists() }



        disposables.add(presenceCheck.subscribe({
            progressDialog.dismiss()

            // A false value starts the call, while a true value shows the user-not-available
            // message and launches nothing.
            if (!it) {

                val type = if (isVideoCall) {
                    CallType.VIDEO
                } else {
                    CallType.VOICE
                }

                val intent = Intent(activity, CallingActivity::class.java)
                // call-id carries the caller's own uid while uid names the other party, and
                // call-direction is 1 here and in openConferenceCall alike.
                intent.putExtra("call-type", type.value)
                intent.putExtra("call-direction", 1)
                intent.putExtra("uid", uid)
                intent.putExtra("call-id", CurrentUser.currentUid)
                intent.putExtra("call-action-type", CallActionType.START_CALL)
                activity.startActivity(intent)
            } else {
                FileUtils2.showMessage(activity, activity.resources.getString(R.string.user_not_avaiable))
            }
        },
                {
                    // On failure only the progress dialog closes, with no message and no call.
                    progressDialog.dismiss()
                }))

    }

    /**
     * The extras match requestCall except that the type is a conference type and uid holds the
     * inviter, which may be null.
     */
    private fun openConferenceCall(isVideoCall: Boolean, inviter: String?) {
        val type = if (isVideoCall) {
            CallType.CONFERENCE_VIDEO
        } else {
            CallType.CONFERENCE_VOICE
        }

        val intent = Intent(activity, CallingActivity::class.java)
        intent.putExtra("call-type", type.value)
        intent.putExtra("call-direction", 1)
        intent.putExtra("uid", inviter)
        intent.putExtra("call-id", CurrentUser.currentUid)
        intent.putExtra("call-action-type", CallActionType.START_CALL)
        activity.startActivity(intent)
    }


}
