/*
 * Tells whether sound goes to an external output (wired headset or headphones, a USB headset or a
 * Bluetooth device) rather than the phone's own speaker or earpiece; the audio and calling
 * services route by it.
 */
package app.media;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;

public class AudioDeviceUtils {

    public static boolean hasExternalAudioOutput(AudioManager audioManager) {
        for (AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            switch (device.getType()) {
                case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                case AudioDeviceInfo.TYPE_USB_HEADSET:
                case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
                case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
                case AudioDeviceInfo.TYPE_BLE_HEADSET:
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    public static boolean isExternalAudioDeviceConnected(AudioManager audioManager) {
        return audioManager != null && hasExternalAudioOutput(audioManager);
    }
}
