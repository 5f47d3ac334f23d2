/*
 * Turns a character's code into uppercase hexadecimal without padding, so 'A' gives "41".
 */
package hexutil

object HexUtils {

  fun Char.toHex(): String = toHexUpper()

  private fun Char.toHexUpper(): String = code.toString(16).uppercase()
}
