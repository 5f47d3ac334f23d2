/*
 * Works like LikeCountListener for the dislike side. A child keyed by the current user's id
 * selects the filled thumbs-down, and the child count becomes the label text.
 */
package com.devlomi.fireapp.comments;

import android.view.View;

import com.devlomi.fireapp.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class DislikeCountListener implements ValueEventListener {

    private final CommentsAdapter adapter;
    private final CommentViewHolder viewHolder;

    DislikeCountListener(CommentsAdapter adapter, CommentViewHolder viewHolder) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        // Skipped when currentUserId is "", which is the signed-out state, so the icon keeps its
        // previous image.
        if (!adapter.sheet.currentUserId.equals("")) {
            if (snapshot.hasChild(adapter.sheet.currentUserId)) {
                viewHolder.dislikeIcon.setImageResource(R.drawable.ic_thumbs_down);
            } else {
                viewHolder.dislikeIcon.setImageResource(R.drawable.ic_thumbs_down_grey);
            }
        }

        // Zero hides dislikeCountLabel. Any other count goes through formatCount; for example,
        // 3400 becomes "3.4k".
        int dislikeCount = (int) snapshot.getChildrenCount();
        if (dislikeCount > 0) {
            viewHolder.dislikeCountLabel.setVisibility(View.VISIBLE);
        } else {
            viewHolder.dislikeCountLabel.setVisibility(View.GONE);
        }

        viewHolder.dislikeCountLabel.setText(adapter.sheet.formatCount(dislikeCount));
    }

    @Override
    public void onCancelled(DatabaseError error) {

    }
}
