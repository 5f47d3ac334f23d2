/*
 * Stand-in for AXEmojiView (io.github.aghajari:AXEmojiView): EmojiProvider, the emoji set installed with AXEmojiManager.install.
 */
package com.aghajari.emojiview.emoji;

public interface EmojiProvider {
    EmojiCategory[] getCategories();
}
