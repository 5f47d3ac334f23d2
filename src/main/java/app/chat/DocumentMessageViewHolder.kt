/*
 * Shows a document message as an icon with its file name, size and an uppercased extension label,
 * on top of the shared group message binding.
 */
package app.chat

import com.devlomi.fireapp.R

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import app.chat.holder.GroupMessageViewHolder

import app.media.FileUtils2

import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.User

import app.graphics.DrawableTinter

class DocumentMessageViewHolder(context: Context, itemView: View) :
    GroupMessageViewHolder(context, itemView) {
    private val docIcon: ImageView
    private val fileName: TextView
    private val fileType: TextView
    private val fileSize: TextView

    override fun bind(message: Message, user: User) {
        super.bind(message, user)
        // The label comes from the extension found in the path; if that extension is pdf, the
        // label reads PDF.
        val fileExt = FileUtils2.getFileExtensionFromPath(message.fileName)
        val fileType = fileExt.uppercase()
        this.fileType.text = fileType
        fileName.text = message.fileName
        fileSize.text = message.fileSize


        // The icon tint depends only on whether status differs from 2, the same test the audio
        // holder uses.
        DrawableTinter.tint(docIcon, message.status != 2, true)
    }

    init {
        docIcon = itemView.findViewById(R.id.docIcon)!!
        fileName = itemView.findViewById(R.id.fileName)!!
        fileType = itemView.findViewById(R.id.fileType)!!
        fileSize = itemView.findViewById(R.id.fileSize)!!
    }
}
