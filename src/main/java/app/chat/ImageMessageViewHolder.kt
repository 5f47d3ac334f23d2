/*
 * Loads a message's picture into an image view with Glide. It prefers the local file when its path
 * is set and the file exists, and otherwise falls back to the message's thumbnail (its Base64
 * thumbnail, else the remote URL).
 */
package app.chat

import com.devlomi.fireapp.R

import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.ImageView

import androidx.core.view.ViewCompat

import app.chat.holder.GroupMessageViewHolder

import com.bumptech.glide.Glide

import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.User

import java.io.File

class ImageMessageViewHolder(context: Context, itemView: View) :
    GroupMessageViewHolder(context, itemView) {
    private val imageView: ImageView = itemView.findViewById(R.id.imageView)!!

    override fun bind(message: Message, user: User) {
        super.bind(message, user)

        // Load failures are caught and printed, so a bad URL or path does not make the bind throw.
        if (message.localPath == null) {
            try {
                Glide.with(context).load(message.thumbnailUrl).into(imageView)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        } else {
            if (!File(message.localPath).exists()) {
                try {
                    Glide.with(context).load(message.thumbnailUrl).into(imageView)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            } else {
                try {
                    Glide.with(context).load(Uri.fromFile(File(message.localPath)))
                        .into(imageView)
                } catch (ex: IllegalArgumentException) {
                    ex.printStackTrace()
                }

                // Called with the message id only when the image comes from a local file; thumbnail
                // loads skip it.
                ViewCompat.setTransitionName(imageView, message.messageId)
            }
        }
    }
}
