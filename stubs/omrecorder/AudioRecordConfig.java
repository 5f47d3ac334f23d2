/*
 * Stand-in for OmRecorder (com.kailashdabhi:om-recorder): AudioRecordConfig, the microphone
 * settings (source, PCM encoding, channels, sample rate) of a recording.
 */
package omrecorder;

import android.media.AudioFormat;

public interface AudioRecordConfig {
    int channelPositionMask();

    int audioEncoding();

    int audioSource();

    int frequency();

    byte bitsPerSample();

    class Default implements AudioRecordConfig {
        private final int audioSource;
        private final int audioEncoding;
        private final int channelPositionMask;
        private final int frequency;

        public Default(int audioSource, int audioEncoding, int channelPositionMask, int frequency) {
            this.audioSource = audioSource;
            this.audioEncoding = audioEncoding;
            this.channelPositionMask = channelPositionMask;
            this.frequency = frequency;
        }

        @Override
        public int channelPositionMask() {
            return channelPositionMask;
        }

        @Override
        public int audioEncoding() {
            return audioEncoding;
        }

        @Override
        public int audioSource() {
            return audioSource;
        }

        @Override
        public int frequency() {
            return frequency;
        }

        @Override
        public byte bitsPerSample() {
            return (byte) (audioEncoding == AudioFormat.ENCODING_PCM_8BIT ? 8 : 16);
        }
    }
}
