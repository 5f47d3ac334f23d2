/*
 * Contract for a mutable collection of emoji variants that can be added to, cleared and queried.
 */
package app.emoji.variants;

import com.aghajari.emojiview.emoji.Emoji;

import java.util.Collection;

public interface VariantEmojiList {
    void add(Emoji emoji);

    void clear();

    Collection getVariants();

    boolean isEmpty();
}
