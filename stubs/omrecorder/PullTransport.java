/*
 * Stand-in for OmRecorder: PullTransport, which pulls buffers from a PullableSource until stopped,
 * writes them out and hands each to its OnAudioChunkPulledListener.
 */
package omrecorder;

import android.media.AudioRecord;

import java.io.IOException;
import java.io.OutputStream;

public interface PullTransport {
    void start(OutputStream outputStream) throws IOException;

    void stop();

    PullableSource pullableSource();

    interface OnAudioChunkPulledListener {
        void onAudioChunkPulled(AudioChunk audioChunk);
    }

    class Default implements PullTransport {
        private final PullableSource pullableSource;
        private final OnAudioChunkPulledListener onAudioChunkPulledListener;
        private volatile boolean pull;

        public Default(PullableSource pullableSource, OnAudioChunkPulledListener onAudioChunkPulledListener) {
            this.pullableSource = pullableSource;
            this.onAudioChunkPulledListener = onAudioChunkPulledListener;
        }

        public Default(PullableSource pullableSource) {
            this(pullableSource, null);
        }

        @Override
        public void start(OutputStream outputStream) throws IOException {
            AudioRecord audioRecord = pullableSource.preparedToBePulled();
            pull = true;
            try {
                byte[] buffer = new byte[pullableSource.pullSizeInBytes()];
                while (pull) {
                    int read = audioRecord.read(buffer, 0, buffer.length);
                    if (read < 0) break;
                    if (read == 0) continue;
                    byte[] chunk = java.util.Arrays.copyOf(buffer, read);
                    outputStream.write(chunk);
                    // The listener runs on the pulling thread (the worker thread when driven by
                    // Wav), not on the main thread; OmRecorder itself posts each pulled chunk to
                    // the main thread.
                    if (onAudioChunkPulledListener != null) {
                        onAudioChunkPulledListener.onAudioChunkPulled(new AudioChunk.Bytes(chunk));
                    }
                }
            } finally {
                audioRecord.stop();
                audioRecord.release();
            }
        }

        @Override
        public void stop() {
            pull = false;
        }

        @Override
        public PullableSource pullableSource() {
            return pullableSource;
        }
    }
}
