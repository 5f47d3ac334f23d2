/*
 * Stand-in for AXEmojiView (io.github.aghajari:AXEmojiView): StickerCategory, one tab of stickers.
 */
package com.aghajari.emojiview.sticker;

public interface StickerCategory<T> {
    Sticker[] getStickers();

    T getCategoryData();
}
