/*
 * Writes a report record under the "Reports" child of FirebaseDatabase.c().f() when the report
 * dialog is confirmed. It builds a "path" string from keys of sheet.commentsRef and the selected
 * item, pairs it with FirebaseAuth.getInstance().h() as "uid", and writes the map with P under a
 * time-plus-random id. ReportCompleteListener and ReportFailureListener show the outcome, while
 * both dialogs are dismissed straight away without waiting for it.
 */
package com.devlomi.fireapp.comments;

import android.content.DialogInterface;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

class ReportDialogYesListener implements DialogInterface.OnClickListener {
    final ReportClickListener reportClick;

    ReportDialogYesListener(ReportClickListener reportClick) {
        this.reportClick = reportClick;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Builds the path of the reported comment from the database keys
        String path;
        // In reply mode the string takes keys from commentsRef.J().J() and commentsRef.J(), plus
        // the selected item's I(). Otherwise it uses commentsRef.I() and the item's I().
        if (reportClick.menu.adapter.sheet.isReplying) {
            String grandParentKey = reportClick.menu.adapter.sheet.commentsRef.J().J().I().toString();
            String parentKey = reportClick.menu.adapter.sheet.commentsRef.J().I();
            path = "&vi=" + grandParentKey + " &ci=" + parentKey + " &ri" + reportClick.menu.adapter.getItemAt(reportClick.menu.position).I().toString();
        } else {
            path = reportClick.menu.adapter.sheet.commentsRef.I().toString();
            path = "&vi=" + path + " &ci=" + reportClick.menu.adapter.getItemAt(reportClick.menu.position).I().toString();
        }

        // The id joins the millisecond clock and a random 0–999 as text. For example, 5000 and 42
        // give "500042".
        String reportId = "" + System.currentTimeMillis() + new Random().nextInt(1000);
        DatabaseReference reportsRef = FirebaseDatabase.c().f().H("Reports");
        String uid = FirebaseAuth.getInstance().h();
        Map<String, String> report = new HashMap<>();
        report.put("path", path);
        report.put("uid", uid);
        reportsRef.H(reportId).P(report)
                .addOnCompleteListener(new ReportCompleteListener(this))
                .addOnFailureListener(new ReportFailureListener(this));
        reportClick.menu.adapter.sheet.commentsDialog.dismiss();
        dialog.dismiss();
    }
}
