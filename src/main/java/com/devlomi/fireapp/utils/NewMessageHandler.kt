/*
 * Carries out one push for MyFCMService, which builds a fresh instance for each push. An
 * incoming call is stored and handed to CallingService and IncomingCallManager; a new group and a group event are fetched from the server by the network
 * job; a message deleted for everyone is marked deleted, or remembered when it has not arrived
 * yet; a chat message is decrypted, saved in its chat, reported as received and, unless its chat
 * is open, counted unread and notified.
 */
package com.devlomi.fireapp.utils

import android.content.Context
import androidx.core.content.ContextCompat
import app.calling.incoming.IncomingCallManager
import app.crypto.MessageContentDecryptor
import app.firebase.sync.CurrentUser
import app.media.CallActionType
import app.media.ChatRepository
import app.media.LogoutHelper
import app.media.ServiceLauncher
import com.devlomi.fireapp.model.realms.FireCall
import com.devlomi.fireapp.model.realms.GroupEvent
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.services.CallingService
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.coroutineScope

class NewMessageHandler(
    private val context: Context,
    private val session: CurrentUser,
    private val decryptor: MessageContentDecryptor,
    private val disposables: CompositeDisposable
) {

    /** The call record must be stored first: the service and the call screen look it up by id. */
    fun onNewCall(fireCall: FireCall) {
        ChatRepository.getInstance().saveRealmObject(fireCall)
        ContextCompat.startForegroundService(
            context, CallingService.createIntent(context, fireCall, CallActionType.INCOMING)
        )
        IncomingCallManager(context, disposables).showIncomingCall(fireCall.callId)
    }

    /** The group, its members and its latest events are fetched and saved by the network job. */
    fun onNewGroup(data: Map<String, String>) {
        val groupId = data["groupId"] ?: return
        ServiceLauncher.startFetchAndCreateGroup(context, groupId)
    }

    /** The fields of a group event, as GroupManager reads them under groupEvents/<groupId>. */
    fun onGroupEvent(data: Map<String, String>) {
        val groupId = data["groupId"] ?: return
        val event = GroupEvent(
            data["contextStart"], data["eventType"]?.toIntOrNull() ?: 0, data["contextEnd"]
        )
        ServiceLauncher.updateGroup(context, groupId, event)
    }

    fun onMessageDeleted(data: Map<String, String>) {
        val messageId = data["messageId"] ?: return
        ChatRepository.getInstance().deleteMessagesForChat(messageId)
    }

    /**
     * A known chat user (a contact or a group) is kept; otherwise the chat is created with a user
     * made from phone. A message without an encryption type is stored as it came.
     */
    suspend fun saveMessage(phone: String, message: Message) {
        if (message.encryptionType != null) {
            coroutineScope { decryptor.decryptMessage(message, this) }
        }
        val repository = ChatRepository.getInstance()
        val chatId = message.chatId
        val chatUser = repository.getUserByUid(chatId)
        if (chatUser != null) {
            repository.saveMessageWithUser(message, chatUser)
        } else {
            repository.saveIncomingMessage(context, message, phone)
        }
        // Delivery state 2: received (3, read, is sent when the chat is read).
        ServiceLauncher.updateMessageState(context, message.messageId, CurrentUser.currentUid, chatId, 2)

        if (MyApp.getChatId() == chatId) return
        repository.addUnreadMessage(message.messageId, chatId)
        LogoutHelper(context).notifyNewMessage(message)
    }
}
