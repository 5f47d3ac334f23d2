/*
 * Runs when the report write from ReportDialogYesListener completes. If the Task it receives
 * succeeded, it shows a fixed confirmation text in a long toast on the sheet's context.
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
        if (!task.isSuccessful()) {
            return;
        }
        Toast.makeText(yesListener.reportClick.menu.adapter.sheet.getContext(), "Comment Reported Successfully", 1)
                .show();
    }
}
