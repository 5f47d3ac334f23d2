/*
 * Holds one TextView, looked up by id once when the holder is built.
 */
package app.chat

import android.view.View
import com.devlomi.fireapp.R
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class TextViewHolder2(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val text: TextView

    init {
        text = itemView.findViewById(R.id.text)
    }
}
