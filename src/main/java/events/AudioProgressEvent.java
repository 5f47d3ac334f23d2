/*
 * Posted by AudioService while the audio message id plays: its playback progress (ms) and the waveform
 * bytes of the moment.
 */
package events;

public class AudioProgressEvent {
    public final String id;
    public final int pos;
    public final int progress;
    public final byte[] waveform;

    public AudioProgressEvent(String id, int pos, int progress, byte[] waveform) {
        this.id = id;
        this.pos = pos;
        this.progress = progress;
        this.waveform = waveform;
    }
}
