/*
 * Cancels the posting ProgressDialog when run; onCommentPosted posts it 1000 ms after a failed
 * write, so "Failed!" stays readable meanwhile.
 */
package com.devlomi.fireapp.comments;

import android.app.ProgressDialog;

class PostFailCancelRunnable implements Runnable {

    private final CommentSheet sheet;
    private final ProgressDialog dialog;

    PostFailCancelRunnable(CommentSheet sheet, ProgressDialog dialog) {
        this.sheet = sheet;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.cancel();
    }
}
