/*
 * Binds a delegated property to one key of an Options store, so reading or writing the property
 * reads or updates that key.
 */
package client.options

import aws.smithy.kotlin.runtime.util.AttributeKey
import aws.smithy.kotlin.runtime.util.Attributes
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class OptionDelegate(
    private val key: AttributeKey<Any>,
    private val target: Attributes
) : ReadWriteProperty<Any?, Any?> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): Any? {
        return target.getOrNull(key)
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
