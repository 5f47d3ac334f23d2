/*
 * Routes the send button's text to CommentSheet.postComment for the comment sheet. When
 * FirebaseAuth.getInstance().getCurrentUser() is null it only shows the login dialog. If holder.replyBox is not
 * GONE, the text goes out as a top-level comment or as a reply, depending on sheet.replyParentKey,
 * and the input is cleared. Otherwise it submits a top-level comment and rebinds the adapter to
 * options built from commentsRef ordered by "time".
 */
package com.devlomi.fireapp.comments;

import android.view.View;

import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.Query;

class SendCommentClickListener implements View.OnClickListener {
    final CommentsAdapter adapter;
    final CommentViewHolder holder;

    SendCommentClickListener(CommentsAdapter adapter, CommentViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    public void onClick(View view) {
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            MainActivity.showLoginDialog(adapter.sheet.getContext());
        } else if (holder.replyBox.getVisibility() != View.GONE) {
            // An empty replyParentKey passes "no" and "" as the parent and target keys. Otherwise
            // the stored replyParentKey and replyTargetKey are passed.
            if (adapter.sheet.replyParentKey.isEmpty()) {
                CommentSheet sheet = adapter.sheet;
                sheet.postComment(sheet.commentInput, "no", "");
            } else {
                CommentSheet sheet = adapter.sheet;
                sheet.postComment(sheet.commentInput, sheet.replyParentKey, sheet.replyTargetKey);
            }

            if (!adapter.sheet.inputDialog.isShowing()) {
                adapter.sheet.commentInput.setText("");
            }
        } else {
            // This branch leaves the input text in place. It swaps new options from
            // commentsRef.orderByChild("time") into commentAdapter through updateOptions, then notifyDataSetChanged
            // redraws.
            CommentSheet sheet = adapter.sheet;
            sheet.postComment(sheet.commentInput, "no", "");
            Query query = adapter.sheet.commentsRef.orderByChild("time");
            adapter.sheet.commentOptions = new FirebaseRecyclerOptions.Builder<commentmodel>().setQuery(query, commentmodel.class).build();
            CommentSheet updatedSheet = adapter.sheet;
            updatedSheet.commentAdapter.updateOptions(updatedSheet.commentOptions);
            adapter.notifyDataSetChanged();
        }
    }
}
