/*
 * Stand-in for AXEmojiView (io.github.aghajari:AXEmojiView): AXEmojiBase, the base of the pages shown in an emoji popup; a page writes into its EditText.
 */
package com.aghajari.emojiview.view;

import android.content.Context;
import android.widget.EditText;
import android.widget.FrameLayout;

public class AXEmojiBase extends FrameLayout {
    private EditText editText;

    public AXEmojiBase(Context context) {
        super(context);
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    public EditText getEditText() {
        return editText;
    }
}
