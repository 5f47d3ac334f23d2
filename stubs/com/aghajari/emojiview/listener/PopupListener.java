/*
 * Stand-in for AXEmojiView (io.github.aghajari:AXEmojiView): PopupListener, the events of an AXEmojiPopup and of the keyboard under it.
 */
package com.aghajari.emojiview.listener;

public interface PopupListener {
    void onDismiss();

    void onShow();

    void onKeyboardOpened(int height);

    void onKeyboardClosed();
}
