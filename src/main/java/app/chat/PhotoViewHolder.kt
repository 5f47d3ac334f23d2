/*
 * Binds a photo message. It uses the local file when the message has a local path that still
 * exists on disk. Otherwise it loads the remote image URL with Glide into the same ImageView, and
 * any load error is only printed.
 */
package app.chat

import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.core.view.ViewCompat
import com.bumptech.glide.Glide
import com.devlomi.fireapp.R
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.User
import app.chat.holder.ImageMessageViewHolder
import java.io.File

class PhotoViewHolder(context: Context, itemView: View) : ImageMessageViewHolder(context, itemView) {
    private var photoImage: ImageView = itemView.findViewById(R.id.photoImage)


    override fun bind(message: Message, user: User) {
        super.bind(message, user)
        ViewCompat.setTransitionName(photoImage, null)

        // A null path and a stale path whose file no longer exists both fall back to the remote
        // URL.
        if (message.getLocalPath() == null) {
            try {
                Glide.with(context).load(message.getImageUrl()).into(photoImage)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            val imageFile = File(message.getLocalPath())
            if (!imageFile.exists()) {
                try {
                    Glide.with(context).load(message.getImageUrl()).into(photoImage)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                try {
                    Glide.with(context).load(Uri.fromFile(File(message.getLocalPath()))).into(photoImage)
                    // The shared transition name is set only on the local-file branch. It is keyed
                    // by message id, so each row's image gets its own name.
                    ViewCompat.setTransitionName(photoImage, message.messageId)
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                }
            }
        }
    }
}
