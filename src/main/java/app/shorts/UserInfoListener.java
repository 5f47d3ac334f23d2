/*
 * Completes a row whose item had no name, using the userprofile snapshot that FollowAdapter
 * requested. Views are set and the values are stored on the item so later binds reuse them without
 * another lookup.
 */
package app.shorts;

import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import app.video2.PlaylistItem;

class UserInfoListener implements ValueEventListener {

    final FollowAdapter adapter;
    final FollowListFragment.FollowViewHolder holder;
    final PlaylistItem item;
    final int position;

    UserInfoListener(FollowAdapter adapter, FollowListFragment.FollowViewHolder holder, PlaylistItem item, int position){
        this.adapter=adapter;
        this.holder=holder;
        this.item=item;
        this.position=position;
    }

    @Override
    public void onDataChange(@NonNull DataSnapshot snapshot) {
        // Nothing changes when snapshot.exists() is false, so the row stays as bindItem left it.
        if(snapshot.exists()){
            // uname is read without a c() check, so its h() value goes through string
            // concatenation whatever it is.
            holder.binding.nameText.setText(snapshot.child("uname").getValue()+"");
            item.setName(snapshot.child("uname").getValue()+"");
            if(snapshot.child("uimage").exists()) {
                Glide.with(adapter.fragment.getContext())
                        .load(snapshot.child("uimage").getValue() + "")
                        .into(holder.binding.profileImage);
                item.setDescription(snapshot.child("uimage").getValue() + "");
            }
            if(snapshot.child("userName").exists()){
                holder.binding.userNameText.setText("@"+snapshot.child("userName").getValue());
                item.setThumbnailUrl(snapshot.child("userName").getValue()+"");
            }
            // The vip icon is only ever turned on here; a non-vip profile leaves the visibility
            // that bindItem set from isWatched.
            if(snapshot.child("vip").exists()
                    &&snapshot.child("vip").getValue().toString().equals("true")){
                holder.binding.vipIcon.setVisibility(View.VISIBLE);
                item.setWatched(true);
            }
            Log.e("followers","name is: "+item.getName());
            // position is the adapter position captured at bind time, and bindItem passed
            // users.get(position) as item, so these calls write to that same list slot.
            adapter.fragment.users.get(position).setName(item.getName());
            adapter.fragment.users.get(position).setThumbnailUrl(item.getThumbnailUrl());
            adapter.fragment.users.get(position).setDescription(item.getDescription());
            adapter.fragment.users.get(position).setWatched(item.isWatched());
        }
    }

    @Override
    public void onCancelled(@NonNull DatabaseError error) {

    }
}
