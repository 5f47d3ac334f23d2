/*
 * Handles Yes on the delete confirmation for statuses other than VERIFIED and PENDING. It shows a
 * non-cancelable progress dialog and calls M() once, on the reference chained on uploads,
 * FirebaseAuth h() and getViewCount(). Unlike ConfirmDeleteListener there is no follow-up call on
 * videos, and UploadDeleteDoneListener closes the dialog.
 */
package app.video;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

class ConfirmUploadDeleteListener implements DialogInterface.OnClickListener {
    final DeleteClickListener deleteListener;
    final View view;

    ConfirmUploadDeleteListener(DeleteClickListener deleteListener, View view) {
        this.deleteListener = deleteListener;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        final ProgressDialog dialog = new ProgressDialog(view.getContext());
        dialog.setCancelable(false);
        dialog.setMessage("deleting..");
        dialog.show();

        FirebaseDatabase.getInstance().getReference()
                .child("uploads")
                .child(FirebaseAuth.getInstance().getUid())
                .child(deleteListener.menuListener.video.getViewCount())
                .removeValue().addOnCompleteListener(new UploadDeleteDoneListener(this, dialog));
    }
}
