/*
 * Binds an audio file message to a row with a status button, seek bar, title, time label and a
 * wave view that replaces a placeholder image while playing. The adapter hands in a progress
 * LiveData and a seek callback through the AudioProgressAware setters, which must happen before
 * bind for observation to start. bind resets the row, observes the LiveData and sends each emitted
 * map to updateFromProgress, which picks this message's entry by id. Button taps go to the
 * inherited item listener, and user drags go to the seek callback.
 */
package app.chat

import com.devlomi.fireapp.R

import ak.sh.ay.musicwave.MusicWave

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

import app.chat.holder.GroupMessageViewHolder

import listeners.AudioProgressAware
import listeners.AudioSeekCallback

import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.User

import app.media.MessageListUtils

import app.graphics.DrawableTinter

import playback.AudioProgressState

class AudioMessageViewHolder(context: Context, itemView: View) :
    GroupMessageViewHolder(context, itemView), AudioProgressAware {
    private val musicWave: MusicWave
    private val audioStatusButton: ImageView
    private val audioSeekBar: SeekBar
    private val audioTitle: TextView
    private val audioTime: TextView
    private val placeholderImage: ImageView

    private var audioSeekCallback: AudioSeekCallback? = null
    /**
     * Map of playback states keyed by message id; observed only when both this and the inherited
     * lifecycleOwner are non-null at bind time.
     */
    private var liveData: LiveData<Map<String, AudioProgressState>>? = null
    private var progressObserver: Observer<Map<String, AudioProgressState>>? = null
    private var observedLiveData: LiveData<Map<String, AudioProgressState>>? = null

    override fun bind(message: Message, user: User) {
        super.bind(message, user)
        // Reset on every bind because holders are reused, so a row starts at zero until the first
        // progress emission arrives.
        audioSeekBar.progress = 0

        audioStatusButton.setImageResource(MessageListUtils.getStatusIcon(false))
        // The title shows the file name for any status other than 2 and is hidden for status 2;
        // the same test drives the tint below.
        if (message.status != 2) {
            audioTitle.visibility = View.VISIBLE
            audioTitle.text = message.fileName
        } else {
            audioTitle.visibility = View.GONE
        }
        audioTime.text = message.displayText

        DrawableTinter.tint(audioStatusButton, message.status != 2, true)

        progressObserver?.let { observedLiveData?.removeObserver(it) }
        progressObserver = null
        observedLiveData = null
        if (lifecycleOwner != null && liveData != null) {
            val observer = Observer<Map<String, AudioProgressState>> { progressData ->
                updateFromProgress(message, this, progressData)
            }
            progressObserver = observer
            observedLiveData = liveData
            liveData!!.observe(lifecycleOwner!!, observer)
        }

        audioStatusButton.setOnClickListener { view: View ->
            onActionClicked(
                this,
                message,
                view
            )
        }

        // Set up seek bar listener
        audioSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only user drags are reported; progress set by updateFromProgress also fires this
                // callback, but with fromUser false, so playback position is never echoed back as
                // a seek.
                if (fromUser) {
                    // User is seeking
                    if (audioSeekCallback != null) {
                        // Sends the raw progress with the current max so the receiver can scale
                        // it, e.g. progress 30 of max 120 is a quarter of the way.
                        audioSeekCallback!!.onSeek(message, progress, seekBar.max)
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // Called when user starts dragging the seek bar
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // Called when user stops dragging the seek bar
            }
        })
    }

    fun getSeekCallback(): AudioSeekCallback? = audioSeekCallback

    fun getProgressLiveData(): LiveData<Map<String, AudioProgressState>>? = liveData

    override fun setLiveData(liveData: LiveData<Map<String, AudioProgressState>>?) {
        this.liveData = liveData
    }



    override fun setSeekListener(listener: AudioSeekCallback?) {
        this.audioSeekCallback = listener
    }



    /**
     * Forwards the current adapter position, the row view and the message to the inherited
     * listener, and does nothing when no listener is set.
     */
    private fun onActionClicked(holder: AudioMessageViewHolder, message: Message, view: View) {
        if (listener == null) {
            return
        }
        listener!!.onItemClick(getAdapterPosition(), itemView, message)
    }



    companion object {


        /**
         * A message with no entry in the map is shown as idle: stored display text, placeholder
         * visible, wave hidden. For a non-null entry, -1 in progress or max leaves that seek bar
         * value as it is, a null text or wave keeps the current one, and the status icon always
         * follows isPlaying.
         */
        private fun updateFromProgress(

            message: Message,
            holder: AudioMessageViewHolder,
            progressData: Map<String, AudioProgressState>
        ) {
            if (!progressData.containsKey(message.messageId)) {
                holder.audioTime.text = message.displayText
                holder.placeholderImage.visibility = View.VISIBLE
                holder.musicWave.visibility = View.GONE
                return
            }
            val state = progressData[message.messageId]
            if (state != null) {
                if (state.text != null) {
                    holder.audioTime.text = state.text
                }

                if (state.progress != -1) {
                    holder.audioSeekBar.progress = state.progress
                }

                if (state.max != -1) {
                    holder.audioSeekBar.max = state.max
                }

                if (state.isPlaying) {
                    holder.placeholderImage.visibility = View.GONE
                    holder.musicWave.visibility = View.VISIBLE
                } else {
                    holder.placeholderImage.visibility = View.VISIBLE
                    holder.musicWave.visibility = View.GONE
                }

                if (state.waveData != null) {
                    holder.musicWave.updateVisualizer(state.waveData)
                }

                holder.audioStatusButton.setImageResource(MessageListUtils.getStatusIcon(state.isPlaying))
            }
        }
    }

    init {
        musicWave = itemView.findViewById(R.id.musicWave)!!
        audioStatusButton = itemView.findViewById(R.id.audioStatusButton)!!
        audioSeekBar = itemView.findViewById(R.id.audioSeekBar)!!

        audioTitle = itemView.findViewById(R.id.audioTitle)!!
        audioTime = itemView.findViewById(R.id.audioTime)!!

        placeholderImage = itemView.findViewById(R.id.placeholderImage)!!
    }
}
