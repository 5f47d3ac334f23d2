/*
 * Pairs a handler with one middleware, so handling a value runs that middleware around it.
 */
package middleware

import aws.smithy.kotlin.runtime.io.Handler
import aws.smithy.kotlin.runtime.io.middleware.Middleware

internal data class DecoratedHandler(val handler: Handler<Any, Any>, val with: Middleware<Any, Any>): Handler<Any, Any> {
    override suspend fun call(value: Any): Any = with.handle(value, handler)
}
