/*
 * Shows or hides the follow button, moreIcon, from a snapshot. An existing node hides the button;
 * a missing node shows it with the add-person icon. A cancelled read changes nothing.
 */
package app.shorts;

import android.view.View;

import com.devlomi.fireapp.R;
import com.devlomi.fireapp.comments.PostViewHolder;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class ShortsFollowStatusListener implements ValueEventListener {
    final ShortsAdapter adapter;
    final PostViewHolder holder;

    ShortsFollowStatusListener(ShortsAdapter adapter, PostViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onCancelled(DatabaseError error) {

    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        if (snapshot.exists()) {
            holder.moreIcon.setVisibility(View.GONE);
        } else {
            holder.moreIcon.setVisibility(View.VISIBLE);
            // The icon is set each time, so a holder that is reused gets the right image.
            holder.moreIcon.setImageResource(R.drawable.ic_add_person);
        }
    }
}
