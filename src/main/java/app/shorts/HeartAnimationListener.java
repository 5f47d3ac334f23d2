/*
 * Listens to the heart view animation. It logs start, end and repeat. At the end it hides
 * likeImage, unless a tap came within the last 300 ms. On repeat it stops the animation.
 */
package app.shorts;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;

import com.devlomi.fireapp.comments.PostViewHolder;

class HeartAnimationListener implements Animation.AnimationListener {
    final ShortsAdapter adapter;
    final long[] tapTime;
    final PostViewHolder holder;

    HeartAnimationListener(ShortsAdapter adapter, long[] tapTime, PostViewHolder holder) {
        this.adapter = adapter;
        this.tapTime = tapTime;
        this.holder = holder;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        Log.e(adapter.fragment.logTag, "Anim2 started: is anim running: " + animation.getDuration());
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        Log.e(adapter.fragment.logTag, "Anim2 ended2: is anim running: " + animation.getRepeatMode());
        // tapTime[0] holds the last double-tap time. An end 120 ms after a tap leaves the heart
        // visible; an end 500 ms after hides it.
        if (System.currentTimeMillis() - tapTime[0] > 300) {
            holder.likeImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        Log.e(adapter.fragment.logTag, "Anim2 repeated: is anim running: " + animation.getRepeatCount());

        // Cancelling on the first repeat limits the animation to one pass, and clearing it
        // detaches it from likeImage.
        animation.cancel();
        holder.likeImage.clearAnimation();
    }

}
