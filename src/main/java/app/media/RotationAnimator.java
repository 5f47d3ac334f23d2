/*
 * The FAB icon swap of the main screen: a half turn during which, half way, the listener is told
 * to show the new icon, so the icon changes while the button is edge-on.
 */
package app.media;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;

public class RotationAnimator {
    public interface RotationAnimatorListener {
        void setFabIcon(int icon);
    }

    private static final long DURATION = 300;
    private final RotationAnimatorListener listener;

    public RotationAnimator(RotationAnimatorListener listener) {
        this.listener = listener;
    }

    public Animation rotate(final int iconRes) {
        RotateAnimation animation = new RotateAnimation(0f, 180f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f) {
            private boolean swapped;

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                super.applyTransformation(interpolatedTime, t);
                if (!swapped && interpolatedTime >= 0.5f) {
                    swapped = true;
                    listener.setFabIcon(iconRes);
                }
            }
        };
        animation.setDuration(DURATION);
        return animation;
    }
}
