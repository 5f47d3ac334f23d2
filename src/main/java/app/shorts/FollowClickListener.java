/*
 * Handles a tap on the follow button for the author of the bound video. When FirebaseAuth's d() is
 * non-null, it first swaps the icon and then passes a millisecond timestamp to the followings
 * entry for the current and target users. It then chains a FollowCompleteListener that carries the
 * same ids and timestamp.
 */
package app.shorts;

import android.util.Log;
import android.view.View;

import com.devlomi.fireapp.R;
import com.devlomi.fireapp.comments.PostViewHolder;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

class FollowClickListener implements View.OnClickListener {
    final ShortsAdapter adapter;
    final PostViewHolder holder;
    final int position;

    FollowClickListener(ShortsAdapter adapter, PostViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        Log.e("btn", "clicked follow btn");
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            // The icon changes at tap time, before the database task completes.
            holder.moreIcon.setImageResource(R.drawable.ic_add_circle);
            String currentUserId = FirebaseAuth.getInstance().getUid();
            String targetUserId = adapter.fragment.videos.get(position).getName();
            // The current time in milliseconds is turned into a decimal string, and this same
            // value is later reused on the followers side.
            String timestamp = System.currentTimeMillis() + "";
            FirebaseDatabase.getInstance().getReference().child("followings").child(currentUserId).child(targetUserId).setValue(timestamp).addOnCompleteListener(new FollowCompleteListener(this, targetUserId, currentUserId, timestamp));
        }
    }
}
