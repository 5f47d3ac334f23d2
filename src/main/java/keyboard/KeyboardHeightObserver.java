/*
 * Told by KeyboardHeightProvider when the soft keyboard's height changes (0 when it closes).
 */
package keyboard;

public interface KeyboardHeightObserver {
    void onKeyboardHeightChanged(int height, int orientation);
}
