/*
 * Stand-in for OmRecorder: AudioChunk, one pulled buffer of 16-bit PCM.
 */
package omrecorder;

public interface AudioChunk {
    double maxAmplitude();

    byte[] toBytes();

    class Bytes implements AudioChunk {
        private final byte[] bytes;

        public Bytes(byte[] bytes) {
            this.bytes = bytes;
        }

        @Override
        public double maxAmplitude() {
            int max = 0;
            for (int i = 0; i + 1 < bytes.length; i += 2) {
                int sample = (short) ((bytes[i] & 0xFF) | (bytes[i + 1] << 8));
                max = Math.max(max, Math.abs(sample));
            }
            return max;
        }

        @Override
        public byte[] toBytes() {
            return bytes;
        }
    }
}
