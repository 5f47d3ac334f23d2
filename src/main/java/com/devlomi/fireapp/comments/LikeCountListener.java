/*
 * Reads the sheet's currentUserId through the adapter and treats the snapshot's children as user
 * ids. A child matching the current user sets the filled thumbs-up icon; otherwise the grey one is
 * used. The count is the number of children.
 */
package com.devlomi.fireapp.comments;

import android.view.View;

import com.devlomi.fireapp.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/**
 * Listener for checking number of likes and if user liked comment to set correspondent UI state
 */

class LikeCountListener implements ValueEventListener {

    private final CommentsAdapter adapter;
    private final CommentViewHolder viewHolder;

    LikeCountListener(CommentsAdapter adapter, CommentViewHolder viewHolder) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        // When signed out, currentUserId is "", so the icon is left as it was.
        if (!adapter.sheet.currentUserId.equals("")) {
            if (snapshot.hasChild(adapter.sheet.currentUserId)) {
                viewHolder.likeIcon.setImageResource(R.drawable.ic_thumbs_up);
            } else {
                viewHolder.likeIcon.setImageResource(R.drawable.ic_thumbs_up_grey);
            }
        }

        // The count appears in userNameLabel, which is hidden at zero and otherwise shows
        // formatCount output; for example, 1200 becomes "1.2k".
        int likeCount = (int) snapshot.getChildrenCount();
        if (likeCount > 0) {
            viewHolder.userNameLabel.setVisibility(View.VISIBLE);
        } else {
            viewHolder.userNameLabel.setVisibility(View.GONE);
        }

        viewHolder.userNameLabel.setText(adapter.sheet.formatCount(likeCount));
    }

    @Override
    public void onCancelled(DatabaseError error) {

    }
}
