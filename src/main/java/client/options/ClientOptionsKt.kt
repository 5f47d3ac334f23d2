/*
 * An absent key yields Group2.None, and a stored value that is not a Group2 throws
 * ClassCastException.
 */
package client.options

val ClientOptions.group2: Group2 get() = this[Group2Key.key] as Group2? ?: Group2.None
