/*
 * Switches the input dialog into reply mode from the options menu, labelled with the chosen row's
 * replyTargetLabel. It then closes the options dialog so only the input remains.
 */
package com.devlomi.fireapp.comments;

import android.view.View;

class ReplyOptionClickListener implements View.OnClickListener {
    final CommentOptionsClickListener options;
    ReplyOptionClickListener(CommentOptionsClickListener o) {
        options = o;
    }
    @Override
    public void onClick(View v) {
        options.adapter.sheet.replyToText.setVisibility(View.VISIBLE);
        options.adapter.sheet.inputSeparator.setVisibility(View.VISIBLE);
        options.adapter.sheet.replyToText.setText("Replying to " + options.holder.replyTargetLabel.getText());
        options.adapter.sheet.commentInput.setHint("Add a reply");
        options.adapter.sheet.inputDialog.show();
        options.adapter.sheet.commentsDialog.dismiss();
    }
}
