/*
 * Fades the frame it was given out and marks it GONE when run, loading the fade through the
 * adapter fragment's context.
 */
package app.shorts;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.devlomi.fireapp.R;

class HeartHideRunnable implements Runnable {
    final FrameLayout layout;
    final DoubleTapListener listener;

    HeartHideRunnable(DoubleTapListener listener, FrameLayout layout) {
        this.listener = listener;
        this.layout = layout;
    }

    @Override
    public void run() {
        // The fragment may have lost its context by the time the run happens, and loading the
        // animation needs one, so the run then does nothing.
        if (listener.adapter.fragment.getContext() == null) return;
        Animation fade = AnimationUtils.loadAnimation(listener.adapter.fragment.getContext(), R.anim.faded_out);
        layout.setAnimation(fade);
        layout.getAnimation().start();
        layout.setVisibility(View.GONE);
    }
}
