/*
 * Decides the toggle direction from the followings lookup. When snapshot.exists() is true the fragment
 * unfollows the item's user, otherwise it follows, and either call updates the same button the tap
 * came from.
 */
package app.shorts;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class FollowStateListener implements ValueEventListener {
    final FollowToggleListener toggleListener;
    FollowStateListener(FollowToggleListener toggleListener){this.toggleListener=toggleListener;
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        if (snapshot.exists()) {
            toggleListener.adapter.fragment.unfollow(toggleListener.item.getId(), toggleListener.holder.binding.followButton);
        } else {
            toggleListener.adapter.fragment.follow(toggleListener.item.getId(), toggleListener.holder.binding.followButton);
        }
    }

    @Override
    public void onCancelled(DatabaseError error){}
}
