/*
 * Replaces the send button's listener once DeleteYesListener has removed the last reply. After the
 * login check, it submits the input text through CommentSheet.submitComment and clears the input.
 * The text goes out as a reply when sheet.replyParentKey is set and as a top-level comment
 * otherwise. When commentAdapter then reports exactly one item, it rebuilds commentOptions from
 * commentsRef itself, not a query. It then hands them to the adapter through E and redraws.
 */
package com.devlomi.fireapp.comments;

import android.view.View;

import com.firebase.ui.database.f_2;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;

class DeleteRefreshClickListener implements View.OnClickListener {
    final DeleteYesListener yesListener;

    DeleteRefreshClickListener(DeleteYesListener yesListener) {
        this.yesListener = yesListener;
    }

    public void onClick(View view) {
        if (FirebaseAuth.getInstance().d() == null) {
            MainActivity.showLoginDialog(yesListener.deleteClick.menu.adapter.sheet.getContext());
        } else {
            // An empty replyParentKey passes "no" and "" as the parent and target keys. Otherwise
            // the stored replyParentKey and replyTargetKey are used.
            if (yesListener.deleteClick.menu.adapter.sheet.replyParentKey.isEmpty()) {
                CommentSheet sheet = yesListener.deleteClick.menu.adapter.sheet;
                CommentSheet inputSheet = yesListener.deleteClick.menu.adapter.sheet;
                CommentSheet.submitComment(sheet, inputSheet.commentInput, "no", "");
            } else {
                CommentSheet sheet = yesListener.deleteClick.menu.adapter.sheet;
                CommentSheet inputSheet = yesListener.deleteClick.menu.adapter.sheet;
                CommentSheet.submitComment(sheet, inputSheet.commentInput, inputSheet.replyParentKey, inputSheet.replyTargetKey);
            }

            yesListener.deleteClick.menu.adapter.sheet.commentInput.setText("");
            // Only a count of exactly one triggers the rebind; zero, or two or more items, leave
            // the adapter's options unchanged.
            if (yesListener.deleteClick.menu.adapter.sheet.commentAdapter.getItemCount() == 1) {
                CommentSheet sheet = yesListener.deleteClick.menu.adapter.sheet;
                DatabaseReference ref = sheet.commentsRef;
                sheet.commentOptions = new f_2.b_2().c(ref, commentmodel.class).a();
                CommentSheet updatedSheet = yesListener.deleteClick.menu.adapter.sheet;
                updatedSheet.commentAdapter.E(updatedSheet.commentOptions);
                yesListener.deleteClick.menu.adapter.notifyDataSetChanged();
            }
        }
    }
}
