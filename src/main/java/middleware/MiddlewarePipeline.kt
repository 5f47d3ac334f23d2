/*
 * Collects middleware in an ordered deque and acts as a single middleware itself. When processing,
 * it chains the collected entries around the next handler, so the deque's first entry runs first.
 */
package middleware

import handler.Handler

class MiddlewarePipeline : Middleware {
    enum class Order { Before, After }

    private val middlewares = ArrayDeque<Middleware>()

    fun add(middleware: Middleware, order: Order = Order.After) {
        when(order) {
            // Before puts the middleware at the front, so it runs ahead of every entry added so
            // far.
            Order.Before -> middlewares.addFirst(middleware)
            Order.After -> middlewares.addLast(middleware)
        }
    }

    fun addTransform(transform: Transform, order: Order = Order.After) = add(TransformMiddleware(transform), order)

    fun intercept(order: Order, interceptor: suspend (Any, Handler) -> Any) = add(InterceptorMiddleware(interceptor), order)

    override suspend fun process(value: Any, next: Handler): Any = when {
        // An empty pipeline passes the value straight on without building a chain.
        middlewares.isEmpty() -> next.handle(value)
        else -> chain(next, *middlewares.toTypedArray()).handle(value)
    }
}
