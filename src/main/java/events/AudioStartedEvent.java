/*
 * Posted by AudioService when playback of the audio message id starts, on the given audio stream
 * (music or voice call).
 */
package events;

public class AudioStartedEvent {
    public final String id;
    public final int pos;
    public final int streamType;

    public AudioStartedEvent(String id, int pos, int streamType) {
        this.id = id;
        this.pos = pos;
        this.streamType = streamType;
    }
}
