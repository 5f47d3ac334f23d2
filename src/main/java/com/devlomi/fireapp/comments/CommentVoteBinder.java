/*
 * Wires the like and dislike icons of a CommentViewHolder to entries under
 * adapter.sheet.topCommentsRef at the child named by placeholderNames[0]. Registered as a
 * ValueEventListener, it replaces both icon click listeners on every onDataChange, so a click
 * always decides from the most recently delivered snapshot. Each click first checks
 * FirebaseAuth.getInstance().getCurrentUser() and sheet.currentUserId, then writes under the "likes" or
 * "dislikes" child keyed by that id. The two handlers mirror each other with the keys swapped.
 */
package com.devlomi.fireapp.comments;

import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class CommentVoteBinder implements ValueEventListener {
    final CommentsAdapter adapter;
    final CommentViewHolder holder;

    CommentVoteBinder(CommentsAdapter adapter, CommentViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onCancelled(DatabaseError error) {
    }

    @Override
    public void onDataChange(DataSnapshot data) {
        // No listener is set before the first snapshot arrives, and onCancelled does nothing, so
        // any earlier listeners stay in place after a cancel.
        holder.dislikeIcon.setOnClickListener(view -> onDislikeClicked(data, view));
        holder.likeIcon.setOnClickListener(view -> onLikeClicked(data, view));
    }

    // Toggles the current user's dislike on the parent comment and clears a like
    private void onDislikeClicked(DataSnapshot data, View view) {
        // A null result from getCurrentUser() only opens the login dialog and writes nothing.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            MainActivity.showLoginDialog(adapter.sheet.getContext());
        } else if (!adapter.sheet.currentUserId.equals("")) {
            // When hasChild on the snapshot's "dislikes" child passes for the user id, removeValue is called on
            // that user's entry; otherwise setValue(Boolean.TRUE) is written there.
            if (data.child("dislikes").hasChild(adapter.sheet.currentUserId)) {
                adapter.sheet.topCommentsRef.child(adapter.sheet.placeholderNames[0])
                        .child("dislikes")
                        .child(adapter.sheet.currentUserId)
                        .removeValue();
            } else {
                adapter.sheet.topCommentsRef.child(adapter.sheet.placeholderNames[0])
                        .child("dislikes")
                        .child(adapter.sheet.currentUserId)
                        .setValue(Boolean.TRUE);
                // Only on the setValue branch is the opposite "likes" entry tested with hasChild, and M is
                // called on it only when that test passes.
                if (data.child("likes").hasChild(adapter.sheet.currentUserId)) {
                    adapter.sheet.topCommentsRef.child(adapter.sheet.placeholderNames[0])
                            .child("likes")
                            .child(adapter.sheet.currentUserId)
                            .removeValue();
                }
            }
        }
    }

    // Toggles the current user's like on the parent comment and clears a dislike
    private void onLikeClicked(DataSnapshot data, View view) {
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            MainActivity.showLoginDialog(adapter.sheet.getContext());
        } else if (!adapter.sheet.currentUserId.equals("")) {
            // Same decision as onDislikeClicked with "likes" and "dislikes" swapped, behind the
            // same login and empty-id checks.
            if (data.child("likes").hasChild(adapter.sheet.currentUserId)) {
                adapter.sheet.topCommentsRef.child(adapter.sheet.placeholderNames[0])
                        .child("likes")
                        .child(adapter.sheet.currentUserId)
                        .removeValue();
            } else {
                adapter.sheet.topCommentsRef.child(adapter.sheet.placeholderNames[0])
                        .child("likes")
                        .child(adapter.sheet.currentUserId)
                        .setValue(Boolean.TRUE);
                if (data.child("dislikes").hasChild(adapter.sheet.currentUserId)) {
                    adapter.sheet.topCommentsRef.child(adapter.sheet.placeholderNames[0])
                            .child("dislikes")
                            .child(adapter.sheet.currentUserId)
                            .removeValue();
                }
            }
        }
    }
}
