/*
 * Tests two coroutine helpers: startCoroutine, which runs a suspend block on a receiver and hands
 * the outcome to a completion continuation, and invokeInScope, which runs a block inside a
 * ScopeCoroutine. The Suppress lets the test build that internal kotlinx class.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package coroutines

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class CoroutineStarterTest {

    @Test fun startCoroutineRunsOnTheCallingThreadAndDeliversResultOrFailure() {
        val results = mutableListOf<Result<String>>()
        val completion = object : Continuation<String> {
            override val context = EmptyCoroutineContext
            override fun resumeWith(result: Result<String>) { results += result }
        }
        val caller = Thread.currentThread()
        // results is read right after these calls with no waiting, so each completion must have
        // run synchronously, and the first one on this thread.
        startCoroutine<String, String>({ "$this on ${Thread.currentThread() === caller}" }, "ran", completion)
        startCoroutine<String, String>({ throw IllegalStateException(this) }, "boom", completion)

        assertEquals("ran on true", results[0].getOrThrow())
        assertEquals("boom", results[1].exceptionOrNull()!!.message)
    }

    /** Runs [block] the way coroutineScope does: in a ScopeCoroutine that waits for its children. */
    private suspend fun <T> scoped(block: suspend CoroutineScope.() -> T): T = suspendCoroutineUninterceptedOrReturn { uCont ->
        val scope = ScopeCoroutine(uCont.context, uCont)
        // A finished value returns at once. COROUTINE_SUSPENDED instead leaves the ScopeCoroutine
        // to resume uCont once its children complete.
        invokeInScope(scope, scope, block)
    }

    @Test fun invokeInScopeWaitsForChildrenAndRethrowsFailures() = runBlocking {
        val log = mutableListOf<String>()
        val value = scoped {
            launch { delay(20); log += "child" }
            log += "body"
            42
        }
        assertEquals(42, value)
        // launch only queues the child on runBlocking's thread, so body logs first. Even so,
        // scoped returns only after the child finishes.
        assertEquals(listOf("body", "child"), log)

        val error = runCatching { scoped<Int> { throw IllegalArgumentException("bad") } }.exceptionOrNull()
        assertTrue(error is IllegalArgumentException)
    }
}
