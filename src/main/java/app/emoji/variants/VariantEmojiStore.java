/*
 * Contract for remembering a chosen variant per base emoji and persisting those choices. It is the
 * emoji keyboard's variant store (AXEmojiView's VariantEmoji), which asks getVariant and persist.
 */
package app.emoji.variants;

import androidx.annotation.NonNull;

import com.aghajari.emojiview.emoji.Emoji;
import com.aghajari.emojiview.shared.VariantEmoji;

public interface VariantEmojiStore extends VariantEmoji {
    @NonNull
    Emoji findVariant(Emoji emoji);

    void addVariant(Emoji emoji);

    void save();

    @NonNull
    @Override
    default Emoji getVariant(Emoji emoji) {
        return findVariant(emoji);
    }

    @Override
    default void persist() {
        save();
    }
}
