/*
 * Rows of the chat list over the stored chats (a live RealmResults): the user's name and photo,
 * the last message with its delivery icon for own messages, the time, the unread count and the
 * pin mark. typingStatHashmap keeps the typing state the fragment reports per chat, so a row that
 * is bound again keeps showing "typing" instead of the last message. A search query narrows the
 * rows to chats whose user name contains it. Taps, long presses and avatar taps go to the
 * ChatListener.
 */
package app.chats

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.media.MessagePreviews
import app.messages.MessageTypes
import com.bumptech.glide.Glide
import com.devlomi.fireapp.R
import com.devlomi.fireapp.model.realms.Chat
import com.devlomi.fireapp.model.realms.GroupEvent
import com.devlomi.fireapp.model.realms.User
import com.google.firebase.auth.FirebaseAuth
import io.realm.RealmRecyclerViewAdapter
import io.realm.RealmResults
import v4.TypingText

class ChatsAdapter(
    private val chats: RealmResults<Chat>?,
    autoUpdate: Boolean,
    private val activity: Activity,
    private val listener: ChatListener
) : RealmRecyclerViewAdapter<Chat, ChatsAdapter.ChatHolder>(chats, autoUpdate) {

    interface ChatListener {
        fun onChatClick(chat: Chat, holder: View)
        fun onChatLongClick(chat: Chat, holder: View)
        fun onAvatarClick(holder: Int, chat: Chat?)
        fun openProfilePhoto(user: User)
    }

    val typingStatHashmap: MutableMap<String, Int> = HashMap()
    private val selected = HashSet<String>()
    private var query = ""

    private fun shown(): List<Chat> {
        val all = chats ?: return emptyList()
        if (!all.isValid) return emptyList()
        if (query.isEmpty()) return all
        return all.filter { it.user?.properUserName?.contains(query, ignoreCase = true) == true }
    }

    override fun getItemCount(): Int = shown().size

    fun filter(query: String) {
        this.query = query
        notifyDataSetChanged()
    }

    fun select(view: View, chat: Chat) {
        selected.add(chat.chatId)
        view.isActivated = true
    }

    fun deselect(view: View, chat: Chat) {
        selected.remove(chat.chatId)
        view.isActivated = false
    }

    /** Clears the selection marks when the selection mode ends. */
    fun release() {
        if (selected.isEmpty()) return
        selected.clear()
        notifyDataSetChanged()
    }

    fun destroy() {
        typingStatHashmap.clear()
        selected.clear()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatHolder =
        ChatHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_chat, parent, false))

    override fun onBindViewHolder(holder: ChatHolder, position: Int) {
        holder.bind(shown()[position])
    }

    inner class ChatHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val userPhoto: ImageView = itemView.findViewById(R.id.user_photo)!!
        val userName: TextView = itemView.findViewById(R.id.user_name)!!
        val timeView: TextView = itemView.findViewById(R.id.time_chats)!!
        val lastSeenView: TextView = itemView.findViewById(R.id.last_message)!!
        val typingText: TextView = itemView.findViewById(R.id.typing_text)!!
        val statusImage: ImageView = itemView.findViewById(R.id.message_status)!!
        val unreadCount: TextView = itemView.findViewById(R.id.unread_count)!!
        val pinnedIcon: ImageView = itemView.findViewById(R.id.pinned_icon)!!

        fun bind(chat: Chat) {
            val user = chat.user
            val lastMessage = chat.lastMessage
            userName.text = user?.properUserName
            timeView.text = if (chat.lastMessageTimestamp != null) chat.formattedTimestamp else ""
            lastSeenView.text = when {
                lastMessage == null -> ""
                // a group event's content is "uid:type:uid"; it reads as the chat shows it
                lastMessage.type == 9999 -> GroupEvent.extractString(lastMessage.content, user?.group?.members)
                else -> MessagePreviews.getDisplayText(lastMessage, true) ?: ""
            }
            if (user?.thumbImg != null) {
                Glide.with(activity).load(user.thumbImg).placeholder(R.drawable.ic_person).into(userPhoto)
            } else {
                Glide.with(activity).clear(userPhoto)
                userPhoto.setImageResource(R.drawable.ic_person)
            }
            pinnedIcon.visibility = if (chat.isPinned) View.VISIBLE else View.GONE
            unreadCount.visibility = if (chat.unReadCount > 0) View.VISIBLE else View.GONE
            unreadCount.text = chat.unReadCount.toString()

            val own = lastMessage != null && lastMessage.type != 9999 &&
                !MessageTypes.isInfoMessage(lastMessage.type) &&
                lastMessage.fromId == FirebaseAuth.getInstance().uid
            statusImage.setImageResource(statusIcon(lastMessage?.messageStat ?: 0))
            val typing = typingStatHashmap[chat.chatId]
            if (typing == 1 || typing == 2) {
                typingText.text = TypingText.format(activity, typing)
                typingText.visibility = View.VISIBLE
                lastSeenView.visibility = View.GONE
                statusImage.visibility = View.GONE
            } else {
                typingText.visibility = View.GONE
                lastSeenView.visibility = View.VISIBLE
                statusImage.visibility = if (own) View.VISIBLE else View.GONE
            }
            itemView.isActivated = selected.contains(chat.chatId)

            itemView.setOnClickListener { listener.onChatClick(chat, itemView) }
            itemView.setOnLongClickListener {
                listener.onChatLongClick(chat, itemView)
                true
            }
            userPhoto.setOnClickListener {
                listener.onAvatarClick(bindingAdapterPosition, chat)
                if (user != null) listener.openProfilePhoto(user)
            }
        }

        /** Delivery state of an own message: 0 pending, 1 sent, 2 received, 3 read. */
        private fun statusIcon(stat: Int): Int = when (stat) {
            0 -> R.drawable.ic_msg_pending
            1 -> R.drawable.ic_msg_sent
            2 -> R.drawable.ic_msg_received
            else -> R.drawable.ic_msg_read
        }
    }
}
