/*
 * Handles the confirm side of the delete dialog. It closes commentsDialog and calls removeValue on the child
 * of commentsRef keyed by the selected item's getKey(). In reply mode with exactly one item left, it
 * builds a query on comments/pendingVideoType/pendingVideoId from ShortsFragment, shaped by r()
 * and j(placeholderNames[0]). It swaps that query into commentAdapter and gives the send button a
 * DeleteRefreshClickListener.
 */
package com.devlomi.fireapp.comments;

import android.content.DialogInterface;

import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

import app.shorts.ShortsFragment;

class DeleteYesListener implements DialogInterface.OnClickListener {
    final DeleteClickListener deleteClick;

    DeleteYesListener(DeleteClickListener deleteClick) {
        this.deleteClick = deleteClick;
    }

    public void onClick(DialogInterface dialog, int which) {
        deleteClick.menu.adapter.sheet.commentsDialog.dismiss();
        deleteClick.menu.adapter.sheet.commentsRef.child(deleteClick.menu.adapter.getRef(deleteClick.menu.position).getKey())
                .removeValue();
        // Last reply removed: fall back to the query for the parent comment
        if (deleteClick.menu.adapter.sheet.isReplying && deleteClick.menu.adapter.sheet.commentAdapter
                .getItemCount() == 1) {
            Query query = FirebaseDatabase.getInstance().getReference()
                    .child("comments")
                    .child(ShortsFragment.pendingVideoType)
                    .child(ShortsFragment.pendingVideoId)
                    .orderByKey()
                    .equalTo(deleteClick.menu.adapter.sheet.placeholderNames[0]);
            deleteClick.menu.adapter.sheet.commentOptions = new FirebaseRecyclerOptions.Builder<commentmodel>().setQuery(query, commentmodel.class).build();
            CommentSheet sheet = deleteClick.menu.adapter.sheet;
            sheet.commentAdapter.updateOptions(sheet.commentOptions);
            deleteClick.menu.adapter.notifyDataSetChanged();
            // From here on, sends go through DeleteRefreshClickListener until something else
            // replaces the send button's listener.
            deleteClick.menu.adapter.sheet.sendButton.setOnClickListener(new DeleteRefreshClickListener(this));
        }
    }
}
