/*
 * Second step of a reply notification. Registered by onCommentPosted on the poster's userprofile
 * node, it reads uname and uimage and, in reply mode, looks up the replied-to comment for
 * ReplyNotifyListener. The text, key and sub key are captured at post time because postComment
 * resets the sheet's reply keys.
 */
package com.devlomi.fireapp.comments;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

class ReplyAuthorListener implements ValueEventListener {

    final CommentSheet sheet;
    final String replySubKey;
    final String commentText;
    final String commentKey;

    ReplyAuthorListener(CommentSheet sheet, String replySubKey, String commentText, String commentKey) {
        this.sheet = sheet;
        this.replySubKey = replySubKey;
        this.commentText = commentText;
        this.commentKey = commentKey;
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        if (snapshot.exists()) {

            Object unameValue = snapshot.child("uname").getValue();
            Object uimageValue = snapshot.child("uimage").getValue();
            String userName = unameValue != null ? unameValue.toString() : null;
            String userImageUrl = uimageValue != null ? uimageValue.toString() : null;


            // isReplying is read when this callback runs, not when the comment was sent. Outside
            // reply mode nothing is sent.
            if (sheet.isReplying) {
                String parentCommentKey;
                Query commentParentQuery;
                // Replying to a reply
                if (!replySubKey.equals("")) {
                    parentCommentKey = replySubKey;
                    commentParentQuery = sheet.commentsRef.child(parentCommentKey);

                    Log.e(sheet.logTag, "sub key: " + parentCommentKey);
                } else {
                    // replying to the parent comment
                    parentCommentKey = sheet.commentsRef.getParent().getKey().toString();
                    commentParentQuery = sheet.commentsRef.getParent();
                }

                commentParentQuery.addListenerForSingleValueEvent(new ReplyNotifyListener(this, userName, userImageUrl, parentCommentKey));
            }

        }
    }

    @Override
    public void onCancelled(DatabaseError error) {

    }

}
