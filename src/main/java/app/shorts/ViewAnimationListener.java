/*
 * Chains two animations: when the Animator it listens to ends, it starts the view animation held
 * in animations[0] on holder.dislikeAnimation. Start, cancel and repeat are only logged or
 * ignored.
 */
package app.shorts;

import android.animation.Animator;
import android.util.Log;
import android.view.animation.Animation;

import com.devlomi.fireapp.comments.PostViewHolder;

class ViewAnimationListener implements Animator.AnimatorListener {
    final ShortsAdapter adapter;
    final PostViewHolder holder;
    /**
     * Only index 0 is read, as the follow-up view animation.
     */
    final Animation[] animations;

    ViewAnimationListener(ShortsAdapter adapter, PostViewHolder holder, Animation[] animations) {
        this.adapter = adapter;
        this.holder = holder;
        this.animations = animations;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        Log.e(adapter.fragment.logTag, "Anim ended: is anim running: " + animation.isRunning());
        // The follow-up starts only when the animator reports it is no longer running.
        if (!animation.isRunning()) {
            holder.dislikeAnimation.startAnimation(animations[0]);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        Log.e(adapter.fragment.logTag, "anim repeat");
    }
}
