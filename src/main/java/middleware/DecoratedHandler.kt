/*
 * Pairs a handler with one middleware, so handling a value runs that middleware around it.
 */
package middleware

import handler.Handler

internal data class DecoratedHandler(val handler: Handler, val with: Middleware): Handler {
    override suspend fun handle(value: Any): Any = with.process(value, handler)
}
