/*
 * What a chat row reports to the chat screen: a tap, a long press, the options area, the download
 * button and the quoted-reply box, each with the row's position, its view and its message.
 */
package app.chat.adapter.support

import android.view.View
import com.devlomi.fireapp.model.realms.Message

interface ChatItemListener {
    fun onItemClick(position: Int, itemView: View, message: Message)
    fun onItemLongClick(position: Int, itemView: View, message: Message)
    fun onOptionClick(position: Int, itemView: View, message: Message)
    fun onDownloadClick(position: Int, itemView: View, message: Message)
    fun onReplyContainerClick(position: Int, itemView: View, message: Message)
}
