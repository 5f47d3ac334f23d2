/*
 * Last step for VERIFIED and PENDING videos. It shows a success or failure toast for the M() call
 * on the videos reference, reaching the view through the listener chain. In both cases it
 * dismisses the non-cancelable progress dialog that ConfirmDeleteListener opened.
 */
package app.video;

import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class DeleteDoneListener implements OnCompleteListener {
    final DeleteVideoListener deleteVideoListener;

    DeleteDoneListener(DeleteVideoListener deleteVideoListener) {
        this.deleteVideoListener = deleteVideoListener;
    }

    @Override
    public void onComplete(Task task) {
        if (task.isSuccessful()) {
            Toast.makeText(deleteVideoListener.confirmListener.view.getContext(), "Video is deleted.", Toast.LENGTH_SHORT).show();
            deleteVideoListener.dialog.dismiss();
        } else {
            Toast.makeText(deleteVideoListener.confirmListener.view.getContext(), "Failed to delete this video.", Toast.LENGTH_SHORT).show();
            deleteVideoListener.dialog.dismiss();
        }
    }
}
