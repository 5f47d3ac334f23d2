/*
 * Wording of a typing state in the chat list: 1 typing, 2 recording audio; "" for any other.
 */
package v4

import android.content.Context
import com.devlomi.fireapp.R

object TypingText {
    @JvmStatic
    fun format(context: Context?, stat: Int): String = when (stat) {
        1 -> context?.getString(R.string.Typing) ?: ""
        2 -> context?.getString(R.string.Recording_audio) ?: ""
        else -> ""
    }
}
