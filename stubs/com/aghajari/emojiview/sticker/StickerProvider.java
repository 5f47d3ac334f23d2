/*
 * Stand-in for AXEmojiView (io.github.aghajari:AXEmojiView): StickerProvider, the stickers an AXStickerView shows.
 */
package com.aghajari.emojiview.sticker;

public interface StickerProvider {
    StickerCategory[] getCategories();

    boolean isRecentEnabled();
}
