/*
 * Second step for VERIFIED and PENDING videos. If the first M() call succeeded, it calls M() on
 * the reference chained on videos and getPublishedAt() and leaves the progress dialog to
 * DeleteDoneListener. If it failed, it shows a failure toast and closes the dialog itself, so the
 * second call never runs.
 */
package app.video;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.FirebaseDatabase;

class DeleteVideoListener implements OnCompleteListener {
    final ConfirmDeleteListener confirmListener;
    final ProgressDialog dialog;

    DeleteVideoListener(ConfirmDeleteListener confirmListener, ProgressDialog dialog) {
        this.confirmListener = confirmListener;
        this.dialog = dialog;
    }

    @Override
    public void onComplete(Task task){
        if (task.isSuccessful()) {

            FirebaseDatabase.getInstance().getReference()
                    .child("videos")
                    .child(confirmListener.deleteListener.menuListener.video.getPublishedAt())
                    .removeValue().addOnCompleteListener(new DeleteDoneListener(this));


        } else {
            Toast.makeText(confirmListener.view.getContext(), "Failed to delete this video.", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        }
    }
}
