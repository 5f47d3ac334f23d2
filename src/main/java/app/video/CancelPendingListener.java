/*
 * Handles No on the confirmation for statuses other than VERIFIED and PENDING, only closing the
 * dialog; the stored deleteListener goes unused.
 */
package app.video;

import android.content.DialogInterface;

class CancelPendingListener implements DialogInterface.OnClickListener {
    final DeleteClickListener deleteListener;

    CancelPendingListener(DeleteClickListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
