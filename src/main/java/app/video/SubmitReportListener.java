/*
 * Sends a report for the current video. It builds a map with userId (only when FirebaseAuth d() is
 * non-null), msg from the adapter's reportReason and the current time in milliseconds as a string.
 * It then closes the dialog at once, while ReportResultListener waits for the outcome.
 */
package app.video;

import android.app.AlertDialog;
import android.util.ArrayMap;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Map;

class SubmitReportListener implements View.OnClickListener {
    final ReportDialogListener reportListener;
    final AlertDialog dialog;

    SubmitReportListener(ReportDialogListener reportListener, AlertDialog dialog) {
        this.reportListener = reportListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View view) {
        Map<Object, String> reportMap = new ArrayMap<>();
        if (FirebaseAuth.getInstance().getCurrentUser() != null)
            reportMap.put("userId", FirebaseAuth.getInstance().getUid());

        reportMap.put("msg", reportListener.menuListener.adapter.reportReason);
        reportMap.put("time", String.valueOf(System.currentTimeMillis()));

        // The map is passed to N() on the reference chained on reportedVideos and the video's
        // getPublishedAt().
        FirebaseDatabase.getInstance().getReference()
                .child("reportedVideos")
                .child(reportListener.menuListener.video.getPublishedAt())
                .setValue(reportMap).addOnCompleteListener(new ReportResultListener(this, view));

        dialog.dismiss();
    }
}
