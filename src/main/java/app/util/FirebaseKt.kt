/*
 * Exposes Firebase Realtime Database, Storage and Messaging operations as RxJava sources or
 * suspending awaits. Most helpers delegate directly to RxFirebase. awaitTask bridges a Task's
 * completion listener into a CompletableDeferred. The topic helpers build Completables that finish
 * when the messaging Task completes.
 */
package app.util

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.Query
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.storage.StorageReference
import durdinapps.rxfirebase2.RxFirebaseDatabase
import durdinapps.rxfirebase2.RxFirebaseStorage
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.Single
import kotlinx.coroutines.CompletableDeferred
import java.io.File

fun DatabaseReference.updateChildrenTask(
    map: Map<String, Any?>
) = RxFirebaseDatabase.updateChildren(this, map)

/**
 * Non-blocking await of Firebase's Task completion in a Coroutine
 */
suspend fun <T> Task<T>.awaitTask(): T? {
    val x = CompletableDeferred<T>()

    x.invokeOnCompletion {
        if (x.isCancelled) {
        }
    }

    // A task with no recorded exception completes the deferred with its result. Otherwise the
    // deferred fails, and await rethrows that exception.
    addOnCompleteListener { if (it.exception == null) x.complete(it.result) else x.completeExceptionally(it.exception!!) }

    return x.await()
}

fun StorageReference.downloadUrl() = RxFirebaseStorage.getDownloadUrl(this)

fun StorageReference.downloadToFile(file: File) = RxFirebaseStorage.getFile(this, file)

fun Query.observeChildEvents() = RxFirebaseDatabase.observeChildEvent(this)

fun Query.observeSingleValue() = RxFirebaseDatabase.observeSingleValueEvent(this)

fun Query.observeValue() = RxFirebaseDatabase.observeValueEvent(this)

/**
 * The first value event of the query, whether or not data exists there.
 */
fun Query.valueEvents(): Single<DataSnapshot> = RxFirebaseDatabase.observeValueEvent(this).firstOrError()

fun StorageReference.uploadFile(uri: Uri) = RxFirebaseStorage.putFile(this, uri)

fun DatabaseReference.setValueTask(value: Any?) = RxFirebaseDatabase.setValue(this, value)

/**
 * A new listener is registered on each subscription. The Single completes only through
 * SnapshotListener, which signals success or error on this emitter.
 */
val Query.valueSingle: Single<Any>
    get() = Single.create<Any> { emitter ->
        addListenerForSingleValueEvent(SnapshotListener(emitter))
    }

/**
 * The request is made when the Completable is subscribed. It goes through
 * FirebaseMessaging.getInstance(), not through this receiver.
 */
fun FirebaseMessaging.subscribeToTopic(topicId: String) =
    Completable.create { it.subscribeTopicEmitter(topicId) }

private fun CompletableEmitter.subscribeTopicEmitter(topicId: String) =
    FirebaseMessaging.getInstance().subscribeToTopic(topicId).addOnCompleteListener { notifyTopicResult(it) }

/**
 * A failed task's exception is forwarded as the Completable's error.
 */
private fun CompletableEmitter.notifyTopicResult(task: Task<Void>) = when {
    task.isSuccessful -> onComplete()
    else -> onError(task.exception!!)
}

/**
 * Converts DataSnapshot to map
 */
fun DataSnapshot.toMap(): Map<String, Any> {
    // Only direct children with both a key and a non-null value are kept; for example, children
    // a=1 and b=null give {a=1}.
    val map = mutableMapOf<String, Any>()
    for (snapshot in children) {
        val key = snapshot.key
        if (key != null) {
            val value = snapshot.value
            if (value != null)
                map[key] = value
        }
    }
    return map
}

fun FirebaseMessaging.unsubscribeFromTopic(topicId: String) =
    Completable.create { it.unsubscribeTopicEmitter(topicId) }

/**
 * This mirrors the subscribe path: unsubscribeFromTopic is called on the shared messaging instance, and the emitter
 * completes or fails when its task finishes.
 */
private fun CompletableEmitter.unsubscribeTopicEmitter(topicId: String) =
    FirebaseMessaging.getInstance().unsubscribeFromTopic(topicId).addOnCompleteListener { notifyUnsubscribeResult(it) }

private fun CompletableEmitter.notifyUnsubscribeResult(task: Task<Void>) = when {
    task.isSuccessful -> onComplete()
    else -> onError(task.exception!!)
}
