/*
 * Handles the mark-as-read action of a chat notification. It first clears the chat's notifications
 * through LogoutHelper, then branches on the "isGroup" extra: a group is marked read through
 * ChatRepository, while a one-to-one chat goes to CurrentUser.deleteChatMedia.
 */
package com.devlomi.fireapp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.firebase.sync.CurrentUser;
import app.media.ChatRepository;
import app.media.LogoutHelper;

public class MarkAsReadReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent != null && intent.getAction().equals("intent-action-mark-as-read")) {

            // The chat id extra serves as the uid both for clearing notifications and for the read
            // update.
            String senderUid = intent.getStringExtra("extra-chat-id");
            // Defaults to false, so an intent without the extra takes the one-to-one branch.
            boolean isGroup = intent.getBooleanExtra("isGroup", false);

            //clear notification
            LogoutHelper logoutHelper = new LogoutHelper(context);
            logoutHelper.clearChatNotifications(senderUid, true);

            //mark chat as read
            markChatAsRead(context, isGroup, senderUid);


        }

    }

    /**
     * Only the group branch calls a mark-read method; the other branch calls deleteChatMedia with
     * the context and the chat id.
     */
    private void markChatAsRead(Context context, boolean isGroup, String senderUid) {
        if (isGroup) {
            ChatRepository.getInstance().markGroupMessagesRead(senderUid);
        } else {

            CurrentUser currentUser = new CurrentUser();
            currentUser.deleteChatMedia(context, senderUid);


        }
    }


}
