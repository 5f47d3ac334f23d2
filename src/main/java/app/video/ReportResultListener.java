package app.video;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class ReportResultListener implements OnCompleteListener {
    final SubmitReportListener submitListener;
    final View view;

    ReportResultListener(SubmitReportListener submitListener, View view) {
        this.submitListener = submitListener;
        this.view = view;
    }

    @Override
    public void onComplete(Task task1) {
        if (task1.isSuccessful()) {
            Toast.makeText(view.getContext(), "This video is reported successfully.", Toast.LENGTH_SHORT).show();
            // An exact, case-sensitive match against the stored option label, with reportReason as
            // the receiver of equals; any other reason ends after the success toast.
            if (submitListener.reportListener.menuListener.adapter.reportReason.equals("Copyrighted content")) {
                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://forms.example/copyright-claim"));
                view.getContext().startActivity(i);
            }
        } else
            Toast.makeText(view.getContext(), "Failed, No connection.", Toast.LENGTH_SHORT).show();
    }
}
