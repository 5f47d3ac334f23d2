/*
 * Moves the sheet's shared commentAdapter into replyList and shows it there. It sets
 * sheet.isReplying to true, which the menu, report and delete listeners read to pick their reply
 * behaviour. The adapter is stopped before E swaps in sheet.commentOptions, and it is started
 * again only after it is attached to replyList.
 */
package com.devlomi.fireapp.comments;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

// Switches the sheet over to the reply list
class CommentsListRevealer implements Runnable {
    final CommentsAdapter adapter;
    final CommentViewHolder holder;


    CommentsListRevealer(CommentsAdapter adapter, CommentViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    public void run() {
        // loadingContainer is raised first and rootContainer second, so rootContainer ends up on
        // top of it.
        adapter.sheet.loadingContainer.bringToFront();
        adapter.sheet.rootContainer.bringToFront();
        adapter.sheet.loadingContainer.setVisibility(View.VISIBLE);
        adapter.sheet.isReplying = true;
        adapter.sheet.commentAdapter.stopListening();
        holder.replyPanel.setVisibility(View.GONE);
        adapter.sheet.commentAdapter.updateOptions(adapter.sheet.commentOptions);
        LinearLayoutManager manager = new LinearLayoutManager(adapter.sheet.getContext());
        // The old comments container is hidden before replyList receives the adapter.
        manager.setOrientation(1);
        adapter.sheet.replyList.setLayoutManager(manager);
        adapter.sheet.commentsContainer.setVisibility(View.GONE);
        adapter.sheet.replyList.setAdapter(adapter.sheet.commentAdapter);
        RecyclerView.ItemAnimator itemAnimator = adapter.sheet.replyList.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        adapter.sheet.commentAdapter.startListening();
        adapter.notifyDataSetChanged();
    }
}
