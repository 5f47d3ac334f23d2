/*
 * Writes a report record under the "Reports" child of FirebaseDatabase.getInstance().getReference() when the report
 * dialog is confirmed. It builds a "path" string from keys of sheet.commentsRef and the selected
 * item, pairs it with FirebaseAuth.getInstance().getUid() as "uid", and writes the map with P under a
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
        // In reply mode the string takes keys from commentsRef.getParent().getParent() and commentsRef.getParent(), plus
        // the selected item's getKey(). Otherwise it uses commentsRef.getKey() and the item's getKey().
        if (reportClick.menu.adapter.sheet.isReplying) {
            String grandParentKey = reportClick.menu.adapter.sheet.commentsRef.getParent().getParent().getKey().toString();
            String parentKey = reportClick.menu.adapter.sheet.commentsRef.getParent().getKey();
            path = "&vi=" + grandParentKey + " &ci=" + parentKey + " &ri=" + reportClick.menu.adapter.getRef(reportClick.menu.position).getKey().toString();
        } else {
            path = reportClick.menu.adapter.sheet.commentsRef.getKey().toString();
            path = "&vi=" + path + " &ci=" + reportClick.menu.adapter.getRef(reportClick.menu.position).getKey().toString();
        }

        // The id joins the millisecond clock and a random 0–999 as text. For example, 5000 and 42
        // give "500042".
        String reportId = "" + System.currentTimeMillis() + new Random().nextInt(1000);
        DatabaseReference reportsRef = FirebaseDatabase.getInstance().getReference().child("Reports");
        String uid = FirebaseAuth.getInstance().getUid();
        Map<String, Object> report = new HashMap<>();
        report.put("path", path);
        report.put("uid", uid);
        reportsRef.child(reportId).updateChildren(report)
                .addOnCompleteListener(new ReportCompleteListener(this))
                .addOnFailureListener(new ReportFailureListener(this));
        reportClick.menu.adapter.sheet.commentsDialog.dismiss();
        dialog.dismiss();
    }
}
