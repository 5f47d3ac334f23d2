/*
 * Starts editing the menu's comment. It fills the input with getUsermsg, copies that text into
 * sheet.savedInputText and shows inputDialog. It then points the send button at EditSaveListener
 * and closes commentsDialog last.
 */
package com.devlomi.fireapp.comments;

import android.view.View;

class EditClickListener implements View.OnClickListener {
    final CommentMenuClickListener menu;

    EditClickListener(CommentMenuClickListener menu) {
        this.menu = menu;
    }

    public void onClick(View view) {
        menu.adapter.sheet.commentInput.setText(menu.comment.getUsermsg());
        menu.adapter.sheet.savedInputText = menu.adapter.sheet.commentInput.getText().toString();
        menu.adapter.sheet.inputDialog.show();
        menu.adapter.sheet.sendButton.setOnClickListener(new EditSaveListener(this));
        menu.adapter.sheet.commentsDialog.dismiss();
    }
}
