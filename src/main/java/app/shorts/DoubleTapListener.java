/*
 * Handles taps on one video page. A double tap records a like for the signed-in user and replays
 * the heart; a single tap shows the play/pause overlay and calls into the fragment's player. Both
 * branches reach the video through adapter.fragment.videos at the fixed position. The double tap
 * also writes tapTime[0], so anything holding the same array can see when the heart was last
 * triggered. Signed-out users get a login prompt instead of a like.
 */
package app.shorts;

import android.animation.Animator;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.devlomi.fireapp.R;
import com.devlomi.fireapp.comments.PostViewHolder;
import com.devlomi.fireapp.comments.SingleOrDoubleClickListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Objects;

class DoubleTapListener extends SingleOrDoubleClickListener {
    final ShortsAdapter adapter;
    /**
     * Index into fragment.videos, fixed when the listener is built; it does not follow later
     * changes to the list.
     */
    final int position;
    final PostViewHolder holder;
    final Animator.AnimatorListener animationListener;
    /**
     * One-element array, so the written time is visible to any other holder of the same array.
     */
    final long[] tapTime;

    DoubleTapListener(ShortsAdapter adapter, int position, PostViewHolder holder, Animator.AnimatorListener animationListener, long[] tapTime) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
        this.animationListener = animationListener;
        this.tapTime = tapTime;
    }

    @Override
    public void onDoubleClick() {
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            ShortsFragment.showLoginPrompt(adapter.fragment.getContext());
            return;
        }
        // A description equal to PENDING or REJECTED makes the double tap do nothing: no like, no
        // counter change and no heart.
        if (adapter.fragment.videos.get(position).getDescription() != null && (adapter.fragment.videos.get(position).getDescription().equals("PENDING") || adapter.fragment.videos.get(position).getDescription().equals("REJECTED"))) {

        } else {
            // Only the first like writes to the database and bumps the counter. A repeat double
            // tap on an already selected video only replays the heart.
            if (!adapter.fragment.videos.get(position).isSelected()) {
                // Stored as likes/videos/<video path>/<uid> = true. requireNonNull would throw
                // without a uid, which the sign-in check above rules out.
                FirebaseDatabase.getInstance().getReference("likes").child("videos").child(adapter.fragment.videos.get(position).getPath()).child(Objects.requireNonNull(FirebaseAuth.getInstance().getUid())).setValue(true);
                holder.shareIcon.setImageResource(R.drawable.ic_like_filled);
                adapter.fragment.videos.get(position).setSelected(true);
                // The value from getPosition is used as the like count here: 41 becomes 42, is
                // shown in authorText and is written back, so a later tap starts from 42.
                int i = adapter.fragment.videos.get(position).getPosition() + 1;

                holder.authorText.setText("" + i);
                adapter.fragment.videos.get(position).setPosition(i);

            }
            holder.likeImage.setVisibility(View.VISIBLE);
            holder.likeAnimation.setSelected(true);
            holder.likeAnimation.likeAnimation(animationListener);
            tapTime[0] = System.currentTimeMillis();
        }
    }

    @Override
    public void onSingleClick() {
        // Looked up on every tap from the recycled item view, so it always matches the item
        // currently bound.
        FrameLayout layout = holder.itemView.findViewById(R.id.pause_play_frame_layout);
        // Clearing and cancelling any earlier animation lets rapid taps restart the pulse instead
        // of stacking on a pending fade.
        layout.clearAnimation();
        if (layout.getAnimation() != null)
            layout.getAnimation().cancel();
        layout.startAnimation(AnimationUtils.loadAnimation(adapter.fragment.getContext(), R.anim.pulse_in_place));
        layout.setVisibility(View.VISIBLE);
        adapter.fragment.player.getPlaybackState();
        // Toggle between playing and paused
        adapter.fragment.player.setPlayWhenReady(!adapter.fragment.player.getPlayWhenReady());
        // set icon according to state
        ImageView iconView = holder.itemView.findViewById(R.id.playPause);
        // The icon follows getPlayWhenReady() after the toggle above.
        if (adapter.fragment.player.getPlayWhenReady()) {
            iconView.setImageResource(R.drawable.ic_play_arrow_24dp);
        } else {
            iconView.setImageResource(R.drawable.ic_pause_24dp);
        }
        // hide after one sec
        new Handler().postDelayed(new HeartHideRunnable(this, layout), 1000);
    }
}
