/*
 * Opens the input dialog in plain comment mode: hint "Add a comment", with the "Replying to" line
 * and its separator hidden.
 */
package com.devlomi.fireapp.comments;

import android.view.View;

class AddCommentClickListener implements View.OnClickListener {
    final CommentsAdapter adapter;
    AddCommentClickListener(CommentsAdapter a) {
        adapter = a;
    }
    @Override
    public void onClick(View v) {
        adapter.sheet.commentInput.setHint("Add a comment");
        adapter.sheet.replyToText.setVisibility(View.GONE);
        adapter.sheet.inputSeparator.setVisibility(View.GONE);
        adapter.sheet.inputDialog.show();
    }
}
