/*
 * Received group row; it adds no binding of its own to the group superclass.
 */
package app.chat.holder

import android.content.Context
import android.view.View

class ReceivedGroupMessageViewHolder(
    context: Context,
    itemView: View
) : GroupMessageViewHolder(context, itemView)
