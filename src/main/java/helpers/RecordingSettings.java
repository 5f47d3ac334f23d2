/*
 * Microphone settings of a voice note: the source OmRecorder pulls from (mic, 16-bit PCM, mono,
 * 44.1 kHz).
 */
package helpers;

import android.media.AudioFormat;
import android.media.MediaRecorder;

import omrecorder.AudioRecordConfig;
import omrecorder.PullableSource;

public class RecordingSettings {

    public static PullableSource audioSource() {
        return new PullableSource.Default(new AudioRecordConfig.Default(
                MediaRecorder.AudioSource.MIC, AudioFormat.ENCODING_PCM_16BIT,
                AudioFormat.CHANNEL_IN_MONO, 44100));
    }
}
