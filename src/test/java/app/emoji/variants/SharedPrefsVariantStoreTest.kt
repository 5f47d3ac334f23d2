/*
 * Clicks one skin-tone variant on an emoji page shown in a popup and then dismisses the popup. A
 * new SharedPrefsVariantStore on the same context then reads the variant back. The test passes
 * only if the choice is stored by the time dismiss returns, rather than only held in the popup's
 * memory.
 */
package app.emoji.variants

import android.content.Context
import android.widget.EditText
import org.robolectric.RuntimeEnvironment
import com.aghajari.emojiview.AXEmojiManager
import com.aghajari.emojiview.view.AXEmojiPopup
import com.aghajari.emojiview.view.AXEmojiView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The skin tone picked in the emoji keyboard (MyApp's variant store) is remembered once it closes. */
@RunWith(RobolectricTestRunner::class)
class SharedPrefsVariantStoreTest {

    @Test
    fun chosenVariantRememberedAfterKeyboardCloses() {
        val context: Context = RuntimeEnvironment.getApplication()
        val thumbsUp = AXEmojiManager.getInstance().findEmoji("\uD83D\uDC4D")!!
        // The third entry of the variants list is the one clicked; if findEmoji finds nothing, !!
        // throws.
        val mediumTone = thumbsUp.variants[2]
        // The page gets an EditText before the popup is built around it and shown.
        val page = AXEmojiView(context).apply { editText = EditText(context) }
        val keyboard = AXEmojiPopup(page).apply { show() }

        page.onEmojiClick(mediumTone)
        keyboard.dismiss()

        assertEquals(mediumTone, SharedPrefsVariantStore(context).findVariant(thumbsUp))
    }
}
