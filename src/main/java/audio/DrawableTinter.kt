/*
 * Audio focus for calls (the name is the callers'): requests and abandons focus with an
 * AudioFocusRequest from Android 8 and with the stream form before it.
 */
package audio

import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build

/**
 * Requesting returns the AudioFocusRequest it built on Android 8 and later, or null before it; the
 * caller keeps that value and hands it back to abandonAudioFocus together with the same listener.
 */
object DrawableTinter {

    @JvmStatic
    fun requestAudioFocus(
        audioManager: AudioManager,
        listener: AudioManager.OnAudioFocusChangeListener,
        stream: Int,
        gain: Int
    ): AudioFocusRequest? {
        // From Android 8 the stream argument is unused; the request carries voice-call speech
        // attributes and the gain instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val request = AudioFocusRequest.Builder(gain)
                .setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build()
                )
                .setOnAudioFocusChangeListener(listener)
                .build()
            audioManager.requestAudioFocus(request)
            // The grant result is dropped; the request is returned because abandoning needs this
            // same object.
            return request
        }
        @Suppress("DEPRECATION")
        audioManager.requestAudioFocus(listener, stream, gain)
        // Null tells abandonAudioFocus to release focus through the listener.
        return null
    }

    @JvmStatic
    fun abandonAudioFocus(
        audioManager: AudioManager,
        listener: AudioManager.OnAudioFocusChangeListener,
        request: AudioFocusRequest?
    ) {
        // A null request takes the listener path even on Android 8 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && request != null) {
            audioManager.abandonAudioFocusRequest(request)
        } else {
            @Suppress("DEPRECATION")
            audioManager.abandonAudioFocus(listener)
        }
    }
}
