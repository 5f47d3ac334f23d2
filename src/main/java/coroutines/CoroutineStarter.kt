/*
 * Starts suspend blocks without dispatching them. startCoroutine runs a block on the calling
 * thread with the completion context's thread-local values installed and delivers the result to
 * the completion. invokeInScope runs a block in a scoped coroutine and turns its outcome into the
 * scope's final state.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package coroutines

import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.unboxState
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

// Runs the block in the calling thread and resumes the completion unless the block suspends.
fun <R, T> startCoroutine(block: suspend R.() -> T, receiver: R, completion: Continuation<T>) {
    val delegate = probeCoroutineCreated(completion)
    var result: Any? = null
    try {
        val context = completion.context
        val oldValue = updateThreadContext(context, null)
        try {
            result = block.startCoroutineUninterceptedOrReturn(receiver, delegate)
        } finally {
            // The thread context is restored even when the block throws, before any failure is
            // passed on.
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        // An exception thrown before the first suspension resumes the completion with a failure
        // instead of propagating to the caller.
        delegate.resumeWith(Result.failure(e))
        return
    }
    // If the block suspended, it resumes the completion itself later.
    if (result !== COROUTINE_SUSPENDED) delegate.resumeWith(Result.success(result as T))
}


// Runs the block in the scope and returns its final state, or COROUTINE_SUSPENDED while it is not done.
internal fun <R, T> invokeInScope(scope: ScopeCoroutine<T>, receiver: R, block: suspend R.() -> T): Any? {
    val result: Any? = try {
        block.startCoroutineUninterceptedOrReturn(receiver, scope)
    } catch (e: Throwable) {
        // A thrown exception becomes an error state, so it goes through the same completion path
        // as a normal result.
        CompletedExceptionally(e)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state = scope.makeCompletingOnce(result)
    // The scope still has unfinished children, so the caller suspends until they complete.
    if (state === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
    // Whether the block threw or the scope failed, the error is rethrown to the caller here.
    if (state is CompletedExceptionally) throw state.cause
    return state.unboxState()
}
