/*
 * The emoji set that MyApp installs into the emoji keyboard: Unicode emojis in a few categories,
 * with skin-tone variants for the hands.
 */
package provider

import android.content.Context
import com.aghajari.emojiview.emoji.Emoji
import com.aghajari.emojiview.emoji.EmojiCategory
import com.aghajari.emojiview.emoji.EmojiProvider

class AppEmojiProvider(context: Context) : EmojiProvider {

    private class Category(private val title: String, private val emojis: Array<Emoji>) : EmojiCategory {
        override fun getEmojis() = emojis
        override fun getTitle() = title
    }

    /**
     * Turns each code point into its string; Character.toChars gives a surrogate pair above
     * 0xFFFF, so 0x1F600 becomes two chars.
     */
    private fun emojis(vararg codePoints: Int) = codePoints.map { Emoji(String(Character.toChars(it))) }.toTypedArray()

    private fun withTones(vararg codePoints: Int) = codePoints.map { base ->
        val text = String(Character.toChars(base))
        // Each base emoji gets five variants: its text followed by one of the skin-tone modifiers
        // 0x1F3FB to 0x1F3FF, so 0x1F44D yields 0x1F44D plus 0x1F3FB first.
        Emoji(text, *(0x1F3FB..0x1F3FF).map { Emoji(text + String(Character.toChars(it))) }.toTypedArray())
    }.toTypedArray()

    /**
     * Built once per provider; getCategories returns this same array each time, with the
     * categories in this order.
     */
    private val categories: Array<EmojiCategory> = arrayOf(
        Category("Smileys", emojis(0x1F600, 0x1F602, 0x1F60A, 0x1F60D, 0x1F618, 0x1F61C, 0x1F622, 0x1F620, 0x1F631, 0x1F634)),
        Category("People", withTones(0x1F44D, 0x1F44E, 0x1F44F, 0x1F64F, 0x270C, 0x1F44B)),
        Category("Nature", emojis(0x1F436, 0x1F431, 0x1F33A, 0x1F332, 0x2600, 0x1F308)),
        Category("Symbols", emojis(0x2764, 0x1F525, 0x2B50, 0x1F389, 0x2705, 0x274C))
    )

    override fun getCategories() = categories
}
