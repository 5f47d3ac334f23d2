/*
 * Binds one chat message into a recycled list row: the header time and caption, an optional
 * quoted-reply box, a download button with its idle icon and state, and click handlers. The click
 * handlers pass the position, row view and message to the listener. Each view lookup may be null,
 * so subclass layouts can leave out any widget, and bind skips the matching steps. Callers should
 * set lifecycleOwner and the two LiveData fields before bind, because a null owner registers no
 * observers and leaves selection highlight and live progress off. Subclasses extend bind and call
 * super first.
 */
package app.chat.holder

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.chat.adapter.support.ChatItemListener
import app.firebase.sync.CurrentUser
import app.graphics.DrawableTinter
import app.media.MessagePreviews
import app.media.UserLookup
import app.messages.MessageTypes
import com.aghajari.emojiview.view.AXEmojiTextView
import com.bumptech.glide.Glide
import com.devlomi.fireapp.R
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.RealmMessage
import com.devlomi.fireapp.model.realms.User
import com.devlomi.fireapp.utils.MyApp
import com.github.abdularis.buttonprogress.DownloadButtonProgress

abstract class MessageViewHolder(
    val context: Context,
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    /**
     * Needed for both LiveData observations in bind; if it is null at bind time, neither observer
     * is attached.
     */
    var lifecycleOwner: LifecycleOwner? = null
    var listener: ChatItemListener? = null
    /**
     * The row is highlighted whenever this list contains the bound message, compared by Message
     * equality.
     */
    var selectionLiveData: LiveData<List<Message>>? = null
    /**
     * Download progress keyed by message id; only the entry for the bound message is applied.
     */
    // The voice/audio rows have their own getProgressLiveData() (playback progress), so the JVM
    // accessors of this one take other names.
    @get:JvmName("getTransferLiveData")
    @set:JvmName("setTransferLiveData")
    var progressLiveData: LiveData<Map<String, Int>>? = null

    /**
     * Found once per holder and reused on every rebind; null when the row's layout has no such id.
     */
    private val timeView: TextView? = itemView.findViewById(R.id.message_time_header)
    private val optionsView: View? = itemView.findViewById(R.id.message_option_layout)
    private val replyContainer: FrameLayout? = itemView.findViewById(R.id.replyBarContainer)
    private val replyBar: View? = itemView.findViewById(R.id.replyBar)
    private val replySenderText: AXEmojiTextView? = itemView.findViewById(R.id.replySenderName)
    private val replyContentText: AXEmojiTextView? = itemView.findViewById(R.id.replyContent)
    private val mediaView: ImageView? = itemView.findViewById(R.id.replyMediaThumb)
    private val captionText: TextView? = itemView.findViewById(R.id.media_caption_text)
    private val downloadButton: DownloadButtonProgress? = itemView.findViewById(R.id.media_download_btn)

    private var selectionObserver: Observer<List<Message>>? = null
    private var progressObserver: Observer<Map<String, Int>>? = null
    private var observedSelection: LiveData<List<Message>>? = null
    private var observedProgress: LiveData<Map<String, Int>>? = null

    open fun bind(message: Message, user: User) {
        timeView?.text = message.getHeaderText()
        captionText?.text = message.getTimeText()

        if (replyContainer != null) {
            val quoted = message.getQuotedRealm()
            // With no quoted message the whole reply box is hidden. Otherwise it gets the outgoing
            // colors, the sender, a preview text and icon, and an optional thumbnail, and then it
            // is shown.
            if (quoted == null) {
                replyContainer.visibility = View.GONE
            } else {
                val replyMsg = RealmMessage.toMessage(quoted)
                replyContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.reply_box_outgoing_bg))
                replySenderText?.setTextColor(ContextCompat.getColor(context, R.color.reply_sender_outgoing_text))
                replyContentText?.setTextColor(ContextCompat.getColor(context, R.color.reply_content_outgoing_text))
                replyBar?.setBackgroundColor(ContextCompat.getColor(context, R.color.reply_bar_outgoing))
                replyContainer.visibility = View.VISIBLE
                replySenderText?.text = getSenderName(replyMsg!!, user)
                replyContentText?.text = MessagePreviews.getDisplayText(replyMsg, false)
                applyReplyIcon(replyMsg!!)
                // Thumbnail order: a local-media message loads its own localPath; otherwise the
                // quoted message's thumbnail is used if it has one; if neither applies, the view
                // is hidden so a recycled row shows no stale image.
                if (message.isLocalMedia) {
                    mediaView!!.visibility = View.VISIBLE
                    Glide.with(context).load(message.localPath).into(mediaView)
                } else if (replyMsg.getMediaThumbnail() != null) {
                    mediaView?.visibility = View.VISIBLE
                    mediaView?.let { Glide.with(context).load(replyMsg.getMediaThumbnail()).into(it) }
                } else {
                    mediaView?.visibility = View.GONE
                }
                // adapterPosition is read when the click happens, so it gives the row's current
                // position and not the one it had at bind.
                replyContainer.setOnClickListener { _ ->
                    listener?.onReplyContainerClick(adapterPosition, itemView, message)
                }
            }
        }

        // Media coming from a local source gets a different idle icon
        val iconDrawable: Drawable = AppCompatResources.getDrawable(
            context,
            if (MessageTypes.isMediaType(message.type) &&
                message.getMediaSource() != null &&
                message.getMediaSource() == "local"
            ) R.drawable.ic_play_arrow_24 else R.drawable.ic_arrow_downward_24
        )!!
        // A local media message ends up with the tinted play arrow, and every other message gets
        // the tinted downward arrow.
        DrawableTinter.tint(iconDrawable, context, R.color.download_icon_tint)
        downloadButton?.setIdleIcon(iconDrawable)
        // The button and caption are then set from the message's stored download state.
        bindDownloadState(downloadButton, captionText, message.getDownloadState())

        itemView.setOnClickListener { _ ->
            listener?.onItemClick(adapterPosition, itemView, message)
        }
        optionsView?.setOnClickListener { _ ->
            listener?.onOptionClick(adapterPosition, itemView, message)
        }
        // Returning true consumes the long press, so the normal click listener does not also fire.
        itemView.setOnLongClickListener { _ ->
            listener?.onItemLongClick(adapterPosition, itemView, message)
            true
        }
        // The options view gets the same long-press handler, so a long press on either view
        // reaches onItemLongClick.
        optionsView?.setOnLongClickListener { _ ->
            listener?.onItemLongClick(adapterPosition, itemView, message)
            true
        }
        downloadButton?.setOnClickListener { _ ->
            listener?.onDownloadClick(adapterPosition, itemView, message)
        }

        val owner = lifecycleOwner
        selectionObserver?.let { observedSelection?.removeObserver(it) }
        progressObserver?.let { observedProgress?.removeObserver(it) }
        selectionObserver = null
        progressObserver = null
        if (owner != null) {
            observedSelection = selectionLiveData
            observedProgress = progressLiveData
            // Runs on every emission, so the highlight follows changes in the selection without a
            // rebind.
            selectionObserver = Observer<List<Message>> { selected ->
                val isSelected = selected.contains(message)
                setSelectedBackground(itemView, isSelected)
            }.also { selectionLiveData?.observe(owner, it) }
            // Progress is applied only when the map has this message's id and the stored download
            // state equals 1. For example, a map entry of 40 for this id makes the button visible
            // and sets its progress to 40.
            progressObserver = Observer<Map<String, Int>> { progressMap ->
                if (progressMap.containsKey(message.messageId) &&
                    message.getDownloadState() == 1 &&
                    message.getDownloadState() == 1
                ) {
                    val progress = progressMap[message.messageId]
                    progress?.let {
                        downloadButton?.visibility = View.VISIBLE
                        downloadButton?.setCurrentProgress(it)
                    }
                }
            }.also { progressLiveData?.observe(owner, it) }
        }
    }

    /**
     * Transfer state 1 (in progress) shows the button with the progress so far, 2 (done) hides it,
     * 3 (not downloaded) and 4 (cancelled) show it idle for a tap. The caption keeps its time text.
     */
    private fun bindDownloadState(button: DownloadButtonProgress?, caption: TextView?, state: Int) {
        if (button == null) return
        when (state) {
            1 -> {
                button.visibility = View.VISIBLE
            }
            2 -> button.visibility = View.GONE
            else -> {
                button.visibility = View.VISIBLE
                button.setCurrentProgress(0)
            }
        }
    }

    /**
     * Puts the message type's icon at the start of the reply text, tinted with colorSentMessage.
     * If the content is hidden or the type has no icon (-1), it removes any compound drawables
     * instead, which also clears an icon left over from a recycled row.
     */
    private fun applyReplyIcon(message: Message) {
        if (message.isContentHidden() ||
            MessagePreviews.getMessageIconRes(message.type) == -1
        ) {
            replyContentText?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            return
        }
        val iconRes = MessagePreviews.getMessageIconRes(message.type)
        val icon = context.resources.getDrawable(iconRes)
        // mutate() keeps this color filter from affecting other drawables loaded from the same
        // resource.
        icon.mutate().setColorFilter(
            ContextCompat.getColor(context, R.color.colorSentMessage),
            PorterDuff.Mode.SRC_IN
        )
        replyContentText?.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
    }

    /**
     * Label order: reply_you when the sender is the current user; the matching member's proper
     * name in a group, or empty if no member matches; the chat user's name otherwise. A forwarded
     * label then appends " • " and the forwarded string, so a name X becomes "X • " followed by
     * that string.
     */
    private fun getSenderName(message: Message, user: User?): String? {
        var name: String? = ""
        if (message.getSenderId() == CurrentUser.currentUid) {
            name = context.resources.getString(R.string.reply_you)
        } else if (user != null &&
            user.isGroupBool &&
            user.group?.members != null
        ) {
            val member = UserLookup.findMember(message.getSenderId(), user.group!!.members!!)
            if (member != null) {
                name = member.properUserName
            }
        } else if (user != null) {
            name = user.userName ?: ""
        }

        if (message.getForwardedLabel() != null) {
            name = name + " • " + MyApp.getContext().getString(R.string.forwarded)
        }

        return name
    }

    /**
     * It always sets one of the two colors, so a recycled row that is no longer selected loses its
     * old highlight.
     */
    private fun setSelectedBackground(view: View, isSelected: Boolean) {
        val selectedColor = context.resources.getColor(R.color.message_selected_bg)
        if (isSelected) view.setBackgroundColor(selectedColor)
        else view.setBackgroundColor(Color.TRANSPARENT)
    }
}
