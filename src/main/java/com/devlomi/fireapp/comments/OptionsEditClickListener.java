/*
 * Enters edit mode: fills the input with placeholderNames[2], keeps that text in savedInputText,
 * shows the input dialog and swaps the send button's listener.
 */
package com.devlomi.fireapp.comments;

import android.view.View;

class OptionsEditClickListener implements View.OnClickListener {
    final CommentOptionsClickListener options;
    OptionsEditClickListener(CommentOptionsClickListener o) {
        options = o;
    }
    @Override
    public void onClick(View v) {
        CommentSheet sheet = options.adapter.sheet;
        sheet.commentInput.setText(sheet.placeholderNames[2]);
        sheet.savedInputText = sheet.placeholderNames[2];
        sheet.inputDialog.show();
        // Replacing the listener makes the next send save an edit instead of posting a new
        // comment.
        options.adapter.sheet.sendButton.setOnClickListener(new SendClickListener(this));
        options.adapter.sheet.commentsDialog.dismiss();
    }
}
