/*
 * Shows the failed report write's localized exception message as a long toast in the sheet's
 * context.
 */
package com.devlomi.fireapp.comments;

import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;

class OptionsReportFailureListener implements OnFailureListener{
    final ConfirmReportClickListener confirm;
    OptionsReportFailureListener(ConfirmReportClickListener c){
        confirm=c;
    }
    @Override
    public void onFailure(Exception e){
        Toast.makeText(confirm.report.options.adapter.sheet.getContext(),e.getLocalizedMessage(),Toast.LENGTH_LONG).show();
    }
}
