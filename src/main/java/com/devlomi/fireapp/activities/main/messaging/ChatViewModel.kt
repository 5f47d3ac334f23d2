/*
 * The chat screen's state that its rows observe: the selected messages (selection mode while not
 * empty), the transfer progress per message id, the playback progress of voice/audio messages per
 * message id, and the message being quoted in the next reply.
 */
package com.devlomi.fireapp.activities.main.messaging

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.devlomi.fireapp.model.realms.Message
import playback.AudioProgressState

class ChatViewModel : ViewModel() {

    private val selection = MutableLiveData<List<Message>>(emptyList())
    private val progress = MutableLiveData<Map<String, Int>>(emptyMap())
    private val audioProgress = MutableLiveData<Map<String, AudioProgressState>>(emptyMap())

    var quotedMessage: Message? = null

    val selectionLiveData: LiveData<List<Message>> get() = selection
    val progressLiveData: LiveData<Map<String, Int>> get() = progress
    val audioLiveData: LiveData<Map<String, AudioProgressState>> get() = audioProgress

    val selectedMessages: List<Message> get() = selection.value ?: emptyList()

    /** Adds the message to the selection, or takes it out when it is already in it. */
    fun toggleSelection(message: Message) {
        val list = selectedMessages.toMutableList()
        if (!list.remove(message)) list.add(message)
        selection.value = list
    }

    fun clearSelection() {
        selection.value = emptyList()
    }

    fun setProgress(messageId: String, value: Int) {
        progress.value = (progress.value ?: emptyMap()) + (messageId to value)
    }

    fun setAudioProgress(messageId: String, state: AudioProgressState) {
        audioProgress.value = (audioProgress.value ?: emptyMap()) + (messageId to state)
    }
}
