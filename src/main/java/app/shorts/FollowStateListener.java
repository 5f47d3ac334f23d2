/*
 * Decides the toggle direction from the followings lookup. When snapshot.c() is true the fragment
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
    public void n(DataSnapshot snapshot) {
        if (snapshot.c()) {
            toggleListener.adapter.fragment.unfollow(toggleListener.item.getId(), toggleListener.holder.binding.followButton);
        } else {
            toggleListener.adapter.fragment.follow(toggleListener.item.getId(), toggleListener.holder.binding.followButton);
        }
    }

    @Override
    public void a(DatabaseError error){}
}
