/*
 * Cancels the posting ProgressDialog when run; onCommentPosted posts it 300 ms after a successful
 * write.
 */
package com.devlomi.fireapp.comments;

import android.app.ProgressDialog;

class PostCancelRunnable implements Runnable {

    private final CommentSheet sheet;
    private final ProgressDialog dialog;

    PostCancelRunnable(CommentSheet sheet, ProgressDialog dialog) {
        this.sheet = sheet;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.cancel();
    }
}
