/*
 * Encodes one Unicode code point as UTF-16 chars: values up to 0xFFFF become a single char, higher
 * values become a surrogate pair, and anything outside 0..0x10FFFF, including negative numbers,
 * throws.
 */
package chars

/**
 * Converts a UTF-32 code point to a [CharArray] of length 1 or 2.
 * If the code point can be represented using one [Char], the result is an array
 * containing that one [Char]. Otherwise, the result is an array containing high
 * and low surrogate characters representing the code point.
 *
 * @throws IllegalArgumentException if [codePoint] is not a valid Unicode code point.
 */
fun Char.Companion.toChars(codePoint: Int): CharArray {
  return when (codePoint) {
    in 0..0xffff -> {
      charArrayOf(codePoint.toChar())
    }
    in 0x10000..0x10ffff -> {
      // Split the offset above the BMP into high and low 10-bit surrogate halves.
      val offset = codePoint - 0x10000
      // For 0x1F600 the offset is 0xF600, which gives high 0x3D + 0xD800 = 0xD83D and low 0x200 +
      // 0xDC00 = 0xDE00.
      charArrayOf(
        ((offset ushr 10 and 0x3ff) + 0xd800).toChar(),
        ((offset and 0x3ff) + 0xdc00).toChar()
      )
    }
    else -> {
      throw IllegalArgumentException("invalid codepoint $codePoint")
    }
  }
}
