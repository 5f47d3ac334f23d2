/*
 * Reveals a comment's reply box and labels it with the formatted count. For example, a count of 3
 * yields formatCount(3) followed by " REPLIES".
 */
package com.devlomi.fireapp.comments;

import android.view.View;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class ReplyCountListener implements ValueEventListener {
    final CommentsAdapter adapter;
    final CommentViewHolder holder;
    ReplyCountListener(CommentsAdapter a, CommentViewHolder h) {
        adapter = a;
        holder = h;
    }
    @Override
    public void onCancelled(DatabaseError e) {}
    @Override
    public void onDataChange(DataSnapshot s) {
        // There is no else branch, so a box shown earlier stays visible with its old text if the
        // count later drops to zero.
        if (s.exists() && s.getChildrenCount() > 0) {
            holder.replyBox.setVisibility(View.VISIBLE);
            holder.statusText.setText(adapter.sheet.formatCount(s.getChildrenCount()) + " REPLIES");
        }
    }
}
