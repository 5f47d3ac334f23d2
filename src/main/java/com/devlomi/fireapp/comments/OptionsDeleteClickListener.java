/*
 * Asks for confirmation before a comment is deleted. The positive button is labelled "No" and
 * cancels through CancelDeleteListener, while the negative "DELETE" button runs
 * ConfirmDeleteListener. Tapping outside only dismisses the alert.
 */
package com.devlomi.fireapp.comments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import com.devlomi.fireapp.R;

class OptionsDeleteClickListener implements View.OnClickListener {
    final CommentOptionsClickListener options;
    OptionsDeleteClickListener(CommentOptionsClickListener o) {
        options = o;
    }
    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext(), R.style.AlertDialogCustom);
        builder.setTitle("Do you want to delete this comment?")
                .setPositiveButton("No", new CancelDeleteListener(this))
                .setNegativeButton("DELETE", new ConfirmDeleteListener(this));
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
