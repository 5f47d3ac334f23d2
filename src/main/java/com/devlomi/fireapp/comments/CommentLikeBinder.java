/*
 * Wires one list item's like and dislike icons to entries under the child of sheet.commentsRef
 * keyed by the delivered snapshot's key. Registered as a ValueEventListener, it replaces both click
 * listeners on every onDataChange, so a click reads the latest delivered snapshot. Writes go to the
 * comment the snapshot belongs to. Unlike CommentVoteBinder, it does not
 * check currentUserId for an empty value before writing.
 */
package com.devlomi.fireapp.comments;

import android.view.View;
import android.widget.ImageView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class CommentLikeBinder implements ValueEventListener {
    final CommentsAdapter adapter;
    final ImageView dislikeIcon;
    final int position;
    final ImageView likeIcon;

    CommentLikeBinder(CommentsAdapter adapter, ImageView dislikeIcon, int position, ImageView likeIcon) {
        this.adapter = adapter;
        this.dislikeIcon = dislikeIcon;
        this.position = position;
        this.likeIcon = likeIcon;
    }

    @Override
    public void onCancelled(DatabaseError error) {
    }

    @Override
    public void onDataChange(DataSnapshot data) {
        // No listener is set before the first snapshot, and onCancelled does nothing, so earlier
        // listeners stay after a cancel.
        dislikeIcon.setOnClickListener(view -> this.onDislikeClicked(data, position, view));
        likeIcon.setOnClickListener(view -> this.onLikeClicked(data, position, view));
    }

    private void onDislikeClicked(DataSnapshot data, int position, View view) {
        // A null result from FirebaseAuth.getInstance().getCurrentUser() only opens the login dialog.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            MainActivity.showLoginDialog(adapter.sheet.getContext());
        } else {
            // When hasChild on the snapshot's "dislikes" child passes for currentUserId, removeValue is called on
            // that entry. Otherwise setValue(Boolean.TRUE) is written, and only then is M called on the
            // "likes" entry, if hasChild passes there.
            if (data.child("dislikes").hasChild(adapter.sheet.currentUserId)) {
                adapter.sheet.commentsRef.child(data.getKey())
                        .child("dislikes")
                        .child(adapter.sheet.currentUserId)
                        .removeValue();
            } else {
                adapter.sheet.commentsRef.child(data.getKey())
                        .child("dislikes")
                        .child(adapter.sheet.currentUserId)
                        .setValue(Boolean.TRUE);
                // The item key is taken from the snapshot for each write, so all
                // writes in one click use the comment the snapshot belongs to.
                if (data.child("likes").hasChild(adapter.sheet.currentUserId)) {
                    adapter.sheet.commentsRef.child(data.getKey())
                            .child("likes")
                            .child(adapter.sheet.currentUserId)
                            .removeValue();
                }
            }
        }
    }

    private void onLikeClicked(DataSnapshot data, int position, View view) {
        // Same login gate as the dislike handler.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            MainActivity.showLoginDialog(adapter.sheet.getContext());
        } else {
            // Same decision as onDislikeClicked with "likes" and "dislikes" swapped: removeValue on a
            // present like, otherwise setValue(Boolean.TRUE) and then removeValue on a present dislike.
            if (data.child("likes").hasChild(adapter.sheet.currentUserId)) {
                adapter.sheet.commentsRef.child(data.getKey())
                        .child("likes")
                        .child(adapter.sheet.currentUserId)
                        .removeValue();
            } else {
                adapter.sheet.commentsRef.child(data.getKey())
                        .child("likes")
                        .child(adapter.sheet.currentUserId)
                        .setValue(Boolean.TRUE);
                if (data.child("dislikes").hasChild(adapter.sheet.currentUserId)) {
                    adapter.sheet.commentsRef.child(data.getKey())
                            .child("dislikes")
                            .child(adapter.sheet.currentUserId)
                            .removeValue();
                }
            }
        }
    }
}
