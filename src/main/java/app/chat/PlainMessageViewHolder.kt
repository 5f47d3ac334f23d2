/*
 * Adds nothing to GroupMessageViewHolder; all binding is inherited unchanged.
 */
package app.chat

import com.devlomi.fireapp.R

import android.content.Context
import android.view.View

import app.chat.holder.GroupMessageViewHolder

class PlainMessageViewHolder(context: Context, itemView: View) :
    GroupMessageViewHolder(context, itemView)
