/*
 * Stand-in for AXEmojiView (io.github.aghajari:AXEmojiView): AXEmojiEditText, an EditText that takes emojis (here drawn by the system font).
 */
package com.aghajari.emojiview.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class AXEmojiEditText extends AppCompatEditText {
    public AXEmojiEditText(Context context) {
        super(context);
    }

    public AXEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AXEmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
