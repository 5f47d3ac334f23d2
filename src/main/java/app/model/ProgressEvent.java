/*
 * Posted on the default EventBus by MediaTransferManager at each progress tick of a media upload
 * or download: the message id and the percentage (0 to 100) transferred so far.
 */
package app.model;

public class ProgressEvent {
    public final String messageId;
    public final int progress;

    public ProgressEvent(String messageId, int progress) {
        this.messageId = messageId;
        this.progress = progress;
    }
}
