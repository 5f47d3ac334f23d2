/*
 * Handles Yes for a VERIFIED or PENDING video. It shows a non-cancelable progress dialog, calls
 * M() on the chosen reference, and passes the dialog to DeleteVideoListener, which continues the
 * chain and later closes the dialog.
 */
package app.video;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    final DeleteClickListener deleteListener;
    final View view;

    ConfirmDeleteListener(DeleteClickListener deleteListener, View view) {
        this.deleteListener = deleteListener;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        final ProgressDialog dialog = new ProgressDialog(view.getContext());
        dialog.setCancelable(false);
        dialog.setMessage("deleting..");
        dialog.show();


        // By default the reference is chained on uploads, FirebaseAuth h() and getViewCount(). For
        // PENDING it is replaced by one chained on uploadRequests and getViewCount() alone,
        // without h().
        DatabaseReference pathRef = FirebaseDatabase.getInstance().getReference()
                .child("uploads")
                .child(FirebaseAuth.getInstance().getUid())
                .child(deleteListener.menuListener.video.getViewCount());

        if (deleteListener.menuListener.video.getChannelId().equals("PENDING")) {
            pathRef =
                    FirebaseDatabase.getInstance().getReference()
                            .child("uploadRequests")
                            .child(deleteListener.menuListener.video.getViewCount());
        }

        pathRef.removeValue().addOnCompleteListener(new DeleteVideoListener(this, dialog));
    }
}
