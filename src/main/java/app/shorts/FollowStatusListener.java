/*
 * Applies the result of the followings lookup that bindItem makes for an uncached item. When c()
 * is true the button shows UnFollow, otherwise Follow, and the outcome is cached on the list entry
 * at position as TYPE_PRIMARY or TYPE_SECONDARY.
 */
package app.shorts;

import androidx.annotation.NonNull;

import com.devlomi.fireapp.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import app.video2.ProfileUpdateConstants;

class FollowStatusListener implements ValueEventListener {

    final FollowAdapter adapter;
    final FollowListFragment.FollowViewHolder holder;
    final int position;

    FollowStatusListener(FollowAdapter adapter, FollowListFragment.FollowViewHolder holder,
                         int position){
        this.adapter=adapter;
        this.holder=holder;
        this.position=position;
    }

    @Override
    public void onDataChange(@NonNull DataSnapshot snapshot) {
        if (snapshot.exists()) {
            holder.binding.followButton.setText("UnFollow");
            holder.binding.followButton.setBackgroundResource(R.drawable.outline_red);
            // The result is cached on users rather than the holder because holders are recycled;
            // bindItem reads this index on the next bind and skips the query.
            adapter.fragment.users.get(position).setIndex(ProfileUpdateConstants.TYPE_PRIMARY);
        } else {
            holder.binding.followButton.setText("Follow");
            holder.binding.followButton.setBackgroundResource(R.drawable.blue_round_corner_btn);
            adapter.fragment.users.get(position).setIndex(ProfileUpdateConstants.TYPE_SECONDARY);

        }

    }

    @Override
    public void onCancelled(@NonNull DatabaseError error) {

    }
}
