/*
 * Shows a media message while its file is pending. The progress bar stays visible until a local
 * path exists, and from then on the local file is loaded into the image view with Glide.
 */
package app.chat

import com.devlomi.fireapp.R

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar

import app.chat.holder.GroupMessageViewHolder

import com.bumptech.glide.Glide

import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.User

class MediaProgressViewHolder2(context: Context, itemView: View) :
    GroupMessageViewHolder(context, itemView) {
    private val progressBar: ProgressBar
    private val imageView: ImageView

    override fun bind(message: Message, user: User) {
        super.bind(message, user)
        // An empty path counts the same as null, so a blank path keeps the spinner and skips
        // loading.
        progressBar.visibility = if (message.localPath.isNullOrEmpty()) View.VISIBLE else View.GONE

        if (!message.localPath.isNullOrEmpty()) {
            Glide.with(this.itemView.context).load(message.localPath).into(imageView)
        }
    }

    init {
        imageView = itemView.findViewById(R.id.imageview)!!
        progressBar = itemView.findViewById(R.id.progress_bar)!!
    }
}
