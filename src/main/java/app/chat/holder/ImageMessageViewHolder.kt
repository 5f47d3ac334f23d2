/*
 * Extends the base binding by setting the play_image icon from the message's media type through
 * MessageListUtils; rows without that view skip this step.
 */
package app.chat.holder

import android.content.Context
import android.view.View
import android.widget.ImageView
import app.media.MessageListUtils
import com.devlomi.fireapp.R
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.User

abstract class ImageMessageViewHolder(
    context: Context,
    itemView: View
) : MessageViewHolder(context, itemView) {

    private val iconView: ImageView? = itemView.findViewById(R.id.play_image)

    override fun bind(message: Message, user: User) {
        super.bind(message, user)
        iconView?.setImageResource(MessageListUtils.getIconRes(message.getMediaType()))
    }
}
