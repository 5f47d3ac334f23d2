/*
 * Handles the negative button of the report confirmation: it closes that dialog and the sheet's
 * commentsDialog, so neither stays open and nothing is written.
 */
package com.devlomi.fireapp.comments;

import android.content.DialogInterface;

class ReportDialogNoListener implements DialogInterface.OnClickListener {
    final ReportClickListener reportClick;

    ReportDialogNoListener(ReportClickListener reportClick) {
        this.reportClick = reportClick;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        reportClick.menu.adapter.sheet.commentsDialog.dismiss();
    }
}
