/*
 * Stand-in for AXEmojiView (io.github.aghajari:AXEmojiView): AXEmojiPopup, the popup showing an emoji page in place of the keyboard. Here it keeps whether it (or its search view) is showing and tells its PopupListener; closing it saves the chosen variants.
 */
package com.aghajari.emojiview.view;

import com.aghajari.emojiview.AXEmojiManager;
import com.aghajari.emojiview.listener.PopupListener;
import com.aghajari.emojiview.search.AXEmojiSearchView;

public class AXEmojiPopup {
    private final AXEmojiBase content;
    private PopupListener listener;
    private AXEmojiSearchView searchView;
    private boolean showing;
    private boolean searchShowing;

    public AXEmojiPopup(AXEmojiBase content) {
        this.content = content;
    }

    public void setPopupListener(PopupListener listener) {
        this.listener = listener;
    }

    public void setSearchView(AXEmojiSearchView searchView) {
        this.searchView = searchView;
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        if (showing) return;
        showing = true;
        if (listener != null) listener.onShow();
    }

    public void dismiss() {
        if (!showing) return;
        showing = false;
        searchShowing = false;
        if (AXEmojiManager.getVariantEmoji() != null) AXEmojiManager.getVariantEmoji().persist();
        if (listener != null) listener.onDismiss();
    }

    public void toggle() {
        if (showing) dismiss();
        else show();
    }

    public void showSearchView() {
        if (searchView == null) return;
        show();
        searchShowing = true;
    }
}
