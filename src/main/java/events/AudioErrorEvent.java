/*
 * Posted by AudioService when the audio message id cannot be played.
 */
package events;

public class AudioErrorEvent {
    public final String id;
    public final int pos;

    public AudioErrorEvent(String id, int pos) {
        this.id = id;
        this.pos = pos;
    }
}
