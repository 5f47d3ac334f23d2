/*
 * The playback state of one voice/audio message as the rows show it: the time text, the seek
 * position and its maximum (-1 = leave as it is), whether it plays, and the wave data of the frame.
 */
package playback

class AudioProgressState(
    val text: String?,
    val progress: Int,
    val max: Int,
    val isPlaying: Boolean,
    val waveData: ByteArray? = null
)
