/*
 * Gates deletion from the options sheet. A user whose FirebaseAuth h() differs from the video's
 * getDuration() gets a refusal toast; a matching user gets a confirmation dialog. VERIFIED and
 * PENDING videos confirm into ConfirmDeleteListener, and any other status, such as REJECTED,
 * confirms into ConfirmUploadDeleteListener. Both dialogs use the same wording and can be
 * cancelled.
 */
package app.video;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.auth.FirebaseAuth;

class DeleteClickListener implements View.OnClickListener {
    final ItemMenuListener menuListener;
    final BottomSheetDialog bottomSheet;

    DeleteClickListener(ItemMenuListener menuListener, BottomSheetDialog bottomSheet) {
        this.menuListener = menuListener;
        this.bottomSheet = bottomSheet;
    }

    @Override
    public void onClick(final View view) {

        // The refusal branch leaves the options sheet open, unlike the two confirm branches, which
        // dismiss it first.
        if (!menuListener.video.getDuration().equals(FirebaseAuth.getInstance().getUid())) {
            Toast.makeText(menuListener.adapter.context, "This action is not allowed.", Toast.LENGTH_SHORT).show();
        } else if (menuListener.video.getChannelId().equals("VERIFIED") || menuListener.video.getChannelId().equals("PENDING")) {
            bottomSheet.dismiss();

            new AlertDialog.Builder(view.getContext())
                    .setTitle("Confirm")
                    .setMessage("Are you sure Want to delete this video? There will be no any option to recover it.")
                    .setNegativeButton("No", new CancelListener(this))
                    .setPositiveButton("Yes", new ConfirmDeleteListener(this, view))
                    .setCancelable(true)
                    .create()
                    .show();
        } else {
            bottomSheet.dismiss();
            new AlertDialog.Builder(view.getContext())
                    .setTitle("Confirm")
                    .setMessage("Are you sure Want to delete this video? There will be no any option to recover it.")
                    .setNegativeButton("No", new CancelPendingListener(this))
                    .setPositiveButton("Yes", new ConfirmUploadDeleteListener(this, view))
                    .setCancelable(true)
                    .create()
                    .show();
        }
    }
}
