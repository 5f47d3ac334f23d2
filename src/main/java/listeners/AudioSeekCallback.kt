/*
 * A voice or audio row's seek bar was dragged: the message and the new position out of max.
 */
package listeners

import com.devlomi.fireapp.model.realms.Message

interface AudioSeekCallback {
    fun onSeek(message: Message, progress: Int, max: Int)
}
