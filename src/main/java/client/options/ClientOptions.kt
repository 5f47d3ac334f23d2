/*
 * Holds the built client options and also serves as a coroutine scope. It keeps the Builder's
 * Options object by reference, so a value set through either one is seen by the other, and every
 * Options call is delegated to that object.
 */
package client.options

import aws.smithy.kotlin.runtime.util.AttributeKey
import aws.smithy.kotlin.runtime.util.Attributes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

class ClientOptions private constructor(
    builder: Builder
) : Attributes, CoroutineScope {
    private val options = builder.options
    /**
     * A SupervisorJob lets one child coroutine fail without cancelling its siblings. With no
     * dispatcher in this context, launched coroutines use Dispatchers.Default.
     */
    override val coroutineContext: CoroutineContext = SupervisorJob()
    private val defaults = builder.options

    constructor() : this(Builder())

    override fun <T : Any> getOrNull(key: AttributeKey<T>): T? {
        return options.getOrNull(key)
    }
    override fun <T : Any> set(key: AttributeKey<T>, value: T) {
        options[key] = value
    }

    override fun <T : Any> remove(key: AttributeKey<T>) {
        options.remove(key)
    }

    override fun contains(key: AttributeKey<*>): Boolean {
        return options.contains(key)
    }

    override fun <T : Any> computeIfAbsent(key: AttributeKey<T>, block: () -> T): T = options.computeIfAbsent(key, block)

    override val keys: Set<AttributeKey<*>> get() = options.keys

    class Builder {
        var options = Attributes()
        fun build(): ClientOptions {
            return ClientOptions(this)
        }
    }

    companion object {
        fun create(block: Builder.() -> Unit): ClientOptions {
            val builder = Builder().apply(block)
            return builder.build()
        }
    }
}
