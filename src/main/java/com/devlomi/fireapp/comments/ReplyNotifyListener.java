/*
 * Final step of a reply notification. It reads the uid of the replied-to comment and sends an
 * FcmNotificationSender message to topic "/topics/" + that uid. The title uses the replier's name
 * from ReplyAuthorListener, not the sheet's commenterName. The body is the reply text in single
 * quotes, and the video id, the new comment key and the image URL are passed along.
 */
package com.devlomi.fireapp.comments;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import app.shorts.ShortsFragment;

class ReplyNotifyListener implements ValueEventListener {

    private final ReplyAuthorListener listener;
    private final String commenterName;
    private final String imageUrl;
    private final String subKey;

    ReplyNotifyListener(ReplyAuthorListener listener, String commenterName, String imageUrl, String subKey) {
        this.listener = listener;
        this.commenterName = commenterName;
        this.imageUrl = imageUrl;
        this.subKey = subKey;
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        Object uidValue = snapshot.child("uid").getValue();
        if (uidValue == null) {
            return;
        }
        String parentId = uidValue.toString();

        FcmNotificationSender fcmNotificationSender = new FcmNotificationSender("/topics/" + parentId,
                "'" + listener.commentText + "'",
                commenterName + " replied to your comment.",
                listener.sheet.getContext(), listener.sheet.getActivity(), ShortsFragment.pendingVideoId,
                listener.commentKey, listener.sheet.commentsRef.getParent().getKey().toString(), imageUrl);
        fcmNotificationSender.sendNotification();
        // subKey is used only in this log line.
        Log.e(listener.sheet.logTag, "fetched key: " + subKey + "subs id is " + listener.replySubKey + "uId is: " + parentId);
    }

    @Override
    public void onCancelled(DatabaseError error) {

    }
}
