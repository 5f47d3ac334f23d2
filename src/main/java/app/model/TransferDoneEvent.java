/*
 * Posted on the default EventBus by MediaTransferManager when a media upload or download of the
 * message ends, whatever the outcome (done, failed or cancelled); the message's stored state tells
 * which.
 */
package app.model;

public class TransferDoneEvent {
    public final String messageId;

    public TransferDoneEvent(String messageId) {
        this.messageId = messageId;
    }
}
