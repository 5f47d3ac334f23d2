/*
 * Builds one nested handler from a plain handler and a list of middleware.
 */
package middleware

import handler.Handler

// Wraps the handler so that the first middleware ends up outermost and runs first.
fun chain(handler: Handler, vararg middleware: Middleware): Handler =
    when {
        // With middleware a and b, the result is DecoratedHandler(DecoratedHandler(handler, b),
        // a); with no middleware, the handler itself is returned.
        middleware.isEmpty() -> handler
        else -> middleware.dropLast(1).foldRight(DecoratedHandler(handler, middleware.last())) { item, decorated ->
            DecoratedHandler(decorated, item)
        }
    }
