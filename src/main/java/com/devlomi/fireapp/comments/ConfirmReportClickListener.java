/*
 * Records a report under "Reports" as a map holding "path" and "uid", then closes the options
 * dialog without waiting for the write. Toasts from the attached listeners report the outcome
 * later.
 */
package com.devlomi.fireapp.comments;

import android.content.DialogInterface;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

class ConfirmReportClickListener implements DialogInterface.OnClickListener {
    final OptionsReportClickListener report;
    ConfirmReportClickListener(OptionsReportClickListener r) {
        report = r;
    }
    @Override
    public void onClick(DialogInterface ifac, int i) {
        // The path string joins two values read from commentsRef, prefixed "&vi=" and " &ci=".
        String path="&vi="+report.options.adapter.sheet.commentsRef.getParent().getParent().getKey().toString()+" &ci="+report.options.adapter.sheet.commentsRef.getParent().getKey().toString();
        // The key is the current millisecond count followed by a random 0–999 with no padding. For
        // example, 123456 and 7 give "1234567".
        String key=""+System.currentTimeMillis()+new Random().nextInt(1000);
        String id=FirebaseAuth.getInstance().getUid();
        DatabaseReference ref=FirebaseDatabase.getInstance().getReference().child("Reports");
        Map<String,Object> map=new HashMap<String,Object>();
        map.put("path",path);
        map.put("uid",id);
        ref.child(key).updateChildren(map).addOnCompleteListener(new OptionsReportCompleteListener(this)).addOnFailureListener(new OptionsReportFailureListener(this));
        report.options.adapter.sheet.commentsDialog.dismiss();
    }
}
