/*
 * Takes over the send button once EditSaveListener has saved an edit, so later sends no longer
 * write to the edited entry. After the login check, it submits the input through
 * CommentSheet.postComment, as a reply when sheet.replyParentKey is set and top-level otherwise,
 * and clears the input. When commentAdapter then holds exactly one item, it rebuilds
 * commentOptions from commentsRef itself, swaps them in through updateOptions and redraws.
 */
package com.devlomi.fireapp.comments;

import android.view.View;

import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;

class EditRefreshClickListener implements View.OnClickListener {
    final EditSaveListener saveListener;

    EditRefreshClickListener(EditSaveListener saveListener) {
        this.saveListener = saveListener;
    }

    public void onClick(View view) {
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            MainActivity.showLoginDialog(saveListener.editClick.menu.adapter.sheet.getContext());
        } else {
            // An empty replyParentKey passes "no" and "" as the parent and target keys. Otherwise
            // the stored replyParentKey and replyTargetKey go through.
            if (saveListener.editClick.menu.adapter.sheet.replyParentKey.isEmpty()) {
                CommentSheet sheet = saveListener.editClick.menu.adapter.sheet;
                sheet.postComment(sheet.commentInput, "no", "");
            } else {
                CommentSheet sheet = saveListener.editClick.menu.adapter.sheet;
                sheet.postComment(sheet.commentInput, sheet.replyParentKey, sheet.replyTargetKey);
            }

            if (!saveListener.editClick.menu.adapter.sheet.inputDialog.isShowing()) {
                saveListener.editClick.menu.adapter.sheet.commentInput.setText("");
            }
            // Only a count of exactly one rebinds; any other count keeps the current options.
            if (saveListener.editClick.menu.adapter.sheet.commentAdapter.getItemCount() == 1) {
                CommentSheet sheet = saveListener.editClick.menu.adapter.sheet;
                DatabaseReference ref = sheet.commentsRef;
                sheet.commentOptions = new FirebaseRecyclerOptions.Builder<commentmodel>().setQuery(ref, commentmodel.class).build();
                CommentSheet updatedSheet = saveListener.editClick.menu.adapter.sheet;
                updatedSheet.commentAdapter.updateOptions(updatedSheet.commentOptions);
                saveListener.editClick.menu.adapter.notifyDataSetChanged();
            }
        }
    }
}
