/*
 * Renders FollowListFragment.users as follow rows and keeps per-row state cached on each
 * PlaylistItem. bindItem fills a row from cached fields and fetches the profile through
 * UserInfoListener when the name is missing. It then settles the follow button in one of three
 * ways: from the own-followings shortcut, from the cached index, or through a followings lookup
 * handled by FollowStatusListener, which stores the answer back on the list entry.
 */
package app.shorts;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.devlomi.fireapp.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import app.video2.PlaylistItem;
import app.video2.ProfileUpdateConstants;

class FollowAdapter extends RecyclerView.Adapter {

    final FollowListFragment fragment;


    FollowAdapter(FollowListFragment fragment){
        this.fragment=fragment;
    }

    @Override
    public int getItemCount() {
        if(fragment.users!=null) {
            return fragment.users.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates FollowViewHolder.
        bindItem((FollowListFragment.FollowViewHolder) holder,position);
    }

    public void bindItem(final FollowListFragment.FollowViewHolder holder, final int position){
        // A detached fragment has no context for Glide or the click handlers, so binding is
        // skipped.
        if(fragment.getContext()==null) return;
        final PlaylistItem item=fragment.users.get(position);
        Log.e("followers","name is: "+item.getName());
        if(item.getName()!=null){
            holder.binding.nameText.setText(item.getName());
        }
        if(item.getThumbnailUrl()!=null){
            // getThumbnailUrl carries the handle that UserInfoListener stores through
            // setThumbnailUrl and is shown with an @ prefix; getDescription carries the image
            // source handed to Glide.
            holder.binding.userNameText.setText("@"+item.getThumbnailUrl());
        }
        if(item.getDescription()!=null){
            Glide.with(fragment.getContext())
                    .load(item.getDescription())
                    .into(holder.binding.profileImage);
        }
        if(item.isWatched()){
            holder.binding.vipIcon.setVisibility(View.VISIBLE);
        }else{
            holder.binding.vipIcon.setVisibility(View.GONE);
        }
        // Click listeners are re-created on every bind so that a recycled row acts on its current
        // item and holder.
        holder.binding.followButton.setOnClickListener(new FollowToggleListener(this,item,holder));

        if(item.getName()==null) {
            fragment.userProfileRef.child(item.getId()).addListenerForSingleValueEvent(new UserInfoListener(this,holder,item,position));
        }
        holder.itemView.setOnClickListener(new ProfileClickListener(this,item));
        // Without an h() id no follow state is looked up; a tap then goes to the login dialog
        // through FollowToggleListener.
        if(FirebaseAuth.getInstance().getUid()==null){
            return;
        }
        // own followings list: every entry is already followed
        if(fragment.userId.equals(FirebaseAuth.getInstance().getUid())&&
                fragment.listType==2){
            holder.binding.followButton.setText("UnFollow");
            holder.binding.followButton.setBackgroundResource(R.drawable.outline_red);
            return;
        }
        // TYPE_PRIMARY and TYPE_SECONDARY are results cached by FollowStatusListener, so only an
        // uncached item costs a followings lookup. Example: an item found to be followed on its
        // first bind shows UnFollow on later binds without a query.
        if(item.getIndex()== ProfileUpdateConstants.TYPE_PRIMARY){
            holder.binding.followButton.setText("UnFollow");
            holder.binding.followButton.setBackgroundResource(R.drawable.outline_red);
        }else if(item.getIndex()== ProfileUpdateConstants.TYPE_SECONDARY){
            holder.binding.followButton.setText("Follow");
            holder.binding.followButton.setBackgroundResource(R.drawable.blue_round_corner_btn);
        }else {
            FirebaseDatabase.getInstance().getReference().child("followings")
                    .child(FirebaseAuth.getInstance().getUid())
                    .child(item.getId())
                    .addListenerForSingleValueEvent(new FollowStatusListener(this,holder,position));
        }
    }

    @NonNull
    @Override
    public FollowListFragment.FollowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FollowListFragment.FollowViewHolder(LayoutInflater.from(fragment.getContext()).inflate(R.layout.follow_item,parent,false));
    }

}
