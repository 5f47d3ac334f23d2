/*
 * Stand-in for AXEmojiView (io.github.aghajari:AXEmojiView): AXEmojiPager, a page holding several pages (emojis, stickers) with a footer.
 */
package com.aghajari.emojiview.view;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

public class AXEmojiPager extends AXEmojiBase {
    public interface OnFooterItemClicked {
        void onClick(View view, boolean leftIcon);
    }

    private final List<AXEmojiBase> pages = new ArrayList<>();
    private final List<Integer> icons = new ArrayList<>();
    private boolean swipeWithFingerEnabled;
    private int leftIcon;
    private OnFooterItemClicked onFooterItemClicked;

    public AXEmojiPager(Context context) {
        super(context);
    }

    public void addPage(AXEmojiBase page, int icon) {
        pages.add(page);
        icons.add(icon);
        page.setEditText(getEditText());
        // Only the first page is added as a child, and nothing here switches pages, while the
        // library's pager lets the user move between its pages.
        if (pages.size() == 1) {
            addView(page);
        }
    }

    public AXEmojiBase getPage(int index) {
        return pages.get(index);
    }

    @Override
    public void setEditText(EditText editText) {
        super.setEditText(editText);
        for (AXEmojiBase page : pages) {
            page.setEditText(editText);
        }
    }

    public void setSwipeWithFingerEnabled(boolean enabled) {
        this.swipeWithFingerEnabled = enabled;
    }

    public void setLeftIcon(int leftIcon) {
        this.leftIcon = leftIcon;
    }

    public void setOnFooterItemClicked(OnFooterItemClicked listener) {
        this.onFooterItemClicked = listener;
    }
}
