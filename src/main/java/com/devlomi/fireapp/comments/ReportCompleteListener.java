/*
 * Runs when the report write from ReportDialogYesListener completes. It ignores the Task it
 * receives and shows a fixed confirmation text in a long toast on the sheet's context.
 */
package com.devlomi.fireapp.comments;

import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class ReportCompleteListener implements OnCompleteListener {
    final ReportDialogYesListener yesListener;

    ReportCompleteListener(ReportDialogYesListener yesListener) {
        this.yesListener = yesListener;
    }

    public void onComplete(Task task) {
        Toast.makeText(yesListener.reportClick.menu.adapter.sheet.getContext(), "Comment Reported Successfully", 1)
                .show();
    }
}
