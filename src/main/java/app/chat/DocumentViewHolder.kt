/*
 * Binds a document message row. After the shared base binding, it shows the file's extension in
 * capitals, the file name, the caption and a tinted icon.
 */
package app.chat

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.devlomi.fireapp.R
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.User
import app.chat.holder.ImageMessageViewHolder
import app.media.FileUtils2
import app.graphics.DrawableTinter
import java.util.Locale

class DocumentViewHolder(context: Context, itemView: View) :
    ImageMessageViewHolder(context, itemView) {
    private val captionText2 = itemView.findViewById<TextView>(R.id.captionText2)
    private val fileNameText = itemView.findViewById<TextView>(R.id.fileNameText)
    private val extensionText = itemView.findViewById<TextView>(R.id.extensionText)
    private val iconImage = itemView.findViewById<ImageView>(R.id.iconImage)
    override fun bind(message: Message, user: User) {
        super.bind(message, user)
        // Locale.ROOT keeps the upper-casing the same whatever the device language is, so the
        // extension text does not change between devices.
        val upperCase = FileUtils2.getFileExtensionFromPath(
            message.getFileName()
        ).uppercase(Locale.ROOT)
        extensionText.text = upperCase
        fileNameText.text = message.fileName
        captionText2.text = message.caption
        // The tint flag is true for every message status except 2.
        DrawableTinter.applyTint(iconImage, message.status != 2, true)
    }
}
