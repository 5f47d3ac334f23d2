/*
 * Opens the input dialog in reply mode for one row. It shows "Replying to" plus the holder's
 * replyTargetLabel text, together with the separator above the input.
 */
package com.devlomi.fireapp.comments;

import android.view.View;

class HeaderReplyClickListener implements View.OnClickListener {
    final CommentsAdapter adapter;
    final CommentViewHolder holder;
    HeaderReplyClickListener(CommentsAdapter a, CommentViewHolder h) {
        adapter = a;
        holder = h;
    }
    @Override
    public void onClick(View v) {
        adapter.sheet.replyToText.setVisibility(View.VISIBLE);
        adapter.sheet.inputSeparator.setVisibility(View.VISIBLE);
        // The label is read at click time, so it reflects whatever the row shows then.
        adapter.sheet.replyToText.setText("Replying to " + holder.replyTargetLabel.getText());
        adapter.sheet.commentInput.setHint("Add a reply");
        adapter.sheet.inputDialog.show();
    }
}
