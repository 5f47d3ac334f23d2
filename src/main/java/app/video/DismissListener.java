/*
 * Closes the report dialog without sending anything; reportListener is never read, and the
 * adapter's reportReason keeps whatever was last chosen.
 */
package app.video;

import android.app.AlertDialog;
import android.view.View;

class DismissListener implements View.OnClickListener {
    final ReportDialogListener reportListener;
    final AlertDialog dialog;

    DismissListener(ReportDialogListener reportListener, AlertDialog dialog) {
        this.reportListener = reportListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view1) {
        dialog.dismiss();
    }
}
