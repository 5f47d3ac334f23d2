/*
 * Handles a tap on a row's follow button. Without a FirebaseAuth h() id it opens the login dialog.
 * Otherwise it registers FollowStateListener on the followings entry for that id and the row's
 * item, so the direction comes from stored data rather than the button text.
 */
package app.shorts;

import android.view.View;

import com.devlomi.fireapp.comments.MainActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import app.video2.PlaylistItem;

class FollowToggleListener implements View.OnClickListener{

    final FollowAdapter adapter;
    final PlaylistItem item;
    final FollowListFragment.FollowViewHolder holder;

    FollowToggleListener(FollowAdapter adapter,PlaylistItem item,FollowListFragment.FollowViewHolder holder){
        this.adapter=adapter;
        this.item=item;
        this.holder=holder;
    }

    @Override
    public void onClick(View view){
        if(FirebaseAuth.getInstance().getUid()==null){
            MainActivity.showLoginDialog(adapter.fragment.getContext());
            return;
        }
        FirebaseDatabase.getInstance().getReference().child("followings")
                .child(FirebaseAuth.getInstance().getUid())
                .child(item.getId())
                .addListenerForSingleValueEvent(new FollowStateListener(this));
    }
}
