/*
 * Audio routing for a call: wraps the system AudioManager and the device (speakerphone or
 * earpiece) the call audio goes to by default.
 */
package rtc

import android.content.Context
import android.media.AudioManager

class RtcAudioManager private constructor(context: Context) {

    enum class Device { SPEAKER_PHONE, EARPIECE }

    val audioManager: AudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    var defaultDevice = Device.SPEAKER_PHONE
        private set

    fun setDefaultDevice(device: Device) {
        defaultDevice = device
        audioManager.isSpeakerphoneOn = device == Device.SPEAKER_PHONE
    }

    companion object {
        @JvmStatic
        fun create(context: Context) = RtcAudioManager(context)
    }
}
