/*
 * Mirrors the like listener for dislikes. For a non-empty currentUserId the icon shows diked when
 * s.hasChild(currentUserId) is true and dislikeex otherwise, while the count label is always refreshed.
 */
package com.devlomi.fireapp.comments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.devlomi.fireapp.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class DislikeStateListener implements ValueEventListener {
    final CommentsAdapter adapter;
    final ImageView icon;
    final TextView countText;
    DislikeStateListener(CommentsAdapter a, ImageView i, TextView t) {
        adapter = a;
        icon = i;
        countText = t;
    }
    @Override
    public void onCancelled(DatabaseError e) { }
    @Override
    public void onDataChange(DataSnapshot s) {
        // An empty id leaves the icon unchanged, so a signed-out viewer keeps whatever image the
        // view held.
        if (!adapter.sheet.currentUserId.equals("")) {
            if (s.hasChild(adapter.sheet.currentUserId)) {
                icon.setImageResource(R.drawable.diked);
            } else {
                icon.setImageResource(R.drawable.dislikeex);
            }
        }
        // Casting keeps the low 32 bits of the long. Any positive result shows the label; zero or
        // below hides it but still sets its text.
        int count = (int)s.getChildrenCount();
        if (count > 0) {
            countText.setVisibility(View.VISIBLE);
        } else {
            countText.setVisibility(View.GONE);
        }
        countText.setText(adapter.sheet.formatCount(count));
    }
}
