/*
 * After a message's server reference has been written, this cancels any transfer still pending for
 * that message and removes it through ChatRepository. onSuccess just forwards to onMessageSent.
 */
package com.devlomi.fireapp.activities.main.messaging;

import app.media.ChatRepository;
import app.messages.MessageTypes;

import com.devlomi.fireapp.model.realms.Message;
import com.devlomi.fireapp.utils.MediaTransferManager;
import com.google.android.gms.tasks.OnSuccessListener;

class MediaSaveListener implements OnSuccessListener<Void> {
    final BulkActionListener bulkActionListener;
    final Message message;

    MediaSaveListener(BulkActionListener bulkActionListener, Message message) {
        this.bulkActionListener = bulkActionListener;
        this.message = message;
    }

    public void onMessageSent(Void unused) {
        // A transfer is cancelled only when the transfer state equals 1. Media types cancel by
        // upload and all others by transfer, both keyed by message id.
        if (message.getTransferState() == 1) {
            if (MessageTypes.isMediaType(message.getType())) {
                MediaTransferManager.cancelUploadById(message.getMessageId());
            } else {
                MediaTransferManager.cancelTransferById(message.getMessageId());
            }
        }
        // Runs whatever the transfer state is.
        ChatRepository.getInstance().
            deleteMessagesForChat(message.getMessageId());
    }

    @Override
    public void onSuccess(Void unused) {
        onMessageSent(unused);
    }
}
