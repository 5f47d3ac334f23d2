/*
 * The outcome of a name check: the accepted (trimmed) value, or null with the error to show.
 */
package model

data class ValidationResult(val value: String?, val error: String?)
