/*
 * Checks a user name typed on the setup and edit-profile screens: surrounding spaces are dropped,
 * and the rest must be 3 to 20 letters, digits, dots or underscores, starting with a letter or a
 * digit. The result holds the accepted name, or null and the message shown on the field.
 */
package validation

import model.ValidationResult

object NameValidator {
    private const val MIN_LENGTH = 3
    private const val MAX_LENGTH = 20
    private val ALLOWED = Regex("[A-Za-z0-9][A-Za-z0-9._]*")

    @JvmStatic
    fun validate(name: String): ValidationResult {
        val trimmed = name.trim()
        return when {
            trimmed.length < MIN_LENGTH ->
                ValidationResult(null, "The user name must have at least $MIN_LENGTH characters")
            trimmed.length > MAX_LENGTH ->
                ValidationResult(null, "The user name can have at most $MAX_LENGTH characters")
            !ALLOWED.matches(trimmed) ->
                ValidationResult(null, "Use only letters, digits, dots and underscores, starting with a letter or a digit")
            else -> ValidationResult(trimmed, null)
        }
    }
}
