/*
 * Finishes the single-call path. It shows a success or failure toast for the M() call that
 * ConfirmUploadDeleteListener started, then dismisses that listener's progress dialog in both
 * cases, so the non-cancelable dialog never stays up once the task completes.
 */
package app.video;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class UploadDeleteDoneListener implements OnCompleteListener {
    final ConfirmUploadDeleteListener confirmListener;
    final ProgressDialog dialog;

    UploadDeleteDoneListener(ConfirmUploadDeleteListener confirmListener, ProgressDialog dialog) {
        this.confirmListener = confirmListener;
        this.dialog = dialog;
    }

    @Override
    public void onComplete(Task task) {
        if (task.isSuccessful()) {
            Toast.makeText(confirmListener.view.getContext(), "Video is deleted.", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        } else {
            Toast.makeText(confirmListener.view.getContext(), "Failed to delete this video.", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        }
    }
}
