/*
 * Fills a comment row with its author's profile. When snapshot.exists() is true, it puts uname into
 * replyTargetLabel and loads uimage into profileImage with Glide, using the image view's own
 * context. ownerIcon is shown when the vip child holds the string "true".
 */
package com.devlomi.fireapp.comments;

import android.view.View;

import com.bumptech.glide.Glide;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class AuthorInfoListener implements ValueEventListener {

    private final CommentsAdapter adapter;
    private final CommentViewHolder viewHolder;

    AuthorInfoListener(CommentsAdapter adapter, CommentViewHolder viewHolder) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        if (snapshot.exists()) {
            Object unameValue = snapshot.child("uname").getValue();
            Object uimageValue = snapshot.child("uimage").getValue();
            String uname = unameValue != null ? unameValue.toString() : null;
            String uimage = uimageValue != null ? uimageValue.toString() : null;

            viewHolder.replyTargetLabel.setText(uname);

            Glide.with(viewHolder.profileImage.getContext()).load(uimage).into(viewHolder.profileImage);

            if (snapshot.child("vip").exists() && snapshot.child("vip").getValue().toString().equals("true")) {
                viewHolder.ownerIcon.setVisibility(View.VISIBLE);

            }

        }
    }

    @Override
    public void onCancelled(DatabaseError error) {

    }
}
