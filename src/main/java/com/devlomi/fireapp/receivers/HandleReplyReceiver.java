/*
 * Handles the inline-reply action of a chat notification. It reads the chat's uid and the
 * "extra-chat-id" string, clears that chat's notifications, then hands both to
 * ServiceLauncher.sendReply along with the text typed into the notification. getReplyText pulls
 * that text from the RemoteInput results carried by the same intent.
 */
package com.devlomi.fireapp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.RemoteInput;

import app.media.LogoutHelper;
import app.media.ServiceLauncher;

public class HandleReplyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {


        if (intent != null) {
            if (intent.getAction().equals("intent-action-handle-reply")) {

                String senderUid = intent.getStringExtra("uid");
                // The value of the "extra-chat-id" extra is what gets passed on as the sender
                // name.
                String senderName = intent.getStringExtra("extra-chat-id");


                // Notifications are cleared before the reply is sent, so the notification is gone
                // even if sending fails later.
                LogoutHelper logoutHelper = new LogoutHelper(context);
                //remove notification
                logoutHelper.clearChatNotifications(senderUid,true);

                ServiceLauncher.sendReply(context, senderUid, senderName, getReplyText(intent));
            }

        }
    }



    private String getReplyText(Intent intent) {

        // RemoteInput stores the typed text in a results bundle inside the broadcast intent, under
        // the key the notification action was built with.
        Bundle bundle = RemoteInput.getResultsFromIntent(intent);
        if (bundle != null) {
            CharSequence input = bundle.getCharSequence("KEY_TEXT_REPLY");
            return input.toString();
        }
        // Reached when the intent carries no RemoteInput results, in which case sendReply receives
        // a null text.
        return null;
    }
}
