/*
 * Writes this user's typing state for a chat: typingStat/<my uid>/<chat uid> = state (1 typing,
 * 2 recording, 0 idle), the node the chat list of the other side (or of the group's members)
 * listens to. A broadcast list has no one watching, so nothing is written for it.
 */
package app.media;

import com.google.firebase.auth.FirebaseAuth;

import durdinapps.rxfirebase2.RxFirebaseDatabase;
import io.reactivex.Completable;

public class TypingRepository {

    public Completable setTypingState(String uid, int state, boolean isGroup, boolean isBroadcast) {
        String myUid = FirebaseAuth.getInstance().getUid();
        if (isBroadcast || myUid == null) return Completable.complete();
        return RxFirebaseDatabase.setValue(ContentLimits.rootRef.child("typingStat").child(myUid).child(uid), state);
    }
}
