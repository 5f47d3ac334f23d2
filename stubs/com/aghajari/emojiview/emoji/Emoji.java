/*
 * Stand-in for AXEmojiView (io.github.aghajari:AXEmojiView): Emoji, one emoji (its unicode text) with its skin-tone variants; a variant's base is the emoji it varies.
 */
package com.aghajari.emojiview.emoji;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Emoji {
    private final String unicode;
    private final List<Emoji> variants;
    private Emoji base;

    public Emoji(String unicode, Emoji... variants) {
        this.unicode = unicode;
        this.variants = new ArrayList<>();
        for (Emoji variant : variants) {
            variant.base = this;
            this.variants.add(variant);
        }
    }

    public String getUnicode() {
        return unicode;
    }

    public int getLength() {
        return unicode.length();
    }

    public List<Emoji> getVariants() {
        return Collections.unmodifiableList(variants);
    }

    /** The emoji this one is a variant of, or itself. */
    public Emoji getBase() {
        Emoji result = this;
        while (result.base != null) {
            result = result.base;
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Emoji && ((Emoji) o).unicode.equals(unicode);
    }

    @Override
    public int hashCode() {
        return unicode.hashCode();
    }

    @Override
    public String toString() {
        return unicode;
    }
}
