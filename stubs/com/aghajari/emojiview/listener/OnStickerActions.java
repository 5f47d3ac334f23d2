/*
 * Stand-in for AXEmojiView (io.github.aghajari:AXEmojiView): OnStickerActions, taps on a sticker of an AXStickerView.
 */
package com.aghajari.emojiview.listener;

import android.view.View;

import com.aghajari.emojiview.sticker.Sticker;

public interface OnStickerActions {
    void onClick(View view, Sticker sticker, boolean fromRecent);

    boolean onLongClick(View view, Sticker sticker, boolean fromRecent);
}
