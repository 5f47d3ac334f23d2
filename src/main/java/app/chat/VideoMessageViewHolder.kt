/*
 * Shows a video message as a thumbnail with its display text and a button that is visible only for
 * status 2. The thumbnail comes from the local URI when the local file exists and from the
 * message's thumbnail (its Base64 thumbnail, else the remote URL) otherwise. A tap on the button
 * goes to the inherited item listener with the adapter position.
 */
package app.chat

import com.devlomi.fireapp.R

import android.content.Context
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import app.chat.holder.GroupMessageViewHolder

import app.media.FileUtils

import com.bumptech.glide.Glide

import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.User

class VideoMessageViewHolder(context: Context, itemView: View) :
    GroupMessageViewHolder(context, itemView) {
    private val imageView: ImageView = itemView.findViewById(R.id.imageView)!!
    private val downloadButton3: ImageButton = itemView.findViewById(R.id.downloadButton3)!!
    private val fileSize: TextView = itemView.findViewById(R.id.fileSize)!!

    override fun bind(message: Message, user: User) {
        super.bind(message, user)
        fileSize.text = message.displayText
        // A null path and a path whose file is missing both fall back to the message's thumbnail.
        if (message.localPath == null || !FileUtils.fileExists(message.localPath)
        ) {
            Glide.with(context).load(message.thumbnailUrl).into(imageView)
        } else {
            Glide.with(context).load(message.localUri).into(imageView)
        }
        downloadButton3.visibility =
            if (message.status == 2) View.VISIBLE else View.GONE
        if (downloadButton3 != null) {
            downloadButton3.setOnClickListener { view ->
                onItemClicked(
                    this@VideoMessageViewHolder,
                    message,
                    view
                )
            }
        }
    }

    companion object  {

        /**
         * Nothing happens when no listener is set; the position is read at click time, so it
         * reflects any moves since bind.
         */
        private fun onItemClicked(holder: VideoMessageViewHolder, message: Message, view: View) {
            if (holder.listener == null) {
                return
            }
            holder.listener!!.onItemClick(holder.adapterPosition, holder.itemView, message)
        }
    }
}
