/*
 * Call signalling kept in the Realtime Database. Each call has a node calls/<callId>; a participant
 * who ends the call records it under calls/<callId>/ended/<uid> (with the other party's id, whether
 * the call was incoming for them, and the server time), which the other side watches. A member who
 * declines a group call records it under groupCalls/<groupId>/<callId>/declined/<uid>. Every write
 * is a Completable that runs when subscribed.
 */
package app.firebase.sync

import app.media.ContentLimits
import app.util.setValueTask
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ServerValue
import io.reactivex.Completable

class CallRemoteDataSource {

    private val callsRef: DatabaseReference = ContentLimits.databaseRef.child("calls")
    private val groupCallsRef: DatabaseReference = ContentLimits.databaseRef.child("groupCalls")

    /**
     * Records that the current user ended (hung up, declined or missed) the one-to-one call with
     * otherId.
     */
    fun endCall(callId: String, otherId: String, isIncoming: Boolean): Completable {
        val value = mapOf(
            "otherId" to otherId,
            "incoming" to isIncoming,
            "timestamp" to ServerValue.TIMESTAMP
        )
        return callsRef.child(callId).child("ended").child(CurrentUser.currentUid).setValueTask(value)
    }

    /**
     * Records that the current user declined the group call callId of groupId.
     */
    fun declineGroupCall(callId: String, groupId: String): Completable {
        return groupCallsRef.child(groupId).child(callId).child("declined")
            .child(CurrentUser.currentUid).setValueTask(ServerValue.TIMESTAMP)
    }
}
