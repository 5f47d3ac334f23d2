/*
 * Handles the cancel side of the delete confirmation. It closes the sheet's commentsDialog and the
 * confirmation dialog without touching the database.
 */
package com.devlomi.fireapp.comments;

import android.content.DialogInterface;

class DeleteNoListener implements DialogInterface.OnClickListener {
    final DeleteClickListener deleteClick;

    DeleteNoListener(DeleteClickListener deleteClick) {
        this.deleteClick = deleteClick;
    }

    public void onClick(DialogInterface dialog, int which) {
        deleteClick.menu.adapter.sheet.commentsDialog.dismiss();
        dialog.dismiss();
    }
}
