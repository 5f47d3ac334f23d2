/*
 * Opens the per-comment options dialog after choosing which rows it shows and wiring each row to
 * an action. Layout names do not match their actions: deleteLayout starts a report, dislikeLayout
 * a delete, likeLayout an edit, and shareLayout a reply.
 */
package com.devlomi.fireapp.comments;

import android.view.View;

import java.util.Objects;

class CommentOptionsClickListener implements View.OnClickListener {
    final CommentsAdapter adapter;
    final CommentViewHolder holder;
    CommentOptionsClickListener(CommentsAdapter a, CommentViewHolder h) {
        adapter = a;
        holder = h;
    }
    @Override
    public void onClick(View v) {
        // With an empty currentUserId, the row visibility is left as it was last set.
        if (!adapter.sheet.currentUserId.equals("")) {
            // the author sees edit/delete, everyone else sees report
            if (Objects.equals(adapter.sheet.currentUserId, adapter.sheet.placeholderNames[1])) {
                adapter.sheet.likeLayout.setVisibility(View.VISIBLE);
                adapter.sheet.dislikeLayout.setVisibility(View.VISIBLE);
                adapter.sheet.deleteLayout.setVisibility(View.GONE);
            } else {
                adapter.sheet.likeLayout.setVisibility(View.GONE);
                adapter.sheet.dislikeLayout.setVisibility(View.GONE);
                adapter.sheet.deleteLayout.setVisibility(View.VISIBLE);
            }
        }
        // Fresh listeners are attached on every open, each holding this instance so it can reach
        // the same adapter and holder.
        adapter.sheet.deleteLayout.setOnClickListener(new OptionsReportClickListener(this));
        adapter.sheet.dislikeLayout.setOnClickListener(new OptionsDeleteClickListener(this));
        adapter.sheet.likeLayout.setOnClickListener(new OptionsEditClickListener(this));
        adapter.sheet.shareLayout.setOnClickListener(new ReplyOptionClickListener(this));
        adapter.sheet.commentsDialog.show();
    }
}
