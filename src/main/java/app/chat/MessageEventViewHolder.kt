/*
 * Shows a group event message as one line of text: bind passes the message content and the bound
 * user's group members to GroupEvent.extractString and puts the result in the text view found at
 * construction.
 */
package app.chat

import com.devlomi.fireapp.R

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.devlomi.fireapp.model.realms.GroupEvent
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.User

class MessageEventViewHolder(context: Context, itemView: View) :
    RecyclerView.ViewHolder(itemView) {
    private val messageTextView: TextView

    fun bind(message: Message, user: User) {
        val content = message.content
        val list = user.group.members
        messageTextView.text = GroupEvent.extractString(content, list)
    }

    init {
        messageTextView = itemView.findViewById(R.id.messageTextView)!!
    }
}
