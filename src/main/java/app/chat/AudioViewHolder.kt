/*
 * Binds a voice message row and keeps it in step with playback. bind resets the seek bar and play
 * icon, loads an avatar, then observes a LiveData map of playback states keyed by message id.
 * updateProgress applies the entry for this message, or restores the stored duration text when
 * there is none. User drags on the seek bar go to the AudioSeekCallback, and play taps go to the
 * base listener. setProgressLiveData must be called before bind, because bind only observes when
 * both the LiveData and a lifecycle owner are present.
 */
package app.chat

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import playback.AudioProgressState
import com.bumptech.glide.Glide
import com.devlomi.fireapp.R
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.User
import de.hdodenhof.circleimageview.CircleImageView
import app.chat.holder.ImageMessageViewHolder
import listeners.AudioProgressAware
import listeners.AudioSeekCallback
import app.media.MessageListUtils
import app.media.UserLookup
import app.graphics.DrawableTinter
import app.messages.MessageTypes

/**
 * myThumbImg is the image used as the avatar on outgoing messages.
 */
class AudioViewHolder(context: Context, itemView: View, private val myThumbImg: String) :
    ImageMessageViewHolder(context, itemView), AudioProgressAware {
    /**
     * Shared playback states for all messages, looked up by messageId in updateProgress. Null
     * until setProgressLiveData is called.
     */
    private var audioLiveData: LiveData<Map<String, AudioProgressState>>? = null
    private var observedLiveData: LiveData<Map<String, AudioProgressState>>? = null
    private var progressObserver: Observer<Map<String, AudioProgressState>>? = null
    private var seekListener: AudioSeekCallback? = null
    private val playButton: ImageView
    private val seekBar: SeekBar
    private val avatarImage: CircleImageView
    private val durationText: TextView
    private val statusIcon: ImageView

    fun getProgressLiveData(): LiveData<Map<String, AudioProgressState>>? {
        return audioLiveData
    }

    fun getSeekListener(): AudioSeekCallback? {
        return seekListener
    }

    override fun setLiveData(liveData: LiveData<Map<String, AudioProgressState>>?) {
        audioLiveData = liveData
    }

    override fun setSeekListener(seekListener: AudioSeekCallback?) {
        this.seekListener = seekListener
    }

    init {
        playButton = itemView.findViewById<View>(R.id.playButton) as ImageView
        seekBar = itemView.findViewById<View>(R.id.seekBar) as SeekBar
        avatarImage = itemView.findViewById<View>(R.id.avatarImage) as CircleImageView
        durationText = itemView.findViewById<View>(R.id.durationText) as TextView
        statusIcon = itemView.findViewById(R.id.statusIcon)
    }

    private fun loadAvatar(
        user: User,
        fromId: String,
        isOutgoing: Boolean,
        view: ImageView,
    ) {
        // The avatar is chosen in this order: outgoing messages use myThumbImg. In a group chat
        // with a group id, the sender is looked up by fromId among the group's members. Otherwise
        // the chat user's own thumbnail is used. If the chosen source has no image, nothing is
        // loaded.
        if (isOutgoing) {
            Glide.with(context).load(myThumbImg).into(view)
        } else if (user.isGroupBool && user.getGroup().getGroupId() != null) {
            val groupUser = UserLookup.findMember(fromId, user.getGroup().getMembers())
            if (groupUser != null && groupUser.getThumbImg() != null) {
                Glide.with(context).load(groupUser.getThumbImg()).into(view)
            }
        } else if (user.getThumbImg() != null) {
            Glide.with(context).load(user.getThumbImg()).into(view)
        }
    }

    override fun bind(message: Message, user: User) {
        super.bind(message, user)

        // Initialize UI elements for the message
        seekBar.setProgress(0)
        // Resetting to position 0 and the not-sent icon clears state left over from the message
        // this recycled row showed before, until a playback state says otherwise.
        playButton.setImageResource(MessageListUtils.getStatusIcon(false))

        // Load user avatar
        val fromId = message.getFromId()
        loadAvatar(user, fromId, MessageTypes.isOutgoingType(message.type), avatarImage)

        // Set duration and status
        durationText.text = message.getText()
        // The icon variant from getAltStatusIcon depends on whether the message is starred.
        statusIcon.setImageResource(MessageListUtils.getAltStatusIcon(message.isStarred()))

        // Apply tint based on message status
        DrawableTinter.applyTint(playButton, message.status != 2, true)

        // Observe audio play progress
        val viewLifecycleOwner = lifecycleOwner
        // Without a lifecycle owner or LiveData, no progress updates are applied and the row stays
        // in its reset state.
        progressObserver?.let { observedLiveData?.removeObserver(it) }
        progressObserver = null
        observedLiveData = null
        if (viewLifecycleOwner != null && getProgressLiveData() != null) {
            val observer = Observer<Map<String, AudioProgressState>> { t ->
                updateProgress(message, this, t)
            }
            getProgressLiveData()!!.observe(viewLifecycleOwner, observer)
            observedLiveData = getProgressLiveData()
            progressObserver = observer
        }

        // Handle play button click
        playButton.setOnClickListener(View.OnClickListener { v: View? ->
            handleItemClick(
                this,
                message,
                v!!
            )
        })
        // Handle seeking via SeekBar
        seekBar.setOnSeekBarChangeListener(object :
            android.widget.SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, byUser: Boolean) {
                // Only user drags are forwarded. The setProgress calls in bind and updateProgress
                // report byUser as false, so they never echo back to the callback.
                if (byUser) {
                    val callback = getSeekListener()
                    if (callback != null) {
                        // Both the position and the bar's current max are sent, for example 30 and
                        // 120, so the receiver gets the position relative to the bar's range.
                        callback.onSeek(
                            message,
                            progress,
                            seekBar.getMax()
                        )
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    /**
     * Updates the UI based on the audio play progress.
     */
    private fun updateProgress(
        message: Message,
        holder: AudioViewHolder,
        map: Map<String, AudioProgressState>,
    ) {
        if (map.containsKey(message.messageId)) {
            val state = map[message.messageId]
            if (state != null) {
                if (state.text != null) holder.durationText.text = state.text
                // A value of -1 marks a field as unchanged. For example, a state with progress 40
                // and maxProgress -1 moves the bar to 40 and keeps the existing max.
                if (state.max != -1) holder.seekBar.setMax(state.max)
                if (state.progress != -1) holder.seekBar.setProgress(state.progress)
                holder.playButton.setImageResource(MessageListUtils.getStatusIcon(state.isPlaying))
            }
        } else {
            // A message that is absent from the map shows its stored text again as the duration.
            holder.durationText.text = message.getText()
        }
    }

    /**
     * Handles item click for audio play
     */
    private fun handleItemClick(holder: AudioViewHolder, message: Message, v: View) {
        val listener = holder.listener
        if (listener != null) {
            listener.onItemClick(holder.adapterPosition, holder.itemView, message)
        }
    }
}
