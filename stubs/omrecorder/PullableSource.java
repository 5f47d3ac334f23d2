/*
 * Stand-in for OmRecorder: PullableSource, a microphone opened through AudioRecord from which a
 * transport pulls PCM buffers.
 */
package omrecorder;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;

public interface PullableSource {
    AudioRecordConfig config();

    AudioRecord preparedToBePulled();

    int pullSizeInBytes();

    class Default implements PullableSource {
        private final AudioRecordConfig config;
        private final int pullSizeInBytes;

        public Default(AudioRecordConfig config) {
            this.config = config;
            int minimum = AudioRecord.getMinBufferSize(config.frequency(), channels(config), config.audioEncoding());
            this.pullSizeInBytes = minimum > 0 ? minimum : 4096;
        }

        @Override
        public AudioRecordConfig config() {
            return config;
        }

        @SuppressLint("MissingPermission")
        @Override
        public AudioRecord preparedToBePulled() {
            AudioRecord audioRecord = new AudioRecord(config.audioSource(), config.frequency(),
                    channels(config), config.audioEncoding(), pullSizeInBytes);
            audioRecord.startRecording();
            return audioRecord;
        }

        @Override
        public int pullSizeInBytes() {
            return pullSizeInBytes;
        }

        private static int channels(AudioRecordConfig config) {
            return config.channelPositionMask() == 0 ? AudioFormat.CHANNEL_IN_MONO : config.channelPositionMask();
        }
    }
}
