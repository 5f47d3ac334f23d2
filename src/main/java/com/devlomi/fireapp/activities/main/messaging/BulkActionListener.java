/*
 * Handles the choice made in the delete dialog for the messages selected in ChatActivity. Action 0
 * cancels pending transfers and deletes each message with flag z, then clears the selection and
 * leaves selection mode. Action 2 fetches the server time once for each message and, when the
 * message has not expired, writes Boolean.TRUE to its server reference; MediaSaveListener then
 * does the local cleanup on success.
 */
package com.devlomi.fireapp.activities.main.messaging;

import app.dialogs.DeleteDialog;

import android.widget.Toast;

import app.media.ChatRepository;
import app.media.ContentLimits;
import app.media.DateUtils;
import app.messages.MessageTypes;

import com.devlomi.fireapp.R;
import com.devlomi.fireapp.model.realms.Message;

import java.util.List;

import com.devlomi.fireapp.utils.MediaTransferManager;

class BulkActionListener implements DeleteDialog.ActionListener {
    final ChatActivity chatActivity;
    final List messages;

    BulkActionListener(ChatActivity chatActivity, List list) {
        this.chatActivity = chatActivity;
        messages = list;
    }

    /**
     * The server time is compared with the message timestamp parsed as a long. An expired message
     * only shows a toast and nothing is written. A non-numeric timestamp throws
     * NumberFormatException. The reference depends on the chat user's group and broadcast flags
     * and on their uid.
     */
    private void sendMessageIfNew(Message message, Long expiryTimestamp) {
        if (DateUtils.isExpired(expiryTimestamp, Long.parseLong(message.getTimestamp()))) {
            Toast.makeText(chatActivity, R.string.delete_for_everyone_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        ContentLimits.getMessageRef(message.getMessageId(),
            chatActivity.user.isGroupBool(),
            chatActivity.user.isBroadcastBool(), chatActivity.user.getUid()).
            setValue(Boolean.TRUE).addOnSuccessListener(new MediaSaveListener(this, message));
    }

    /**
     * Shows the same toast as the expired case.
     */
    private void showSendError(Throwable th) {
        Toast.makeText(chatActivity, R.string.delete_for_everyone_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActionSelected(int i, boolean z) {
        // Any action other than 0 and 2 does nothing and leaves selection mode on.
        if (i != 0) {
            if (i == 2) {
                for (Message message : (List<Message>)messages) {
                    chatActivity.getDisposables().add(chatActivity.userRepository.getServerTime().subscribe(
                        l -> sendMessageIfNew(message, (Long) l), th -> showSendError((Throwable) th)));
                }
                // Unlike action 0, this path does not clear the view-model selection.
                chatActivity.exitSelectionMode();
            }
        } else {
            for (Message message : (List<Message>) messages) {
                // Same cancellation rule as MediaSaveListener; z is passed straight to
                // deleteMessage.
                if (message.getTransferState() == 1) {
                    if (MessageTypes.isMediaType(message.getType())) {
                        MediaTransferManager.cancelUploadById(message.getMessageId());
                    } else {
                        MediaTransferManager.cancelTransferById(message.getMessageId());
                    }
                }
                ChatRepository.getInstance().
                   deleteMessage(message.getChatId(), message.getMessageId(), z);
            }
            ChatActivity.getViewModel(chatActivity).clearSelection();
            chatActivity.exitSelectionMode();
        }
    }
}
