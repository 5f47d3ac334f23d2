package app.shorts;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class ReportCompleteListener implements OnCompleteListener {
    final ReportSubmitListener submitListener;
    final View view;

    ReportCompleteListener(ReportSubmitListener submitListener, View view) {
        this.submitListener = submitListener;
        this.view = view;
    }

    @Override
    public void onComplete(Task task) {
        if (task.isSuccessful()) {
            if (submitListener.reportListener.moreOptions.adapter.fragment.label.equals("Copyrighted content")) {
                submitListener.reportListener.moreOptions.adapter.fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://forms.example/copyright-report")));
            } else {
                Toast.makeText(view.getContext(), "This video is reported successfully.", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(view.getContext(), "Failed, No connection.", Toast.LENGTH_SHORT).show();
        }
    }
}
