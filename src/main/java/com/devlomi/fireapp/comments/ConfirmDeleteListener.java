/*
 * Deletes the selected comment by calling removeValue() on topCommentsRef's child named placeholderNames[0]. It
 * then calls cancelReply and closes both the alert and the options dialog.
 */
package com.devlomi.fireapp.comments;

import android.content.DialogInterface;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    final OptionsDeleteClickListener deleteClick;
    ConfirmDeleteListener(OptionsDeleteClickListener d) {
        deleteClick = d;
    }
    @Override
    public void onClick(DialogInterface ifac, int i) {
        CommentSheet sheet = deleteClick.options.adapter.sheet;
        sheet.topCommentsRef.child(sheet.placeholderNames[0]).removeValue();
        sheet.cancelReply();
        ifac.dismiss();
        sheet.commentsDialog.dismiss();
    }
}
