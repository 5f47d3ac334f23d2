/*
 * Replaces the send button's listener once DeleteYesListener has removed the last reply. After the
 * login check, it submits the input text through CommentSheet.postComment and clears the input.
 * The text goes out as a reply when sheet.replyParentKey is set and as a top-level comment
 * otherwise. When commentAdapter then reports exactly one item, it rebuilds commentOptions from
 * commentsRef itself, not a query. It then hands them to the adapter through updateOptions and redraws.
 */
package com.devlomi.fireapp.comments;

import android.view.View;

import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;

class DeleteRefreshClickListener implements View.OnClickListener {
    final DeleteYesListener yesListener;

    DeleteRefreshClickListener(DeleteYesListener yesListener) {
        this.yesListener = yesListener;
    }

    public void onClick(View view) {
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            MainActivity.showLoginDialog(yesListener.deleteClick.menu.adapter.sheet.getContext());
        } else {
            // An empty replyParentKey passes "no" and "" as the parent and target keys. Otherwise
            // the stored replyParentKey and replyTargetKey are used.
            if (yesListener.deleteClick.menu.adapter.sheet.replyParentKey.isEmpty()) {
                CommentSheet sheet = yesListener.deleteClick.menu.adapter.sheet;
                sheet.postComment(sheet.commentInput, "no", "");
            } else {
                CommentSheet sheet = yesListener.deleteClick.menu.adapter.sheet;
                sheet.postComment(sheet.commentInput, sheet.replyParentKey, sheet.replyTargetKey);
            }

            if (!yesListener.deleteClick.menu.adapter.sheet.inputDialog.isShowing()) {
                yesListener.deleteClick.menu.adapter.sheet.commentInput.setText("");
            }
            // Only a count of exactly one triggers the rebind; zero, or two or more items, leave
            // the adapter's options unchanged.
            if (yesListener.deleteClick.menu.adapter.sheet.commentAdapter.getItemCount() == 1) {
                CommentSheet sheet = yesListener.deleteClick.menu.adapter.sheet;
                DatabaseReference ref = sheet.commentsRef;
                sheet.commentOptions = new FirebaseRecyclerOptions.Builder<commentmodel>().setQuery(ref, commentmodel.class).build();
                CommentSheet updatedSheet = yesListener.deleteClick.menu.adapter.sheet;
                updatedSheet.commentAdapter.updateOptions(updatedSheet.commentOptions);
                yesListener.deleteClick.menu.adapter.notifyDataSetChanged();
            }
        }
    }
}
