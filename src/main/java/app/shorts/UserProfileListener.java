/*
 * Fills a video item's author area from a user profile snapshot. The display name goes to
 * dateText, the avatar is loaded into playIcon with Glide, and commentIcon is shown when a vip
 * flag is set. Nothing changes when the snapshot does not exist or the read is cancelled.
 */
package app.shorts;

import android.net.Uri;
import android.view.View;

import com.bumptech.glide.Glide;
import com.devlomi.fireapp.comments.PostViewHolder;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class UserProfileListener implements ValueEventListener {
    final ShortsAdapter adapter;
    final PostViewHolder holder;

    UserProfileListener(ShortsAdapter adapter, PostViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        if (snapshot.exists()) {
            String username = snapshot.child("uname").getValue(String.class);
            String userimage = snapshot.child("uimage").getValue(String.class);
            // vip is compared as text, so a boolean true and the string true both match. Any other
            // value leaves commentIcon as it was.
            if (snapshot.child("vip").exists()) {
                if (snapshot.child("vip").getValue().toString().equals("true")) {
                    holder.commentIcon.setVisibility(View.VISIBLE);
                }
            }
            // A non-empty userName is shown as a handle, so abc becomes @abc. Otherwise the plain
            // uname is shown, which may be null.
            if (snapshot.child("userName").exists() && snapshot.child("userName").getValue() != null && !snapshot.child("userName").getValue().toString().isEmpty()) {

                holder.dateText.setText("@" + snapshot.child("userName").getValue());
            } else {
                holder.dateText.setText(username);
            }


            // The avatar is loaded only when uimage has a value, so Uri.parse never gets a null.
            if (snapshot.child("uimage").getValue() != null) {
                Glide.with(adapter.fragment.getContext()).load(Uri.parse(userimage)).into(holder.playIcon);
            }
        }
    }

    @Override
    public void onCancelled(DatabaseError error) {

    }
}
