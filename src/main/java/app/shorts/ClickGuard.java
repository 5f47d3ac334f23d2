/*
 * Guards a quiz answer button against double taps: the view is disabled for the given time and
 * then enabled again.
 */
package app.shorts;

import android.view.View;

class ClickGuard {

    void guard(View view, long millis) {
        view.setEnabled(false);
        view.postDelayed(() -> view.setEnabled(true), millis);
    }
}
