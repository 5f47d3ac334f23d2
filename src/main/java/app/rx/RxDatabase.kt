/*
 * RxJava sources for Realtime Database reads and writes, as the group code uses them: a single read
 * that completes empty when the node does not exist, and writes that complete when stored.
 */
package app.rx

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.Query
import durdinapps.rxfirebase2.RxFirebaseDatabase
import io.reactivex.Completable
import io.reactivex.Maybe

object RxDatabase {

    @JvmStatic
    fun observeSingleValue(query: Query): Maybe<DataSnapshot> =
        RxFirebaseDatabase.observeSingleValueEvent(query)

    @JvmStatic
    fun setValue(ref: DatabaseReference, value: Any?): Completable =
        RxFirebaseDatabase.setValue(ref, value)

    @JvmStatic
    fun updateChildren(ref: DatabaseReference, map: Map<String, Any?>): Completable =
        RxFirebaseDatabase.updateChildren(ref, map)
}
