/*
 * Backs an options builder with one Options store that reads, writes and removals pass through to.
 * Subclass properties bind to that store through OptionDelegate, and build checks the required
 * keys before handing the store itself to a new ClientOptions.
 */
package client.options

import options.OptionKey
import options.Options

abstract class OptionsBuilderBase(
    private val options: Options = Options.empty()
) : Options {
    private val requiredKeys: MutableSet<OptionKey> = mutableSetOf()

    override fun get(key: OptionKey): Any? = options[key]
    override fun set(key: OptionKey, value: Any) {
        options[key] = value
    }

    override fun remove(key: OptionKey) {
        options.remove(key)
    }

    override fun contains(key: OptionKey): Boolean = options.contains(key)

    protected fun getOptions(): Options = options

    protected fun delegateFor(key: OptionKey): OptionDelegate =
        OptionDelegate(key, options)

    protected fun requiredOption(key: OptionKey): OptionDelegate {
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
