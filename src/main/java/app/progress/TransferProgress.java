/*
 * The latest progress (0 to 100) of one running media transfer, kept by MediaTransferManager in its
 * progressMap under the message id, with the chat the message belongs to.
 */
package app.progress;

public class TransferProgress {
    private final int progress;
    private final String chatId;
    private final String messageId;

    public TransferProgress(int progress, String chatId, String messageId) {
        this.progress = progress;
        this.chatId = chatId;
        this.messageId = messageId;
    }

    public int getProgress() {
        return progress;
    }

    public String getChatId() {
        return chatId;
    }

    public String getMessageId() {
        return messageId;
    }
}
