/*
 * Binds a media message that may still be transferring. While the message has no local path, the
 * progress bar shows. Once a non-empty local path exists, the bar hides and the thumbnail loads
 * from that path.
 */
package app.chat

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import com.bumptech.glide.Glide
import com.devlomi.fireapp.R
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.User
import app.chat.holder.ImageMessageViewHolder

class MediaProgressViewHolder(context: Context, itemView: View) : ImageMessageViewHolder(context, itemView) {
    private val thumbnailImage: ImageView
    private val progressBar: ProgressBar

    init {
        thumbnailImage = itemView.findViewById<ImageView>(R.id.thumbnailImage)
        progressBar = itemView.findViewById<ProgressBar>(R.id.progressBar)
    }

    override fun bind(message: Message, user: User) {
        super.bind(message, user)
        // Null and empty paths are treated alike; both count as the file not being available yet.
        progressBar.setVisibility(if (!message.getLocalPath().isNullOrEmpty()) View.GONE else View.VISIBLE)
        if (!message.getLocalPath().isNullOrEmpty()) {
            Glide.with(itemView.getContext()).load(message.getLocalPath()).into(thumbnailImage)
        }
    }
}
