/*
 * Sets up the sheet's shared commentsDialog for one comment and shows it. It keeps the adapter,
 * comment, position, username view and share listener, and the listeners it creates reach them
 * through their menu field. Every click installs fresh listeners on the shared layouts, so the
 * dialog always acts on the comment clicked last.
 */
package com.devlomi.fireapp.comments;

import android.view.View;
import android.widget.TextView;

import java.util.Objects;

class CommentMenuClickListener implements View.OnClickListener {
    final CommentsAdapter adapter;
    final commentmodel comment;
    final int position;
    final View.OnClickListener shareListener;
    final TextView usernameView;

    CommentMenuClickListener(CommentsAdapter adapter, commentmodel comment, int position, View.OnClickListener shareListener, TextView usernameView) {
        this.adapter = adapter;
        this.comment = comment;
        this.position = position;
        this.shareListener = shareListener;
        this.usernameView = usernameView;
    }

    @Override
    public void onClick(View view) {
        // When currentUserId equals the comment's uid, likeLayout and dislikeLayout show and
        // deleteLayout hides; for anyone else it is the reverse. Objects.equals tolerates null on
        // either side.
        if (Objects.equals(this.adapter.sheet.currentUserId, comment.getUid())) {
            adapter.sheet.likeLayout.setVisibility(View.VISIBLE);
            adapter.sheet.dislikeLayout.setVisibility(View.VISIBLE);
            adapter.sheet.deleteLayout.setVisibility(View.GONE);
        } else {
            adapter.sheet.likeLayout.setVisibility(View.GONE);
            adapter.sheet.dislikeLayout.setVisibility(View.GONE);
            adapter.sheet.deleteLayout.setVisibility(View.VISIBLE);
        }

        // Routing goes by the code, not the layout names: deleteLayout opens the report flow,
        // dislikeLayout the delete flow and likeLayout the edit flow.
        adapter.sheet.deleteLayout.setOnClickListener(new ReportClickListener(this));
        adapter.sheet.dislikeLayout.setOnClickListener(new DeleteClickListener(this));
        adapter.sheet.likeLayout.setOnClickListener(new EditClickListener(this));
        // shareLayout gets the supplied share listener outside reply mode and a ReplyClickListener
        // inside it.
        if (!adapter.sheet.isReplying) {
            adapter.sheet.shareLayout.setOnClickListener(this.shareListener);
        } else {
            adapter.sheet.shareLayout.setOnClickListener(new ReplyClickListener(this));
        }

        adapter.sheet.commentsDialog.show();
    }
}
