/*
 * Shows or hides one layout from a snapshot count; hidden is View.GONE, so the layout takes no
 * space when the count is zero or below.
 */
package com.devlomi.fireapp.comments;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class LayoutVisibilityListener implements ValueEventListener {
    final CommentsAdapter adapter;
    final ConstraintLayout layout;
    LayoutVisibilityListener(CommentsAdapter a, ConstraintLayout c) {
        adapter = a;
        layout = c;
    }
    @Override
    public void onCancelled(DatabaseError e) {}
    @Override
    public void onDataChange(DataSnapshot snapshot) {
        // Both branches set visibility, so a later count of 0 undoes an earlier show.
        if (snapshot.getChildrenCount() > 0) {
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }
    }
}
