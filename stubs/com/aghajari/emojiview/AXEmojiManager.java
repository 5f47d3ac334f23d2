/*
 * Stand-in for AXEmojiView (io.github.aghajari:AXEmojiView): AXEmojiManager, which holds the installed emoji set, finds emojis in text and keeps the page themes and the variant store.
 */
package com.aghajari.emojiview;

import android.content.Context;
import android.view.View;

import com.aghajari.emojiview.emoji.Emoji;
import com.aghajari.emojiview.emoji.EmojiCategory;
import com.aghajari.emojiview.emoji.EmojiProvider;
import com.aghajari.emojiview.shared.VariantEmoji;
import com.aghajari.emojiview.view.AXEmojiView;

import java.util.HashMap;
import java.util.Map;

public class AXEmojiManager {
    private static final AXEmojiManager INSTANCE = new AXEmojiManager();
    private static final AXEmojiTheme emojiViewTheme = new AXEmojiTheme();
    private static final AXEmojiTheme stickerViewTheme = new AXEmojiTheme();
    private static VariantEmoji variantEmoji;

    private final Map<String, Emoji> emojis = new HashMap<>();
    private EmojiProvider provider;
    private int longestEmoji;

    private AXEmojiManager() {
    }

    public static AXEmojiManager getInstance() {
        return INSTANCE;
    }

    public static void install(Context context, EmojiProvider provider) {
        synchronized (INSTANCE) {
            INSTANCE.provider = provider;
            INSTANCE.emojis.clear();
            INSTANCE.longestEmoji = 0;
            for (EmojiCategory category : provider.getCategories()) {
                for (Emoji emoji : category.getEmojis()) {
                    INSTANCE.add(emoji);
                }
            }
        }
    }

    private void add(Emoji emoji) {
        emojis.put(emoji.getUnicode(), emoji);
        longestEmoji = Math.max(longestEmoji, emoji.getLength());
        for (Emoji variant : emoji.getVariants()) {
            add(variant);
        }
    }

    /** The longest installed emoji that the text starts with, or null. */
    public synchronized Emoji findEmoji(CharSequence candidate) {
        for (int length = Math.min(longestEmoji, candidate.length()); length > 0; length--) {
            Emoji emoji = emojis.get(candidate.subSequence(0, length).toString());
            if (emoji != null) {
                return emoji;
            }
        }
        return null;
    }

    public static boolean isAXEmojiView(View view) {
        return view instanceof AXEmojiView;
    }

    public static void setVariantEmoji(VariantEmoji variantEmoji) {
        AXEmojiManager.variantEmoji = variantEmoji;
    }

    public static VariantEmoji getVariantEmoji() {
        return variantEmoji;
    }

    public static AXEmojiTheme getEmojiViewTheme() {
        return emojiViewTheme;
    }

    public static AXEmojiTheme getStickerViewTheme() {
        return stickerViewTheme;
    }
}
