/*
 * Saves an edited comment for a signed-in user by passing the input text to N on the "usermsg"
 * child under placeholderNames[0] in topCommentsRef.
 */
package com.devlomi.fireapp.comments;

import android.view.View;

import com.google.firebase.auth.FirebaseAuth;

class SendClickListener implements View.OnClickListener {
    final OptionsEditClickListener edit;
    SendClickListener(OptionsEditClickListener e) {
        edit = e;
    }
    @Override
    public void onClick(View v) {
        // The early return keeps this listener attached, so the edit can be retried after logging
        // in.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            MainActivity.showLoginDialog(edit.options.adapter.sheet.getContext());
            return;
        }
        CommentSheet sheet = edit.options.adapter.sheet;
        sheet.topCommentsRef.child(sheet.placeholderNames[0]).child("usermsg").setValue(sheet.commentInput.getText().toString());
        sheet.inputDialog.dismiss();
        // The input is cleared only after its text has been read and written above.
        sheet.commentInput.setText("");
        // after the edit is saved, the send button posts new comments again
        sheet.sendButton.setOnClickListener(new AfterSendClickListener(this));
    }
}
