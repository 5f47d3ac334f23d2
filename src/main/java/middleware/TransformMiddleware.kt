/*
 * Middleware that rewrites the value with a Transform before passing it to the next handler.
 */
package middleware

import aws.smithy.kotlin.runtime.io.Handler
import aws.smithy.kotlin.runtime.io.middleware.Middleware
import aws.smithy.kotlin.runtime.io.middleware.ModifyRequest

class TransformMiddleware(private val transform: ModifyRequest<Any>): Middleware<Any, Any> {
    override suspend fun <H : Handler<Any, Any>> handle(value: Any, next: H): Any = next.call(transform.modifyRequest(value))
}
