/*
 * Stand-in for AXEmojiView (io.github.aghajari:AXEmojiView): Sticker, one sticker holding its data (for example a file path).
 */
package com.aghajari.emojiview.sticker;

public class Sticker<T> {
    private final T data;

    public Sticker(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
