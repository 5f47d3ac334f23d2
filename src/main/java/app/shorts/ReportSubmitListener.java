/*
 * Sends the report when the submit button is pressed. It builds a map of the reporting user's id,
 * the chosen reason label and the current time in milliseconds as text. It writes that map under
 * reportedVideos/<video path> and hands the result to ReportCompleteListener.
 */
package app.shorts;

import android.app.AlertDialog;
import android.util.ArrayMap;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Map;

class ReportSubmitListener implements View.OnClickListener {
    final ReportClickListener reportListener;
    final AlertDialog dialog;

    ReportSubmitListener(ReportClickListener reportListener, AlertDialog dialog) {
        this.reportListener = reportListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View view) {
        Map<String, String> map = new ArrayMap<>();
        // Signed-out users can still report; their entry then has no userId key.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            map.put("userId", FirebaseAuth.getInstance().getUid());
        }
        map.put("msg", reportListener.moreOptions.adapter.fragment.label);
        map.put("time", String.valueOf(System.currentTimeMillis()));
        // setValue replaces whatever is at that path, so only the latest report per video path is
        // kept.
        FirebaseDatabase.getInstance().getReference().child("reportedVideos").child(reportListener.moreOptions.adapter.fragment.videos.get(reportListener.moreOptions.position).getPath()).setValue(map).addOnCompleteListener(new ReportCompleteListener(this, view));
        // The dialog closes at once, without waiting for the write to finish.
        dialog.dismiss();
    }
}
