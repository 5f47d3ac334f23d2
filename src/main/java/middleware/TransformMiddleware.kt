/*
 * Middleware that rewrites the value with a Transform before passing it to the next handler.
 */
package middleware

import handler.Handler

class TransformMiddleware(private val transform: Transform): Middleware {
    override suspend fun process(value: Any, next: Handler): Any = next.handle(transform.transform(value))
}
