/*
 * Starts the report flow: it needs a signed-in user, applies a 30-second throttle through the
 * sheet's lastPostTime, then asks for confirmation. "Yes" hands off to ConfirmReportClickListener;
 * "No" closes both dialogs.
 */
package com.devlomi.fireapp.comments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import com.devlomi.fireapp.R;
import com.google.firebase.auth.FirebaseAuth;

class OptionsReportClickListener implements View.OnClickListener {
    final CommentOptionsClickListener options;
    OptionsReportClickListener(CommentOptionsClickListener o) {
        options = o;
    }
    @Override
    public void onClick(View v) {
        // When getCurrentUser() returns null, the login dialog is shown and nothing else runs.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            MainActivity.showLoginDialog(v.getContext());
            return;
        }
        // A null stamp is set to now and the report proceeds; a tap within 30000 ms is refused; a
        // later one renews the stamp. Example: taps at 0, 10, 40 and 45 s pass, fail, pass and fail.
        if (options.adapter.sheet.lastPostTime == null) {
            options.adapter.sheet.lastPostTime = System.currentTimeMillis();
        } else {
            if (System.currentTimeMillis() - options.adapter.sheet.lastPostTime < 30000L) {
                Toast.makeText(options.adapter.sheet.getContext(), "Frequent reports are not allowed. Please wait for a moment", Toast.LENGTH_LONG).show();
                return;
            }
            options.adapter.sheet.lastPostTime = System.currentTimeMillis();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext(), R.style.AlertDialogCustom);
        builder.setTitle("Do you want to report this Comment?")
                .setPositiveButton("Yes", new ConfirmReportClickListener(this))
                .setNegativeButton("No", new ReportCancelClickListener(this));
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
