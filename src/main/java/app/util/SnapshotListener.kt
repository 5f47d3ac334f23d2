/*
 * Adapts a single-use value listener to an RxJava SingleEmitter. A cancelled read becomes an error
 * carrying the database exception, and a data change emits whether the snapshot exists.
 */
package app.util

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import io.reactivex.SingleEmitter

class SnapshotListener(private val emitter: SingleEmitter<Any>) : ValueEventListener {
    override fun onCancelled(error: DatabaseError) {
        emitter.onError(error.toException())
    }

    override fun onDataChange(snapshot: DataSnapshot) {
        emitter.onSuccess(snapshot.exists())
    }
}
