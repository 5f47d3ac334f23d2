/*
 * Starts the report flow from the comment menu, gated on FirebaseAuth.getInstance().getCurrentUser() and on a
 * cooldown kept in the shared sheet.lastPostTime. When allowed, it opens a confirmation whose Yes
 * and No buttons get this listener, which gives them the menu, adapter and sheet.
 */
package com.devlomi.fireapp.comments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;

class ReportClickListener implements View.OnClickListener {
    final CommentMenuClickListener menu;

    ReportClickListener(CommentMenuClickListener menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View view) {
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            MainActivity.showLoginDialog(view.getContext());
        } else {
            // A null or 0 lastPostTime records the current time and opens the dialog. A recorded
            // time blocks clicks less than 30000 ms later; a later click renews it. Example:
            // recorded at 0, a click at 10000 is refused, one at 40000 opens the dialog and one at
            // 45000 is refused.
            if (menu.adapter.sheet.lastPostTime == null || menu.adapter.sheet.lastPostTime == 0) {
                menu.adapter.sheet.lastPostTime = System.currentTimeMillis();
            } else {
                long timeDifference = System.currentTimeMillis() - menu.adapter.sheet.lastPostTime;
                if (timeDifference < 30000L) {
                    Toast.makeText(
                            menu.adapter.sheet.getContext(),
                            "Frequent reports are not allowed. Please wait for a moment",
                            Toast.LENGTH_LONG).show();
                    return;
                }
                menu.adapter.sheet.lastPostTime = System.currentTimeMillis();
            }

            AlertDialog.Builder builder =
                    new AlertDialog.Builder(view.getContext(), R.style.AlertDialogCustom)
                            .setTitle("Do you want to report this Comment?")
                            .setPositiveButton("Yes", new ReportDialogYesListener(this))
                            .setNegativeButton("No", new ReportDialogNoListener(this));
            Dialog dialog = builder.create();
            // Touching outside the dialog cancels it without calling either button listener.
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }
}
