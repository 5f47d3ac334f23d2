/*
 * Binds a text message. After the view has been laid out, it switches the row's LinearLayout
 * between horizontal and vertical stacking depending on how long the text is.
 */
package app.chat

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.aghajari.emojiview.view.AXEmojiTextView
import com.devlomi.fireapp.R
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.User
import app.chat.holder.ImageMessageViewHolder

class TextViewHolder(context: Context, itemView: View) :
    ImageMessageViewHolder(context, itemView) {
    private val messageText: AXEmojiTextView

    init {
        messageText = itemView.findViewById(R.id.messageText)
    }

    // Texts longer than 30 characters stack the layout vertically.
    private fun updateOrientation(holder: TextViewHolder, layout: LinearLayout) {
        android.util.Log.d("EmojiTextView", "Line Count: " + holder.messageText.getLineCount());

        // The test counts characters, not lines: 31 characters go vertical, while exactly 30 stay
        // horizontal. The line count is only logged.
        if (holder.messageText.length() > 30) {
            android.util.Log.d("EmojiTextView", "Multi-line text detected");
            layout.setOrientation(LinearLayout.VERTICAL);
        } else {
            android.util.Log.d("EmojiTextView", "Single-line text detected");
            layout.setOrientation(LinearLayout.HORIZONTAL);
        }
    }

    override fun bind(message: Message, user: User) {
        super.bind(message, user)
        messageText.text = message.getContent()
        val layout = itemView.findViewById<LinearLayout>(R.id.layout)
        // Posting defers the check until the new text has been laid out, because getLineCount
        // returns 0 while a TextView has no layout.
        messageText.post(Runnable {
            updateOrientation(this, layout)
        })
    }
}
