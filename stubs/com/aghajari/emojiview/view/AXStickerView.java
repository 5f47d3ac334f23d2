/*
 * Stand-in for AXEmojiView (io.github.aghajari:AXEmojiView): AXStickerView, the page of stickers of one StickerProvider; taps go to OnStickerActions.
 */
package com.aghajari.emojiview.view;

import android.content.Context;
import android.view.View;

import com.aghajari.emojiview.listener.OnStickerActions;
import com.aghajari.emojiview.sticker.Sticker;
import com.aghajari.emojiview.sticker.StickerProvider;

public class AXStickerView extends AXEmojiBase {
    private final String type;
    private final StickerProvider provider;
    private OnStickerActions onStickerActions;

    public AXStickerView(Context context, String type, StickerProvider provider) {
        super(context);
        this.type = type;
        this.provider = provider;
    }

    public void setOnStickerActionsListener(OnStickerActions listener) {
        this.onStickerActions = listener;
    }

    /** What a tap on a sticker of the page does. */
    public void onStickerClick(View view, Sticker sticker, boolean fromRecent) {
        if (onStickerActions != null) {
            onStickerActions.onClick(view, sticker, fromRecent);
        }
    }
}
