/*
 * When run, makes the held view holder's dislikeLayout clickable again, so taps on it are handled
 * after setClickable(false).
 */
package app.shorts;

import com.devlomi.fireapp.comments.PostViewHolder;

class EnableClickRunnable implements Runnable {
    final PostViewHolder holder;
    final ShortsAdapter adapter;

    EnableClickRunnable(ShortsAdapter adapter, PostViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.dislikeLayout.setClickable(true);
    }
}
