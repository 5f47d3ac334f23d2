/*
 * Tests the order in which a middleware pipeline runs its entries before the final Handler, using
 * the retry policy of OperationPolicies and an empty MiddlewarePipeline. Each tag middleware logs
 * its name and appends it to the request, so both the result and calls trace the chain.
 */
package middleware

import app.http.operation.OperationPolicies
import aws.smithy.kotlin.runtime.io.Handler
import aws.smithy.kotlin.runtime.io.middleware.Middleware
import aws.smithy.kotlin.runtime.io.middleware.ModifyRequest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class MiddlewarePipelineTest {
    private val calls = mutableListOf<String>()

    private fun tag(name: String) = object : Middleware<Any, Any> {
        override suspend fun <H : Handler<Any, Any>> handle(request: Any, next: H): Any {
            calls += name
            return next.call("$request>$name")
        }
    }

    private val service = object : Handler<Any, Any> {
        override suspend fun call(request: Any): Any = "done($request)"
    }

    @Test fun beforeEntriesRunFirstAndTheChainEndsInTheHandler() = runBlocking {
        val retry = OperationPolicies().retryPolicy
        retry.add(tag("a"))
        retry.add(tag("b"), MiddlewarePipeline.Order.Before)
        retry.addTransform(object : ModifyRequest<Any> {
            override suspend fun modifyRequest(req: Any): Any = "$req>upper".uppercase()
        })
        retry.intercept(MiddlewarePipeline.Order.After) { req, next -> calls += "last"; next.call(req) }

        // b, added Before, runs ahead of a. The transform then appends >upper and uppercases
        // everything, and the After interceptor passes the request on unchanged.
        assertEquals("done(REQ>B>A>UPPER)", retry.handle("req", service))
        assertEquals(listOf("b", "a", "last"), calls)
    }

    @Test fun anEmptyPipelinePassesTheValueStraightOn() = runBlocking {
        assertEquals("done(req)", MiddlewarePipeline().handle("req", service))
    }
}
