/*
 * Stand-in for AXEmojiView (io.github.aghajari:AXEmojiView): AXEmojiTheme, the colours of the emoji and sticker pages.
 */
package com.aghajari.emojiview;

public class AXEmojiTheme {
    private int backgroundColor;
    private int defaultColor;
    private int selectedColor;
    private int selectionColor;

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getDefaultColor() {
        return defaultColor;
    }

    public void setDefaultColor(int defaultColor) {
        this.defaultColor = defaultColor;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public int getSelectionColor() {
        return selectionColor;
    }

    public void setSelectionColor(int selectionColor) {
        this.selectionColor = selectionColor;
    }
}
