/*
 * A voice or audio row that follows the playback progress of its message (keyed by message id)
 * and reports seek drags.
 */
package listeners

import androidx.lifecycle.LiveData
import playback.AudioProgressState

interface AudioProgressAware {
    fun setLiveData(liveData: LiveData<Map<String, AudioProgressState>>?)
    fun setSeekListener(listener: AudioSeekCallback?)
}
