/*
 * Stand-in for SmallBang (xyz.hanks:smallbang): SmallBangView, a frame whose child pops (shrinks
 * and springs back) when likeAnimation plays.
 */
package xyz.hanks.library.bang;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

/**
 * The library bursts a ring and dots around its child; this stub only scales the whole frame from
 * 0.2 to full size, overshooting.
 */
public class SmallBangView extends FrameLayout {
    public SmallBangView(Context context) {
        super(context);
    }

    public SmallBangView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmallBangView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void likeAnimation(Animator.AnimatorListener listener) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(this, SCALE_X, 0.2f, 1f),
                ObjectAnimator.ofFloat(this, SCALE_Y, 0.2f, 1f));
        set.setDuration(350);
        set.setInterpolator(new OvershootInterpolator(4f));
        if (listener != null) {
            set.addListener(listener);
        }
        set.start();
    }
}
