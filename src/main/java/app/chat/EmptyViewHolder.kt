/*
 * A RecyclerView holder for rows that need no views looked up and no binding.
 */
package app.chat

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
