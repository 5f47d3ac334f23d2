/*
 * Backs an options builder with one Options store that reads, writes and removals pass through to.
 * Subclass properties bind to that store through OptionDelegate, and build checks the required
 * keys before handing the store itself to a new ClientOptions.
 */
package client.options

import aws.smithy.kotlin.runtime.util.AttributeKey
import aws.smithy.kotlin.runtime.util.Attributes

abstract class OptionsBuilderBase(
    private val options: Attributes = Attributes()
) : Attributes {
    private val requiredKeys: MutableSet<AttributeKey<Any>> = mutableSetOf()

    override fun <T : Any> getOrNull(key: AttributeKey<T>): T? = options.getOrNull(key)
    override fun <T : Any> set(key: AttributeKey<T>, value: T) {
        options[key] = value
    }

    override fun <T : Any> remove(key: AttributeKey<T>) {
        options.remove(key)
    }

    override fun contains(key: AttributeKey<*>): Boolean = options.contains(key)
    override fun <T : Any> computeIfAbsent(key: AttributeKey<T>, block: () -> T): T = options.computeIfAbsent(key, block)
    override val keys: Set<AttributeKey<*>> get() = options.keys

    protected fun getOptions(): Attributes = options

    protected fun delegateFor(key: AttributeKey<Any>): OptionDelegate =
        OptionDelegate(key, options)

    protected fun requiredOption(key: AttributeKey<Any>): OptionDelegate {
        requiredKeys += key
        return delegateFor(key)
    }

    fun build(): ClientOptions {
        // Keys are checked in registration order, so only the first missing key is named. A
        // required property assigned null was removed, so it fails here.
        requiredKeys.forEach { k ->
            if (!options.contains(k))
                throw IllegalArgumentException("ClientOptionsBuilder: ${k.name} is a required property")
        }
        return ClientOptions.create { options = getOptions() }
    }
}
