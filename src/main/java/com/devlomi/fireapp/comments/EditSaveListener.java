/*
 * Stands in as the send button's listener while an edit is open, set there by EditClickListener.
 * After the login check, it writes the input text with N to the "usermsg" child of the selected
 * item's entry under commentsRef. It then dismisses inputDialog, clears the input and hands the
 * send button to EditRefreshClickListener.
 */
package com.devlomi.fireapp.comments;

import android.view.View;

import com.google.firebase.auth.FirebaseAuth;

class EditSaveListener implements View.OnClickListener {
    final EditClickListener editClick;

    EditSaveListener(EditClickListener editClick) {
        this.editClick = editClick;
    }

    public void onClick(View view) {
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            MainActivity.showLoginDialog(editClick.menu.adapter.sheet.getContext());
        } else {
            editClick.menu.adapter.sheet.commentsRef.child(editClick.menu.adapter.getRef(editClick.menu.position).getKey())
                    .child("usermsg")
                    .setValue(editClick.menu.adapter.sheet.commentInput.getText().toString());
            editClick.menu.adapter.sheet.inputDialog.dismiss();
            editClick.menu.adapter.sheet.commentInput.setText("");
            // Without this hand-off every later send would overwrite the same comment's text.
            editClick.menu.adapter.sheet.sendButton.setOnClickListener(new EditRefreshClickListener(this));
        }
    }
}
