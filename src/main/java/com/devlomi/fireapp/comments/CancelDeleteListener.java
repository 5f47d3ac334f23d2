/*
 * Backs out of deletion by closing the alert and then the options dialog, leaving the comment
 * untouched.
 */
package com.devlomi.fireapp.comments;

import android.content.DialogInterface;

class CancelDeleteListener implements DialogInterface.OnClickListener {
    final OptionsDeleteClickListener deleteClick;
    CancelDeleteListener(OptionsDeleteClickListener d) {
        deleteClick = d;
    }

    @Override
    public void onClick(DialogInterface ifac, int i) {
        ifac.dismiss();
        deleteClick.options.adapter.sheet.commentsDialog.dismiss();
    }
}
