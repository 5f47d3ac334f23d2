/*
 * Binds a voice note row: play icon, seek bar, sender thumbnail, time text and a second icon that
 * reflects whether the note was played. Like the audio file holder, it receives a progress
 * LiveData and a seek callback through the AudioProgressAware setters before bind. It then
 * observes the map of playback states keyed by message id and applies this message's entry in
 * updateFromProgress. Taps on the play icon go to the inherited item listener, and user drags go
 * to the seek callback.
 */
package app.chat

import com.devlomi.fireapp.R

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

import app.chat.holder.GroupMessageViewHolder

import app.media.MessageListUtils
import app.media.UserLookup

import com.bumptech.glide.Glide

import listeners.AudioProgressAware
import listeners.AudioSeekCallback

import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.User

import de.hdodenhof.circleimageview.CircleImageView

import playback.AudioProgressState

import app.graphics.DrawableTinter

class VoiceMessageViewHolder(context: Context, itemView: View) :
    GroupMessageViewHolder(context, itemView), AudioProgressAware {
    private val playIcon: ImageView = itemView.findViewById(R.id.audioStatusButton)!!
    private val seekBar: SeekBar = itemView.findViewById(R.id.audioSeekBar)!!
    private val thumbView: CircleImageView = itemView.findViewById(R.id.audioProfileHolder)!!
    private val titleText: TextView = itemView.findViewById(R.id.audioTime)!!
    private val micIcon: ImageView = itemView.findViewById(R.id.audioVoiceHolder)!!

    private var seekListener: AudioSeekCallback? = null
    private var liveData: LiveData<Map<String, AudioProgressState>>? = null
    private var progressObserver: Observer<Map<String, AudioProgressState>>? = null
    private var observedLiveData: LiveData<Map<String, AudioProgressState>>? = null


    fun getSeekCallback(): AudioSeekCallback? = seekListener

    fun getProgressLiveData(): LiveData<Map<String, AudioProgressState>>? = liveData

    override fun setLiveData(liveData: LiveData<Map<String, AudioProgressState>>?) {
        this.liveData = liveData
    }

    override fun setSeekListener(listener: AudioSeekCallback?) {
        this.seekListener = listener
    }


    override fun bind(message: Message, user: User) {
        super.bind(message, user)

        // Reset on each bind so a reused row starts from zero and shows the not-playing icon until
        // progress arrives.
        seekBar.progress = 0
        playIcon.setImageResource(MessageListUtils.getStatusIcon(false))
        loadThumbnail(user, message.fromId, thumbView)

        titleText.text = message.displayText
        // The mic icon is chosen from isPlayed, apart from the play icon, which always starts as
        // not playing.
        micIcon.setImageResource(MessageListUtils.getAltStatusIcon(message.isPlayed))

        DrawableTinter.tint(playIcon, message.status != 2, true)

        // Observation starts only if setLiveData and the inherited lifecycleOwner were both set
        // before this bind.
        progressObserver?.let { observedLiveData?.removeObserver(it) }
        progressObserver = null
        observedLiveData = null
        if (lifecycleOwner != null && liveData != null) {
            val observer = Observer<Map<String, AudioProgressState>> { data ->
                updateFromProgress(message, this, data)
            }
            liveData!!.observe(lifecycleOwner!!, observer)
            progressObserver = observer
            observedLiveData = liveData
        }

        playIcon.setOnClickListener { view -> onItemClicked(this@VoiceMessageViewHolder, message, view) }

        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only user drags are forwarded; progress set by updateFromProgress reports
                // fromUser false and is not echoed back as a seek.
                if (fromUser) {
                    seekListener?.onSeek(message, progress, seekBar.max)
                }
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    /**
     * For a group with a member list, finds the sender by fromId among the members and shows their
     * thumbnail; otherwise shows the bound user's own thumbnail. A group whose member list is null
     * falls through to the group's thumbnail. A missing sender or thumbnail leaves the view
     * unchanged.
     */
    private fun loadThumbnail(user: User, fromId: String, view: ImageView) {
        if (user.isGroupBool && user.group.members != null) {
            val sender = UserLookup.findUser(fromId, user.group.members!!)
            if (sender != null && sender.thumbImg != null) {
                Glide.with(context).load(sender.thumbImg).into(view)
            }
        } else if (user.thumbImg != null) {
            Glide.with(context).load(user.thumbImg).into(view)
        }
    }

    companion object {
        /**
         * Unlike the audio holder, a missing entry only restores the display text, and the icon
         * and seek bar keep their values. For a present non-null entry, -1 leaves progress or max
         * unchanged and a null text keeps the current text.
         */
        private fun updateFromProgress(
            message: Message,
            holder: VoiceMessageViewHolder,
            progressData: Map<String, AudioProgressState>
        ) {
            if (progressData.containsKey(message.messageId)) {
                val state = progressData[message.messageId]
                if (state != null) {
                    if (state.text != null) {
                        holder.titleText.text = state.text
                    }
                    if (state.progress != -1) {
                        holder.seekBar.progress = state.progress
                    }
                    if (state.max != -1) {
                        holder.seekBar.max = state.max
                    }
                    holder.playIcon.setImageResource(MessageListUtils.getStatusIcon(state.isPlaying))
                }
            } else {
                holder.titleText.text = message.displayText
            }
        }

        /**
         * Does nothing when no listener is set; the position is taken at tap time.
         */
        private fun onItemClicked(holder: VoiceMessageViewHolder, message: Message, view: View) {
            holder.listener?.onItemClick(holder.adapterPosition, holder.itemView, message)
        }
    }
}
