/*
 * Stand-in for OmRecorder: OmRecorder, the factory of recorders.
 */
package omrecorder;

import java.io.File;

public final class OmRecorder {
    private OmRecorder() {
    }

    public static Recorder wav(PullTransport pullTransport, File file) {
        return new Wav(pullTransport, file);
    }
}
