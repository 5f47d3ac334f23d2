/*
 * Builds one nested handler from a plain handler and a list of middleware.
 */
package middleware

import aws.smithy.kotlin.runtime.io.Handler
import aws.smithy.kotlin.runtime.io.middleware.Middleware

// Wraps the handler so that the first middleware ends up outermost and runs first.
fun chain(handler: Handler<Any, Any>, vararg middleware: Middleware<Any, Any>): Handler<Any, Any> =
    when {
        // With middleware a and b, the result is DecoratedHandler(DecoratedHandler(handler, b),
        // a); with no middleware, the handler itself is returned.
        middleware.isEmpty() -> handler
        else -> middleware.dropLast(1).foldRight(DecoratedHandler(handler, middleware.last())) { item, decorated ->
            DecoratedHandler(decorated, item)
        }
    }
