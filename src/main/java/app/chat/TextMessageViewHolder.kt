/*
 * Shows a text message in an emoji-capable text view. After the text is laid out, it switches the
 * outer layout between side-by-side and stacked arrangement based on the text's length.
 */
package app.chat

import com.devlomi.fireapp.R

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.LinearLayout

import com.aghajari.emojiview.view.AXEmojiTextView

import app.chat.holder.GroupMessageViewHolder

import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.User

class TextMessageViewHolder(context: Context, itemView: View) :
    GroupMessageViewHolder(context, itemView) {
    private val textView: AXEmojiTextView

    override fun bind(message: Message, user: User) {
        super.bind(message, user)
        textView.text = message.content



        // Looked up on every bind, because outerLayout is not kept as a field.
        val linearLayout = itemView.findViewById<LinearLayout>(R.id.outerLayout)!!

        // Post so the orientation is chosen after the text is laid out
        textView.post {
            updateOrientation(this@TextMessageViewHolder, linearLayout)
        }


    }

    companion object {
        /**
         * Orientation depends only on character count: 31 or more characters give VERTICAL, and 30
         * or fewer give HORIZONTAL. The line count is only logged.
         */
        private fun updateOrientation(holder: TextMessageViewHolder, layout: LinearLayout) {
            val totalLines = holder.textView.lineCount
            Log.d("EmojiTextView", "Line Count: $totalLines")

            if (holder.textView.length() > 30) {
                Log.d("EmojiTextView", "Multi-line text detected")
                layout.orientation = LinearLayout.VERTICAL
            } else {
                Log.d("EmojiTextView", "Single-line text detected")
                layout.orientation = LinearLayout.HORIZONTAL
            }
        }
    }

    init {
        textView = itemView.findViewById(R.id.textView)!!
    }
}
