/*
 * Runs as an unbound Android service that takes commands through start intents and dispatches each
 * one by its action string to a repository call. Those calls cover group events and member
 * fetches, call-ended and group-call-declined reports, message state and voice-read updates, and
 * message uploads. Each Rx result is subscribed and passed to disposables, while uploads run as
 * coroutines in scope, whose SupervisorJob is cancelled in onDestroy. Uploads from a reply use
 * ConnectivityCallback, which deletes chat media after a successful non-group send.
 */
package com.devlomi.fireapp.services

import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.Dispatchers
import app.firebase.sync.CallRemoteDataSource
import app.firebase.sync.CurrentUser
import app.firebase.sync.GroupManager
import app.media.ChatRepository
import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.devlomi.fireapp.model.realms.GroupEvent
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.utils.MediaTransferManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class NetworkService : Service() {


    /**
     * Cancels all media transfers first, then starts a fresh instance through startService before
     * this instance drops its pending subscriptions and cancels its coroutine job.
     */
    override fun onDestroy() {
        MediaTransferManager.cancelAll()
        super.onDestroy()

        //restart the service
        val serviceIntent = Intent(this, NetworkService::class.java)
        startService(serviceIntent)

        //dispose any remaining calls
        disposables.dispose()
        cancelJob()
    }


    /**
     * Returning null means clients cannot bind, so the service is driven only through start
     * intents.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    private val disposables = CompositeDisposable()

    private val messageRepository = CurrentUser()
    private val groupRepository = GroupManager()
    private val callRepository = CallRemoteDataSource()
    private val messageSender = MediaTransferManager()

    /**
     * With a SupervisorJob, one failing upload coroutine does not cancel the others launched in
     * scope.
     */
    private val job = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.Main + job)
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // START_STICKY lets the system recreate the service with a null intent, and null intents
        // or intents without an action do nothing.
        if (intent != null && intent.action != null) {

            val chatId = intent.getStringExtra("extra-chat-id")

            if (intent.action == "intent-action-update-group") {

                // The update-group intent must carry both extras, or the !! throws.
                val event = intent.getParcelableExtra<GroupEvent>("extra-group-event")!!
                val groupId = intent.getStringExtra("extra-group-id")

                disposables.add(groupRepository.getGroupEvents(groupId!!, event).subscribe())
            } else if (intent.action == "intent-action-fetch-and-create-group") {
                // This check is chained to the update-group one, so every action except
                // update-group and fetch-and-create continues into the else chain below.

                val groupId = intent.getStringExtra("extra-group-id")

                disposables.add(groupRepository.fetchGroupUsers(groupId!!).subscribe())


            } else {

                if (intent.action == "intent-action-handle-reply") {

                    val messageId = intent.getStringExtra("messageId")
                    // Looks up the message by the messageId extra and the chatId read above; if no
                    // message is found, nothing is sent.
                    val message = ChatRepository.getInstance().getMessageInChat(messageId, chatId)

                    if (message != null) {
                        scope.launch {
                            // The callback lets a successful upload delete the chat's media
                            // afterwards.
                            messageSender.uploadMessageAsync(message, scope, ConnectivityCallback(message, this@NetworkService))
                        }
                    }

                } else if (intent.action == "intent-action-sect-call-ended") {
                    val callId = intent.getStringExtra("call-id")
                    val myId = intent.getStringExtra("other-id")
                    val isIncoming = intent.getBooleanExtra("is-incoming", false)

                    // The "other-id" extra is passed as callEnded's second argument, and
                    // is-incoming defaults to false when absent; callId and myId must be present.
                    val resp = callRepository.endCall(callId!!, myId!!, isIncoming)
                    // Both handlers are empty, so the result and any error are ignored.
                    disposables.add(resp.subscribe({ }, { }))

                } else if (intent.action == "intent-action-sect-call-declined-group") {
                    val callId = intent.getStringExtra("call-id")
                    val adminId = intent.getStringExtra("extra-group-id")

                    // The group id extra is passed as the adminId argument.
                    val resp = callRepository.declineGroupCall(callId!!, adminId!!)
                    disposables.add(resp.subscribe({ }, { }))

                } else {

                    // Reads messageId once for all remaining actions.
                    val messageId = intent.getStringExtra("messageId")

                    if (intent.action == "intent-action-update-message-state") {
                        val myUid = intent.getStringExtra("my_uid")
                        // stat falls back to 0 when the extra is missing.
                        val stat = intent.getIntExtra("stat", 0)
                        updateMessageState(messageId, myUid, chatId, stat)
                    } else if (intent.action == "intent-action-update-voice-message-state") {

                        val myUid = intent.getStringExtra("my_uid")
                        updateVoiceMessageState(messageId, chatId, myUid)

                    } else {

                        // Any other action, including an unknown one, is treated as a plain upload
                        // without a result callback.
                        val message = ChatRepository.getInstance().getMessageInChat(messageId, chatId)

                        if (message != null) {
                            scope.launch {
                                messageSender.uploadMessage(message, scope, null)
                            }
                        }

                    }
                }
            }
        }

        return START_STICKY
    }

    /**
     * Swallows any exception so that onDestroy always completes.
     */
    private fun cancelJob() {
        try {
            job.cancel()
        } catch (e: Exception) {
        }
    }

    /**
     * Forwards to completeMessageUpload with a fixed false last argument; myUid and messageId must
     * be non-null.
     */
    fun updateMessageState(messageId: String?, myUid: String?, chatId: String?, stat: Int) {
        disposables.add(messageRepository.completeMessageUpload(myUid!!, messageId!!, stat, false).subscribe())
    }

    /**
     * Marks the message read through markMessageRead; myUid and messageId must be non-null, or !!
     * throws.
     */
    fun updateVoiceMessageState(messageId: String?, chatId: String?, myUid: String?) {
        disposables.add(messageRepository.markMessageRead(myUid!!, messageId!!).subscribe())
    }

    /**
     * Holds the service so it can reach its private messageRepository; a failed upload does
     * nothing.
     */
    private class ConnectivityCallback(private val message: Message, private val service: NetworkService) : MediaTransferManager.TransferCallback {
        override fun onResult(success: Boolean) {
            // check if it was successful
            if (success) {
                //delete media after success if not a group message
                if (!message.isGroupMessage) {
                    val chatId = message.chatId
                    // Passes the service itself as the first argument.
                    service.messageRepository.deleteChatMedia(service, chatId)
                }
            }
        }


    }


}
