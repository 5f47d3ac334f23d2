/*
 * Contract for remembering a chosen variant per base emoji and persisting those choices.
 */
package app.emoji.variants;

import androidx.annotation.NonNull;

import emoji.Emoji;

public interface VariantEmojiStore {
    @NonNull
    Emoji findVariant(Emoji emoji);

    void addVariant(Emoji emoji);

    void save();
}
