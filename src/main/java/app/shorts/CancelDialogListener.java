/*
 * Wired to the report dialog's positive button. It only dismisses that dialog, so no report is
 * sent.
 */
package app.shorts;

import android.app.AlertDialog;
import android.view.View;

class CancelDialogListener implements View.OnClickListener {
    final ReportClickListener reportListener;
    final AlertDialog dialog;

    CancelDialogListener(ReportClickListener reportListener, AlertDialog dialog) {
        this.reportListener = reportListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
