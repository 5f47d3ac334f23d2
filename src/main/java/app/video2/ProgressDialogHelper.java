/*
 * One app-wide "Loading..." dialog: the home screen shows it while a targeted video or the profile
 * check loads, and the card feed dismisses it before it opens the pinned video.
 */
package app.video2;

import android.app.ProgressDialog;
import android.content.Context;

public final class ProgressDialogHelper {
    private static ProgressDialog progressDialog;

    private ProgressDialogHelper() {
    }

    public static void showProgress(Context context, String message) {
        dismissProgress();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dismissProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    public static boolean isProgressShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }
}
