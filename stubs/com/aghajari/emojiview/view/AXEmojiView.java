/*
 * Stand-in for AXEmojiView (io.github.aghajari:AXEmojiView): AXEmojiView, the page of emojis; a chosen emoji goes into the EditText at the cursor; a chosen variant goes to the variant store.
 */
package com.aghajari.emojiview.view;

import android.content.Context;
import android.text.Editable;
import android.widget.EditText;

import com.aghajari.emojiview.AXEmojiManager;
import com.aghajari.emojiview.emoji.Emoji;

public class AXEmojiView extends AXEmojiBase {
    public AXEmojiView(Context context) {
        super(context);
    }

    /** What a tap on an emoji of the page (or of its variant popup) does; a variant is remembered. */
    public void onEmojiClick(Emoji emoji) {
        if (AXEmojiManager.getVariantEmoji() != null && !emoji.getBase().equals(emoji)) {
            AXEmojiManager.getVariantEmoji().addVariant(emoji);
        }
        EditText editText = getEditText();
        if (editText == null) {
            return;
        }
        Editable text = editText.getText();
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        text.replace(Math.min(start, end), Math.max(start, end), emoji.getUnicode());
    }
}
