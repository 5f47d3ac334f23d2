/*
 * Holds the built client options and also serves as a coroutine scope. It keeps the Builder's
 * Options object by reference, so a value set through either one is seen by the other, and every
 * Options call is delegated to that object.
 */
package client.options

import options.OptionKey
import options.Options
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

class ClientOptions private constructor(
    builder: Builder
) : Options, CoroutineScope {
    private val options = builder.options
    /**
     * A SupervisorJob lets one child coroutine fail without cancelling its siblings. With no
     * dispatcher in this context, launched coroutines use Dispatchers.Default.
     */
    override val coroutineContext: CoroutineContext = SupervisorJob()
    private val defaults = builder.options

    constructor() : this(Builder())

    override fun get(key: OptionKey): Any? {
        return options[key]
    }
    override fun set(key: OptionKey, value: Any) {
        options[key] = value
    }

    override fun remove(key: OptionKey) {
        options.remove(key)
    }

    override fun contains(key: OptionKey): Boolean {
        return options.contains(key)
    }

    class Builder {
        var options = Options.empty()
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
