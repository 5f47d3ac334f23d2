/*
 * The conversation list of the chat screen: the chat's stored messages in order, each in the row
 * of its type (text, photo, video, voice note, audio, document, contact card, location, sticker,
 * group event, deleted). Before a row binds it gets what it reads: the click listener, the
 * lifecycle owner, the selection and transfer-progress data, and for audio rows the playback
 * progress and seek callback, for contact cards the Save/Add callback.
 */
package app.chat.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import app.chat.AudioMessageViewHolder
import app.chat.ContactMessageViewHolder
import app.chat.DocumentMessageViewHolder
import app.chat.EmptyViewHolder
import app.chat.ImageMessageViewHolder
import app.chat.LocationMessageViewHolder
import app.chat.MediaProgressViewHolder2
import app.chat.MessageEventViewHolder
import app.chat.PlainMessageViewHolder
import app.chat.TextMessageViewHolder
import app.chat.VideoMessageViewHolder
import app.chat.VoiceMessageViewHolder
import app.chat.adapter.support.ChatItemListener
import app.chat.holder.MessageViewHolder
import com.devlomi.fireapp.R
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.User
import io.realm.OrderedRealmCollection
import io.realm.RealmRecyclerViewAdapter
import listeners.AudioProgressAware
import listeners.AudioSeekCallback
import listeners.ContactActionListener
import listeners.ContactCallback
import playback.AudioProgressState

/**
 * Passing true to RealmRecyclerViewAdapter makes it listen to the Realm collection and notify the
 * list itself when messages are added, changed or removed.
 */
class MessagesAdapter(
    messages: OrderedRealmCollection<Message>,
    private val context: Context,
    private val user: User,
    private val lifecycleOwner: LifecycleOwner,
    private val listener: ChatItemListener,
    private val selectionLiveData: LiveData<List<Message>>,
    private val progressLiveData: LiveData<Map<String, Int>>,
    private val audioLiveData: LiveData<Map<String, AudioProgressState>>,
    private val seekCallback: AudioSeekCallback,
    private val contactCallback: ContactCallback
) : RealmRecyclerViewAdapter<Message, RecyclerView.ViewHolder>(messages, true) {

    /**
     * View-type codes; each must be distinct, since onCreateViewHolder maps a code back to one
     * holder class, and ROW_UNKNOWN, zero, covers any type not listed below.
     */
    companion object {
        const val ROW_TEXT = 1
        const val ROW_IMAGE = 2
        const val ROW_VIDEO = 3
        const val ROW_VOICE = 4
        const val ROW_AUDIO = 5
        const val ROW_DOCUMENT = 6
        const val ROW_CONTACT = 7
        const val ROW_LOCATION = 8
        const val ROW_EVENT = 9
        const val ROW_DELETED = 10
        const val ROW_PENDING_MEDIA = 11
        const val ROW_UNKNOWN = 0

        /** The row for a message type (sent and received types share one row). */
        @JvmStatic
        fun rowTypeOf(message: Message): Int = when (message.type) {
            // Types pair up on one row: 1 and 3 give ROW_TEXT, 9 and 10 ROW_AUDIO, 11 and 12 the
            // separate ROW_VOICE, while a type not listed, such as 7, gives ROW_UNKNOWN; of the
            // four image types only 4 with download state 1 leaves ROW_IMAGE, so type 2 in that
            // state still gets the image row.
            1, 3 -> ROW_TEXT
            // a received photo whose file is being fetched shows the spinner row
            2, 4, 33, 34 -> if (message.type == 4 && message.getDownloadState() == 1) ROW_PENDING_MEDIA else ROW_IMAGE
            5, 6 -> ROW_VIDEO
            9, 10 -> ROW_AUDIO
            11, 12 -> ROW_VOICE
            13, 14 -> ROW_DOCUMENT
            16, 17 -> ROW_CONTACT
            18, 19 -> ROW_LOCATION
            9999 -> ROW_EVENT
            30, 31 -> ROW_DELETED
            else -> ROW_UNKNOWN
        }
    }

    /**
     * The view type comes straight from the message, so once a message's type or download state
     * changes, the next update gives its position a holder of the matching class.
     */
    override fun getItemViewType(position: Int): Int = rowTypeOf(getItem(position)!!)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // The parent only supplies layout params; attachToRoot stays false because RecyclerView
        // adds row views itself.
        fun row(layout: Int) = inflater.inflate(layout, parent, false)
        // Each code maps to one holder class; any code without a case, ROW_UNKNOWN included, gets
        // an EmptyViewHolder around a bare View with no layout.
        return when (viewType) {
            ROW_TEXT -> TextMessageViewHolder(context, row(R.layout.row_message_text))
            ROW_IMAGE -> ImageMessageViewHolder(context, row(R.layout.row_message_image))
            ROW_PENDING_MEDIA -> MediaProgressViewHolder2(context, row(R.layout.row_message_progress))
            ROW_VIDEO -> VideoMessageViewHolder(context, row(R.layout.row_message_video))
            ROW_VOICE -> VoiceMessageViewHolder(context, row(R.layout.row_message_voice))
            ROW_AUDIO -> AudioMessageViewHolder(context, row(R.layout.row_message_audio))
            ROW_DOCUMENT -> DocumentMessageViewHolder(context, row(R.layout.row_message_document))
            ROW_CONTACT -> ContactMessageViewHolder(context, row(R.layout.row_message_contact))
            ROW_LOCATION -> LocationMessageViewHolder(context, row(R.layout.row_message_location))
            ROW_EVENT -> MessageEventViewHolder(context, row(R.layout.row_message_event))
            ROW_DELETED -> PlainMessageViewHolder(context, row(R.layout.row_message_deleted))
            else -> EmptyViewHolder(android.view.View(parent.context))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A position with no item is skipped and its row keeps whatever it showed before.
        val message = getItem(position) ?: return
        // The event row is matched first, so it gets only the message and user, none of the
        // listener, LiveData or callbacks; a holder matching neither case is not bound at all.
        when (holder) {
            is MessageEventViewHolder -> holder.bind(message, user)
            is MessageViewHolder -> {
                // Reassigned on every bind because holders are recycled between positions and must
                // hold these before bind runs.
                holder.listener = listener
                holder.lifecycleOwner = lifecycleOwner
                holder.selectionLiveData = selectionLiveData
                holder.progressLiveData = progressLiveData
                // Only holders implementing AudioProgressAware get the playback progress map and
                // seek callback; other rows never see them.
                if (holder is AudioProgressAware) {
                    holder.setLiveData(audioLiveData)
                    holder.setSeekListener(seekCallback)
                }
                // Likewise only ContactActionListener holders receive the contact callback.
                if (holder is ContactActionListener) holder.setContactListener(contactCallback)
                holder.bind(message, user)
            }
        }
    }
}
