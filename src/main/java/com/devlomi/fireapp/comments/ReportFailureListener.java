/*
 * Handles a failed report write started in ReportDialogYesListener by showing the exception's
 * localized message in a long toast (duration 1) on the sheet's context.
 */
package com.devlomi.fireapp.comments;

import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;

class ReportFailureListener implements OnFailureListener {
    final ReportDialogYesListener yesListener;

    ReportFailureListener(ReportDialogYesListener yesListener) {
        this.yesListener = yesListener;
    }

    public void onFailure(Exception e) {
        Toast.makeText(yesListener.reportClick.menu.adapter.sheet.getContext(), e.getLocalizedMessage(), 1).show();
    }
}
