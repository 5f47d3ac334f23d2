/*
 * Posted by AudioService when the audio message id has played to its end (duration in ms).
 */
package events;

public class AudioCompletedEvent {
    public final String id;
    public final int pos;
    public final int duration;

    public AudioCompletedEvent(String id, int pos, int duration) {
        this.id = id;
        this.pos = pos;
        this.duration = duration;
    }
}
