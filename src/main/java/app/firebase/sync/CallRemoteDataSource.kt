/*
 * Call signalling kept in the Realtime Database. Each call has a node calls/<callId>; a participant
 * who ends the call records it under calls/<callId>/ended/<uid> (with the other party's id, whether
 * the call was incoming for them, and the server time), which the other side watches. A member who
 * declines a group call records it under groupCalls/<groupId>/<callId>/declined/<uid>. Every write
 * is a Completable that runs when subscribed. Starting a call writes the call (FireCall.toMap) to
 * calls/<callId> (group calls also to groupCalls/<groupId>/<callId>); the callee marks it answered
 * under calls/<callId>/answered/<uid>, which the caller observes; each side observes the other's
 * "ended" record.
 */
package app.firebase.sync

import app.media.ContentLimits
import app.util.setValueTask
import app.util.observeValue
import com.devlomi.fireapp.model.realms.FireCall
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ServerValue
import io.reactivex.Completable
import io.reactivex.Flowable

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
    /**
     * Writes the new one-to-one call with otherId to its signalling node.
     */
    fun startCall(call: FireCall, otherId: String): Completable {
        return callsRef.child(call.callId).setValueTask(call.toMap())
    }

    /**
     * Writes the new conference call of groupId to its node and to the group's calls.
     */
    fun startGroupCall(call: FireCall, groupId: String): Completable {
        val value = call.toMap().toMutableMap()
        value["groupId"] = groupId
        return callsRef.child(call.callId).setValueTask(value)
            .andThen(groupCallsRef.child(groupId).child(call.callId).setValueTask(value))
    }

    /**
     * Emits the other party's end record of callId each time it changes; it exists once otherId
     * hung up, declined or let the call ring out.
     */
    fun observeCallEnd(callId: String, otherId: String, isIncoming: Boolean): Flowable<DataSnapshot> {
        return callsRef.child(callId).child("ended").child(otherId).observeValue()
    }

    /**
     * Emits the other party's answered record of callId each time it changes; it exists once
     * otherId answered.
     */
    fun observeCallAnswered(callId: String, otherId: String): Flowable<DataSnapshot> {
        return callsRef.child(callId).child("answered").child(otherId).observeValue()
    }

    /**
     * Records at once that the current user answered callId (the caller is otherId).
     */
    fun setCallAnswered(callId: String, otherId: String, answered: Boolean) {
        callsRef.child(callId).child("answered").child(CurrentUser.currentUid)
            .setValue(if (answered) ServerValue.TIMESTAMP else null)
    }
}
