/*
 * Opens the delete confirmation for the menu's selected comment with a fixed theme argument. The
 * positive button is labelled "No" and goes to DeleteNoListener, while the negative "DELETE"
 * button goes to DeleteYesListener. Touching outside cancels it with neither listener called.
 */
package com.devlomi.fireapp.comments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

class DeleteClickListener implements View.OnClickListener {
    final CommentMenuClickListener menu;

    DeleteClickListener(CommentMenuClickListener menu) {
        this.menu = menu;
    }

    public void onClick(View view) {
        AlertDialog.Builder builder = (new AlertDialog.Builder(view.getContext(), R.style.AlertDialogCustom))
                .setTitle("Do you want to delete this comment?")
                .setPositiveButton("No", new DeleteNoListener(this))
                .setNegativeButton("DELETE", new DeleteYesListener(this));
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
