/*
 * Runs once the report write task finishes and shows "Comment Reported Successfully" as a long
 * toast when the task t succeeded.
 */
package com.devlomi.fireapp.comments;

import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class OptionsReportCompleteListener implements OnCompleteListener{
    final ConfirmReportClickListener confirm;
    OptionsReportCompleteListener(ConfirmReportClickListener c){
        confirm=c;
    }
    @Override
    public void onComplete(Task t){
        if(t.isSuccessful())
        Toast.makeText(confirm.report.options.adapter.sheet.getContext(),"Comment Reported Successfully",Toast.LENGTH_LONG).show();
    }
}
