/*
 * Binds an image message. The caption shows only when the status is 2, the thumbnail loads with
 * Glide, and taps on the download button go to the listener held by the base holder.
 */
package app.chat

import android.content.Context
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.devlomi.fireapp.R
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.User
import app.chat.holder.ImageMessageViewHolder

class ImageViewHolder(context: Context, itemView: View) :
    ImageMessageViewHolder(context, itemView) {
    private val photoImage: ImageView
    private val downloadButton2: ImageButton
    private val captionText3: TextView

    init {
        photoImage = itemView.findViewById<ImageView>(R.id.photoImage)
        downloadButton2 = itemView.findViewById<ImageButton>(R.id.downloadButton2)
        captionText3 = itemView.findViewById<TextView>(R.id.captionText3)
    }

    override fun bind(message: Message, user: User) {
        super.bind(message, user)
        // Every other status hides the caption, so a recycled row never keeps an earlier caption
        // visible.
        if (message.status != 2) {
            captionText3.visibility = View.GONE
        } else {
            captionText3.visibility = View.VISIBLE
            captionText3.text = message.getText()
        }
        Glide.with(context).load(message.getThumb()).into(photoImage)
        // Each bind installs a fresh click listener that captures the current message, replacing
        // the one from the previous binding.
        downloadButton2.setOnClickListener(View.OnClickListener { v: View ->
            handleButtonClick(this, message, v)
        })
    }

    /**
     * Handles click on the download button.
     */
    private fun handleButtonClick(holder: ImageViewHolder, message: Message, v: View) {
        val listener = holder.listener
        // With no listener set, the click is ignored. Otherwise it reports the current adapter
        // position, the row view and the message.
        if (listener != null) {
            listener.onItemClick(holder.adapterPosition, holder.itemView, message)
        }
    }
}
