/*
 * Binds a delegated property to one key of an Options store, so reading or writing the property
 * reads or updates that key.
 */
package client.options

import options.OptionKey
import options.Options
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class OptionDelegate(
    private val key: OptionKey,
    private val target: Options
) : ReadWriteProperty<Any?, Any?> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): Any? {
        return target.get(key)
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Any?) {
        // The store's set takes only non-null values, so assigning null deletes the key instead.
        if (value == null) {
            target.remove(key)
        } else {
            target[key] = value
        }
    }
}
