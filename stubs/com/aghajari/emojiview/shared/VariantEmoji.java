/*
 * Stand-in for AXEmojiView (io.github.aghajari:AXEmojiView): VariantEmoji, the store that the emoji manager asks for the variant (skin tone) last chosen for an emoji.
 */
package com.aghajari.emojiview.shared;

import androidx.annotation.NonNull;

import com.aghajari.emojiview.emoji.Emoji;

public interface VariantEmoji {
    /** The variant chosen for the emoji's base, or the emoji itself. */
    @NonNull
    Emoji getVariant(Emoji desiredEmoji);

    void addVariant(@NonNull Emoji newVariant);

    void persist();
}
