/*
 * Posted by AudioService when playback of the audio message id is stopped.
 */
package events;

public class AudioStoppedEvent {
    public final String id;
    public final int pos;

    public AudioStoppedEvent(String id, int pos) {
        this.id = id;
        this.pos = pos;
    }
}
