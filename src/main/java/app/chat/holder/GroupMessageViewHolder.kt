/*
 * Adds the sender's name to group chat rows after the base binding. Nothing changes for chats that
 * are not groups or for layouts without group_name. In a group, the view shows the matching
 * member's user name, or the message's fallback sender name when no member matches.
 */
package app.chat.holder

import android.content.Context
import android.view.View
import android.widget.TextView
import app.media.UserLookup
import com.devlomi.fireapp.R
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.User

abstract class GroupMessageViewHolder(
    context: Context,
    itemView: View
) : MessageViewHolder(context, itemView) {

    private val groupNameView: TextView? = itemView.findViewById(R.id.group_name)

    override fun bind(message: Message, user: User) {
        super.bind(message, user)
        if (!user.isGroupBool) return

        val nameView = groupNameView ?: return
        nameView.visibility = View.VISIBLE

        val member = UserLookup.findMember(
            message.getSenderId(),
            user.group.members
        )

        if (member != null) {
            // A matched member whose userName is null leaves the view empty.
            nameView.text = member.userName ?: ""
        } else {
            nameView.text = message.getFallbackSenderName()
        }
    }
}
