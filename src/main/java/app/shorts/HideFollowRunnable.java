/*
 * When run, hides the follow button of the holder reached through the completion listener's outer
 * FollowCompleteListener and its followClick.
 */
package app.shorts;

import android.view.View;

class HideFollowRunnable implements Runnable {
    final FollowerSavedListener completeListener;

    HideFollowRunnable(FollowerSavedListener completeListener) {
        this.completeListener = completeListener;
    }

    @Override
    public void run() {
        completeListener.outer.followClick.holder.moreIcon.setVisibility(View.GONE);
    }
}
