/*
 * Collects middleware in an ordered deque and acts as a single middleware itself. When processing,
 * it chains the collected entries around the next handler, so the deque's first entry runs first.
 */
package middleware

import aws.smithy.kotlin.runtime.io.Handler
import aws.smithy.kotlin.runtime.io.middleware.Middleware
import aws.smithy.kotlin.runtime.io.middleware.MiddlewareLambda
import aws.smithy.kotlin.runtime.io.middleware.ModifyRequest

class MiddlewarePipeline : Middleware<Any, Any> {
    enum class Order { Before, After }

    private val middlewares = ArrayDeque<Middleware<Any, Any>>()

    fun add(middleware: Middleware<Any, Any>, order: Order = Order.After) {
        when(order) {
            // Before puts the middleware at the front, so it runs ahead of every entry added so
            // far.
            Order.Before -> middlewares.addFirst(middleware)
            Order.After -> middlewares.addLast(middleware)
        }
    }

    fun addTransform(transform: ModifyRequest<Any>, order: Order = Order.After) = add(TransformMiddleware(transform), order)

    fun intercept(order: Order, interceptor: suspend (Any, Handler<Any, Any>) -> Any) = add(MiddlewareLambda(interceptor), order)

    override suspend fun <H : Handler<Any, Any>> handle(value: Any, next: H): Any = when {
        // An empty pipeline passes the value straight on without building a chain.
        middlewares.isEmpty() -> next.call(value)
        else -> chain(next, *middlewares.toTypedArray()).call(value)
    }
}
