/*
 * Handles No on the VERIFIED or PENDING delete confirmation by just closing it; the stored
 * deleteListener is never read.
 */
package app.video;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener {
    final DeleteClickListener deleteListener;

    CancelListener(DeleteClickListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
