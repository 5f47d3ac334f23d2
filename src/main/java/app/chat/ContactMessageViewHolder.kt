/*
 * Shows a shared contact card with its name and two buttons, save and add. The adapter supplies a
 * ContactCallback through setContactListener. Each bind replaces both click listeners so that they
 * carry the currently bound message, and a tap hands message.getContact() to the callback's onSave
 * or onAdd. With no callback set, taps do nothing.
 */
package app.chat

import com.devlomi.fireapp.R

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import app.chat.holder.GroupMessageViewHolder

import listeners.ContactActionListener
import listeners.ContactCallback

import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.User

class ContactMessageViewHolder(context: Context, itemView: View) :
    GroupMessageViewHolder(
        context, itemView
    ), ContactActionListener {
    private val contactCardContainer: RelativeLayout
    private val contactName: TextView
    private val saveButton: Button
    private val addButton: Button

    /**
     * Read at click time rather than at bind time, so a callback set after bind still receives
     * taps.
     */
    private var contactListener: ContactCallback? = null

    fun getContactCallback(): ContactCallback? = contactListener

    override fun setContactListener(contactListener: ContactCallback?) {
        this.contactListener = contactListener
    }

    override fun bind(message: Message, user: User) {
        super.bind(message, user)
        contactName.text = message.content
        saveButton.setOnClickListener { view: View? ->
            onSaveClicked(
                this,
                message,
                view
            )
        }
        addButton.setOnClickListener { view: View? ->
            onAddClicked(
                this,
                message,
                view
            )
        }
    }

    companion object {
        /**
         * Companion functions have no holder instance, so the holder is passed in to reach its
         * listener.
         */
        private fun onSaveClicked(holder: ContactMessageViewHolder, message: Message, view: View?) {
            if (holder.contactListener != null) holder.contactListener!!.onSave(message.getContact())
        }

        private fun onAddClicked(holder: ContactMessageViewHolder, message: Message, view: View?) {
            if (holder.contactListener != null) holder.contactListener!!.onAdd(message.getContact())
        }
    }

    init {
        contactCardContainer = itemView.findViewById(R.id.contactCardContainer)!!
        contactName = itemView.findViewById(R.id.contactName)!!
        saveButton = itemView.findViewById(R.id.saveButton)!!
        addButton = itemView.findViewById(R.id.addButton)!!
    }
}
