/*
 * Prepares the sheet for a reply to the menu's comment. It shows the reply panel and label, and
 * stores the displayed username as replyParentKey and the item's getKey() as replyTargetKey. It then
 * opens inputDialog and closes commentsDialog. The send and refresh listeners pass these stored
 * keys to submitComment.
 */
package com.devlomi.fireapp.comments;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;

class ReplyClickListener implements View.OnClickListener {
    final CommentMenuClickListener menu;

    ReplyClickListener(CommentMenuClickListener menu) {
        this.menu = menu;
    }

    public void onClick(View view) {
        menu.adapter.sheet.inputSeparator.setVisibility(View.VISIBLE);
        menu.adapter.sheet.replyToText.setVisibility(View.VISIBLE);
        menu.adapter.sheet.replyParentKey = menu.usernameView.getText().toString();
        menu.adapter.sheet.replyTargetKey = menu.adapter.getRef(menu.position).getKey();
        // The username is HTML-escaped first, so characters such as < or & show as text instead of
        // being parsed by Html.fromHtml.
        String html = "Replying to: <font color=#03A9F4>@" + TextUtils.htmlEncode(menu.usernameView.getText().toString()) + "</font>";
        menu.adapter.sheet.replyToText.setText(Html.fromHtml(html));
        menu.adapter.sheet.inputDialog.show();
        menu.adapter.sheet.commentsDialog.dismiss();
    }
}
