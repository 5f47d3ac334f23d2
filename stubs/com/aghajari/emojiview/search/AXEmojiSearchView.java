/*
 * Stand-in for AXEmojiView (io.github.aghajari:AXEmojiView): AXEmojiSearchView, the search box of an emoji popup, searching the emojis of a page.
 */
package com.aghajari.emojiview.search;

import android.content.Context;
import android.widget.FrameLayout;

import com.aghajari.emojiview.view.AXEmojiBase;

public class AXEmojiSearchView extends FrameLayout {
    private final AXEmojiBase emojiView;

    public AXEmojiSearchView(Context context, AXEmojiBase emojiView) {
        super(context);
        this.emojiView = emojiView;
    }
}
