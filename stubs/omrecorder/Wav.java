/*
 * Stand-in for OmRecorder: Wav, a Recorder writing the pulled PCM to a file on a worker thread
 * and, when stopped, putting a RIFF/WAVE header with the final sizes in front of it.
 */
package omrecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

final class Wav implements Recorder {
    private static final int HEADER_SIZE = 44;

    private final PullTransport pullTransport;
    private final File file;
    private Thread worker;
    private volatile IOException failure;

    Wav(PullTransport pullTransport, File file) {
        this.pullTransport = pullTransport;
        this.file = file;
    }

    @Override
    public synchronized void startRecording() {
        if (worker != null) return;
        worker = new Thread(() -> {
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(new byte[HEADER_SIZE]);
                pullTransport.start(out);
            } catch (IOException e) {
                failure = e;
            }
        }, "omrecorder-wav");
        worker.start();
    }

    @Override
    public synchronized void stopRecording() throws IOException {
        pullTransport.stop();
        if (worker != null) {
            try {
                worker.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            worker = null;
        }
        if (failure != null) throw failure;
        writeHeader();
    }

    private void writeHeader() throws IOException {
        AudioRecordConfig config = pullTransport.pullableSource().config();
        int channels = config.channelPositionMask() == android.media.AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
        int bits = config.bitsPerSample();
        int rate = config.frequency();
        try (RandomAccessFile wav = new RandomAccessFile(file, "rw")) {
            long dataSize = Math.max(0, wav.length() - HEADER_SIZE);
            wav.seek(0);
            wav.writeBytes("RIFF");
            wav.writeInt(Integer.reverseBytes((int) (dataSize + 36)));
            wav.writeBytes("WAVEfmt ");
            wav.writeInt(Integer.reverseBytes(16));
            wav.writeShort(Short.reverseBytes((short) 1));
            wav.writeShort(Short.reverseBytes((short) channels));
            wav.writeInt(Integer.reverseBytes(rate));
            wav.writeInt(Integer.reverseBytes(rate * channels * bits / 8));
            wav.writeShort(Short.reverseBytes((short) (channels * bits / 8)));
            wav.writeShort(Short.reverseBytes((short) bits));
            wav.writeBytes("data");
            wav.writeInt(Integer.reverseBytes((int) dataSize));
        }
    }
}
