/*
 * Click handler for the info sheet's delete button. It closes that sheet 200 ms later by posting a
 * DismissDialogRunnable, which reads the dialog field back from this listener.
 */
package app.shorts;

import android.os.Handler;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

class DelayedDismissListener implements View.OnClickListener {
    final InfoClickListener infoListener;
    final BottomSheetDialog dialog;

    DelayedDismissListener(InfoClickListener infoListener, BottomSheetDialog dialog) {
        this.infoListener = infoListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view1) {

        new Handler().postDelayed(new DismissDialogRunnable(this), 200);
    }
}
