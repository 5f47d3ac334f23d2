/*
 * Handles send taps once edit mode is over. After a sign-in check, it submits the input through
 * CommentSheet.postComment, as a new comment or as a reply depending on replyParentKey.
 */
package com.devlomi.fireapp.comments;

import android.view.View;

import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;

class AfterSendClickListener implements View.OnClickListener {
    final SendClickListener send;
    AfterSendClickListener(SendClickListener s) {
        send = s;
    }
    @Override
    public void onClick(View v) {
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            MainActivity.showLoginDialog(send.edit.options.adapter.sheet.getContext());
            return;
        }
        // replyParentKey must be non-null. An empty key means a top-level comment, sent with "no"
        // and an empty name.
        if (send.edit.options.adapter.sheet.replyParentKey.isEmpty()) {
            CommentSheet sheet = send.edit.options.adapter.sheet;
            sheet.postComment(sheet.commentInput, "no", "");
        } else {
            CommentSheet sheet = send.edit.options.adapter.sheet;
            sheet.postComment(sheet.commentInput, sheet.replyParentKey, sheet.replyTargetKey);
        }
        // When the adapter holds exactly one item, its options are rebuilt from commentsRef with
        // commentmodel and handed over through updateOptions. notifyDataSetChanged then makes the list redraw.
        if (send.edit.options.adapter.sheet.commentAdapter.getItemCount() == 1) {
            CommentSheet sheet = send.edit.options.adapter.sheet;
            DatabaseReference ref = sheet.commentsRef;
            sheet.commentOptions = new FirebaseRecyclerOptions.Builder<commentmodel>()
                    .setQuery(ref, commentmodel.class).build();
            sheet.commentAdapter.updateOptions(sheet.commentOptions);
            send.edit.options.adapter.notifyDataSetChanged();
        }
    }
}
