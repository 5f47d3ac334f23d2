/*
 * When run, hides the follow button of the holder reached through the completion listener's outer
 * FollowActionListener and its followClick.
 */
package app.shorts;

import android.view.View;

class HideFollowRunnable implements Runnable {
    final FollowCompleteListener completeListener;

    HideFollowRunnable(FollowCompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    @Override
    public void run() {
        completeListener.outer.followClick.holder.moreIcon.setVisibility(View.GONE);
    }
}
