package com.devlomi.fireapp.comments;

import android.content.DialogInterface;

class ReportCancelClickListener implements DialogInterface.OnClickListener {
    final OptionsReportClickListener report;
    ReportCancelClickListener(OptionsReportClickListener r) {
        report = r;
    }

    @Override
    public void onClick(DialogInterface ifac, int i) {
        ifac.dismiss();
        report.options.adapter.sheet.commentsDialog.dismiss();
    }
}
