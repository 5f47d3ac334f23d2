/*
 * Keeps a comment's like icon and count in step with a snapshot. The icon is chosen only for a
 * non-empty currentUserId: lked when s.hasChild(currentUserId) holds, likeex otherwise. The count is
 * updated even when that id is empty.
 */
package com.devlomi.fireapp.comments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.devlomi.fireapp.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class LikeStateListener implements ValueEventListener{
    final CommentsAdapter adapter;
    final ImageView icon;
    final TextView countText;
    LikeStateListener(CommentsAdapter a, ImageView i, TextView t) {
        adapter = a;
        icon = i;
        countText = t;
    }
    @Override
    public void onCancelled(DatabaseError e) { }

    @Override
    public void onDataChange(DataSnapshot s) {
        // currentUserId must be non-null here, or equals throws.
        if (!adapter.sheet.currentUserId.equals("")) {
            if (s.hasChild(adapter.sheet.currentUserId)) {
                icon.setImageResource(R.drawable.lked);
            } else {
                icon.setImageResource(R.drawable.likeex);
            }
        }
        // The cast keeps only the low 32 bits of the long count.
        int count = (int)s.getChildrenCount();
        if (count > 0) {
            countText.setVisibility(View.VISIBLE);
        } else {
            countText.setVisibility(View.GONE);
        }
        // The text is set even while hidden, so a count of 0 still becomes formatCount(0).
        countText.setText(adapter.sheet.formatCount(count));
    }
}
