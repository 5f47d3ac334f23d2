/*
 * Stand-in for AXEmojiView (io.github.aghajari:AXEmojiView): EmojiCategory, one tab of emojis.
 */
package com.aghajari.emojiview.emoji;

public interface EmojiCategory {
    Emoji[] getEmojis();

    String getTitle();
}
