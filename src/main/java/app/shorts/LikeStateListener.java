/*
 * Keeps the like icon and the video's selected flag in line with whether the snapshot's node
 * exists. DoubleTapListener reads that flag to decide whether a double tap writes a new like and
 * bumps the count.
 */
package app.shorts;

import com.devlomi.fireapp.R;
import com.devlomi.fireapp.comments.PostViewHolder;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class LikeStateListener implements ValueEventListener {
    final ShortsAdapter adapter;
    final PostViewHolder holder;
    final int position;

    LikeStateListener(ShortsAdapter adapter, PostViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onCancelled(DatabaseError error) {

    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        if (snapshot.exists()) {
            // The flag is stored on the video model as well as shown in the icon, so it is kept
            // when the holder is rebound.
            holder.shareIcon.setImageResource(R.drawable.ic_like_filled);
            adapter.fragment.videos.get(position).setSelected(true);

        } else {
            holder.shareIcon.setImageResource(R.drawable.ic_like);
            adapter.fragment.videos.get(position).setSelected(false);
        }
    }
}
