/*
 * Tells one screen when the soft keyboard opens or closes: register(activity, listener) watches the
 * activity's layout and reports each change of the keyboard's visibility; unregister() stops the
 * registered watch.
 */
package keyboard;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class KeyboardVisibilityEvent {

    public interface KeyboardVisibilityEventListener {
        void onVisibilityChanged(boolean isOpen);
    }

    /**
     * The watched root and its listener are static, so only one screen is watched at a time, and
     * each register first removes the previous watch.
     */
    private static View root;
    private static ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public static void register(Activity activity, KeyboardVisibilityEventListener listener) {
        unregister();
        View view = activity.findViewById(android.R.id.content);
        // A one-element array lets the lambda update the last seen state; it starts from the
        // current state, so only later changes are reported, never the state at registration.
        final boolean[] open = {isOpen(view)};
        layoutListener = () -> {
            boolean now = isOpen(view);
            if (now != open[0]) {
                open[0] = now;
                listener.onVisibilityChanged(now);
            }
        };
        root = view;
        view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public static void unregister() {
        if (root != null) {
            root.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        root = null;
        layoutListener = null;
    }

    private static boolean isOpen(View view) {
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(view);
        // Null root insets, as for a view not yet attached, count as closed.
        return insets != null && insets.isVisible(WindowInsetsCompat.Type.ime());
    }
}
