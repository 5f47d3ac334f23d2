/*
 * Turns the callback-based Completable and Result operations into suspending calls. Each one
 * registers a listener, completes a CompletableDeferred from that listener's success or error
 * method, and then suspends on await, so a reported error is rethrown to the caller.
 */
package app.util

import com.virgilsecurity.common.callback.OnCompleteListener
import com.virgilsecurity.common.callback.OnResultListener
import com.virgilsecurity.common.model.Completable
import com.virgilsecurity.common.model.Result
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope

suspend fun Completable.awaitCompletable(scope: CoroutineScope) {
    val deferred = CompletableDeferred<Unit>()
    this@awaitCompletable.addCallback(object : OnCompleteListener {
        override fun onError(throwable: Throwable) {
            deferred.completeExceptionally(throwable)
        }

        override fun onSuccess() {
            deferred.complete(Unit)
        }
    }, scope)
    // Suspends until one of the listener methods fires. A failure passed to completeExceptionally
    // is thrown from here.
    deferred.await()
}

suspend fun <T> Result<T>.awaitResult(scope: CoroutineScope): T {
    val deferred = CompletableDeferred<T>()
    addCallback(object : OnResultListener<T> {
        override fun onError(throwable: Throwable) {
            deferred.completeExceptionally(throwable)
        }

        override fun onSuccess(result: T) {
            deferred.complete(result)
        }
    }, scope)
    // Resumes with the value handed to onSuccess, or throws the error handed to onError.
    return deferred.await()
}
