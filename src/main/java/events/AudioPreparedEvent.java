/*
 * Posted on the EventBus by AudioService when the audio message id (at list position pos) is ready
 * to play; duration in ms.
 */
package events;

public class AudioPreparedEvent {
    public final String id;
    public final int pos;
    public final int duration;

    public AudioPreparedEvent(String id, int pos, int duration) {
        this.id = id;
        this.pos = pos;
        this.duration = duration;
    }
}
