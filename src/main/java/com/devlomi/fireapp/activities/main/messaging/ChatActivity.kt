/*
 * The conversation with one user, group or broadcast list, opened with the "uid" extra: the chat's
 * name as the title, its stored messages in order (MessagesAdapter), a text box with send, the
 * attachments MessageBuilder builds (photo, video, audio, document, location, contact card, and a
 * voice note held on the record button), quote reply, and selection
 * with delete (DeleteDialog -> BulkActionListener), save media and forward. Sent messages are
 * handed to the network job (ServiceLauncher), and while the chat is open the peer's receipts of
 * them (delivered, read, voice note played) are stored; received media download on a tap; voice and audio
 * rows play and seek through the audio service, whose progress events they follow. The toolbar
 * shows the chat's photo (a tap opens it), name, and the other user's presence or typing, and for a
 * user or group the voice and video call actions (CallStarter: a call, or a group's conference).
 */
package com.devlomi.fireapp.activities.main.messaging

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ActionMode
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.TwoLineProfileBinding
import app.chat.adapter.MessagesAdapter
import app.chat.adapter.support.ChatItemListener
import app.dialogs.DeleteDialog
import app.dialogs.UserSearchDialog
import app.media.CallActionType
import app.media.ChatRepository
import app.media.ContentLimits
import app.media.ListenerRegistry
import app.media.DateUtils
import app.firebase.sync.CurrentUser
import app.util.observeValue
import com.bumptech.glide.Glide
import com.devlomi.fireapp.activities.ProfilePhotoActivity
import com.devlomi.fireapp.utils.CallStarter
import io.reactivex.Flowable
import v4.TypingText
import app.media.FileUtils
import app.media.FileUtils2
import app.media.MessageBuilder
import app.media.DeviceUtils
import app.media.MediaFiles
import app.contacts.ContactGroup
import android.media.MediaRecorder
import com.devlomi.fireapp.activities.SelectContactNumbersActivity
import com.devlomi.fireapp.placespicker.PlacesPickerActivity
import com.devlomi.fireapp.utils.ContactsHelper
import com.devlomi.record_view.OnRecordListener
import com.devlomi.record_view.RecordButton
import com.devlomi.record_view.RecordView
import com.wafflecopter.multicontactpicker.MultiContactPicker
import app.media.MessagePreviews
import app.media.ServiceLauncher
import app.messages.MessageTypes
import app.model.ProgressEvent
import com.devlomi.fireapp.R
import com.devlomi.fireapp.activities.BaseActivity
import com.devlomi.fireapp.activities.ContactDetailsActivity
import com.devlomi.fireapp.activities.ForwardActivity
import com.devlomi.fireapp.activities.FullscreenActivity
import com.devlomi.fireapp.model.realms.ItemGroup
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.User
import com.devlomi.fireapp.utils.MediaTransferManager
import com.devlomi.fireapp.utils.MyApp
import events.AudioCompletedEvent
import events.AudioPreparedEvent
import events.AudioProgressEvent
import events.AudioStoppedEvent
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import io.realm.OrderedRealmCollectionChangeListener
import io.realm.RealmResults
import listeners.AudioSeekCallback
import listeners.ContactCallback
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import playback.AudioProgressState
import storage.UriCopier
import java.io.File

class ChatActivity : BaseActivity(), ChatItemListener, AudioSeekCallback, ContactCallback {

    companion object {
        /** Largest file (KB) that may be sent. */
        const val MAX_FILE_SIZE = 40 * 1024

        private const val REQUEST_PICK = 100
        private const val REQUEST_PLACE = 7125
        private const val REQUEST_CONTACTS = 5491
        private const val REQUEST_NUMBERS = 5517
        private const val TYPE_LOCATION = 18
        private const val TYPE_CONTACT = 16
        private const val MENU_SEARCH = 1
        private const val ACTION_REPLY = 10
        private const val ACTION_DELETE = 11
        private const val ACTION_SAVE = 12
        private const val ACTION_FORWARD = 13

        /** Attachments: label and the MessageBuilder type of a picked file, with its mime filter. */
        private val ATTACHMENTS = listOf(
            Triple(R.string.photo, 2, "image/*"),
            Triple(R.string.video, 5, "video/*"),
            Triple(R.string.audio, 9, "audio/*"),
            Triple(R.string.file, 13, "*/*"),
            Triple(R.string.location, TYPE_LOCATION, ""),
            Triple(R.string.contact_attachment, TYPE_CONTACT, "")
        )

        /** Opens the chat with this user from another chat screen, which it replaces. */
        @JvmStatic
        fun openChatOf(activity: Activity, user: User) {
            activity.startActivity(Intent(activity, ChatActivity::class.java).putExtra("uid", user.uid))
            activity.finish()
        }

        @JvmStatic
        fun getViewModel(activity: ChatActivity): ChatViewModel =
            ViewModelProvider(activity)[ChatViewModel::class.java]
    }

    lateinit var uid: String
    @JvmField
    var user: User? = null
    /** The signed-in user's server operations (server time, user lookups). */
    @JvmField
    val userRepository = firebaseRepository

    private lateinit var viewModel: ChatViewModel
    private lateinit var messages: RealmResults<Message>
    lateinit var recyclerView: RecyclerView
    private lateinit var input: EditText
    private lateinit var quoteLayout: View
    private lateinit var quoteText: TextView
    /** The selection mode's bar while it is on. */
    var actionMode: ActionMode? = null
        private set
    private var pickedType = 0
    /** The voice note being recorded while the record button is held. */
    private var recorder: MediaRecorder? = null
    private var voiceFile: File? = null

    /**
     * While the chat is open, the peer's receipts of my messages, at the refs ChatsFragment watches:
     * messageStatuses/<chat>/<id> (2 received, 3 read) and reads/<chat>/<id> (a voice note played).
     */
    private val receipts = ListenerRegistry()
    private val statusListener = object : ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot) {
            val stat = snapshot.getValue(Int::class.java) ?: return
            ChatRepository.getInstance().setMessageStatusInChat(snapshot.key, snapshot.ref.parent!!.key, stat)
        }

        override fun onCancelled(error: DatabaseError) {}
    }
    private val seenListener = object : ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot) {
            if (snapshot.value != null) ChatRepository.getInstance().setVoiceMessageSeen(snapshot.key, snapshot.ref.parent!!.key)
        }

        override fun onCancelled(error: DatabaseError) {}
    }
    /** The messages inserted since the last change: listen for the receipts of mine. */
    private val receiptsOfNewMessages = OrderedRealmCollectionChangeListener<RealmResults<Message>> { results, changeSet ->
        for (range in changeSet.insertionRanges)
            for (i in range.startIndex until range.startIndex + range.length) listenReceipts(results[i]!!)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        uid = intent.getStringExtra("uid") ?: run { finish(); return }
        val chatUser = ChatRepository.getInstance().getUserByUid(uid) ?: run { finish(); return }
        user = chatUser
        title = chatUser.properUserName ?: uid
        setContentView(R.layout.activity_chat)
        showHeader(chatUser)
        viewModel = getViewModel(this)

        messages = ChatRepository.getInstance().getMessagesSorted(uid)
        recyclerView = findViewById(R.id.recycler_view)!!
        recyclerView.layoutManager = LinearLayoutManager(this).apply { stackFromEnd = true }
        recyclerView.adapter = MessagesAdapter(
            messages, this, chatUser, this, this,
            viewModel.selectionLiveData, viewModel.progressLiveData, viewModel.audioLiveData,
            this, this
        )

        input = findViewById(R.id.chat_message_input)!!
        quoteLayout = findViewById(R.id.chat_quote_layout)!!
        quoteText = findViewById(R.id.chat_quote_text)!!
        findViewById<ImageButton>(R.id.chat_send_button)!!.setOnClickListener { sendText() }
        findViewById<ImageButton>(R.id.chat_attach_button)!!.setOnClickListener { showAttachments() }
        findViewById<View>(R.id.chat_quote_close)!!.setOnClickListener { setQuote(null) }
        findViewById<RecordButton>(R.id.chat_record_button)!!.setRecordView(findViewById(R.id.chat_record_view))
        findViewById<RecordView>(R.id.chat_record_view)!!.setOnRecordListener(voiceNoteRecorder)
        setQuote(viewModel.quotedMessage)
        ChatRepository.getInstance().markChatAsRead(uid)
        messages.forEach { listenReceipts(it) }
        messages.addChangeListener(receiptsOfNewMessages)
    }

    private fun listenReceipts(message: Message) {
        if (message.fromId != CurrentUser.currentUid || message.type == 9999) return
        if (message.messageStat != 3)
            receipts.addValueListener(ContentLimits.messageStatRef.child(uid).child(message.messageId), statusListener)
        if (message.isVoiceMessage && !message.isVoiceMessageSeen)
            receipts.addValueListener(ContentLimits.voiceMessageSeenRef.child(uid).child(message.messageId), seenListener)
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
        // the push handler counts no unread message and shows no notification for the open chat
        MyApp.setChatId(uid)
    }

    override fun onStop() {
        MyApp.clearChatState()
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    override fun onDestroy() {
        // detaching the adapter stops its listening to the stored messages
        if (::recyclerView.isInitialized) recyclerView.adapter = null
        if (::messages.isInitialized) messages.removeChangeListener(receiptsOfNewMessages)
        receipts.removeAllListeners()
        // a voice note still being recorded is dropped
        if (recorder != null) stopRecording(null)
        super.onDestroy()
    }

    /** The toolbar header: photo (a tap opens it), name, and the other user's typing or presence. */
    private fun showHeader(chatUser: User) {
        // inflated in the bar's theme (light text on the dark bar) and given the bar's width
        val view = LayoutInflater.from(supportActionBar?.themedContext ?: this).inflate(R.layout.two_line_profile, null)
        val header = TwoLineProfileBinding.bind(view)
        supportActionBar?.apply {
            setDisplayShowTitleEnabled(false); setDisplayShowCustomEnabled(true)
            setCustomView(view, ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT))
        }
        header.titleText.text = title
        Glide.with(this).load(chatUser.thumbImg).placeholder(R.drawable.ic_person).into(header.avatarImage)
        header.avatarImage.setOnClickListener { startActivity(Intent(this, ProfilePhotoActivity::class.java).putExtra("uid", uid)) }
        if (chatUser.isGroupBool || chatUser.isBroadcastBool) return
        // presence/<uid> holds "Online" or the time last seen; typingStat/<uid>/<my uid> 1 typing, 2 recording
        val presence = ContentLimits.userPresenceRef.child(uid).observeValue().map { it.value ?: "" }
        val typing = ContentLimits.rootRef.child("typingStat").child(uid).child(CurrentUser.currentUid)
            .observeValue().map { it.getValue(Int::class.java) ?: 0 }
        disposables.add(Flowable.combineLatest(presence, typing) { seen: Any, stat: Int ->
            when {
                stat == 1 || stat == 2 -> TypingText.format(this, stat)
                seen == "Online" -> getString(R.string.online)
                seen is Number -> getString(R.string.last_seen, DateUtils.formatTimestamp(seen.toLong()))
                else -> ""
            }
        }.subscribe { header.subtitleText.text = it })
    }

    // ---- sending ----

    private fun sendText() {
        val text = input.text.toString()
        if (text.isBlank()) return
        send(MessageBuilder.OutgoingMessageBuilder(user, 1).setContext(this).setCaption(text))
        input.setText("")
    }

    /** Builds (and stores) the message, hands it to the network job and ends the quote. */
    private fun send(builder: MessageBuilder.OutgoingMessageBuilder): Message? {
        viewModel.quotedMessage?.let { builder.setQuotedMessage(it) }
        val message = builder.buildMessage() ?: return null
        setQuote(null)
        ServiceLauncher.sendNetworkRequest(this, message.messageId, message.chatId)
        recyclerView.scrollToPosition(messages.size - 1)
        return message
    }

    private fun showAttachments() {
        AlertDialog.Builder(this)
            .setItems(ATTACHMENTS.map { getString(it.first) }.toTypedArray()) { _, which ->
                pickedType = ATTACHMENTS[which].second
                when (pickedType) {
                    TYPE_LOCATION -> return@setItems startActivityForResult(Intent(this, PlacesPickerActivity::class.java), REQUEST_PLACE)
                    TYPE_CONTACT -> return@setItems MultiContactPicker.Builder(this).showPickerForResult(REQUEST_CONTACTS)
                }
                val pick = Intent(Intent.ACTION_GET_CONTENT).setType(ATTACHMENTS[which].third)
                    .addCategory(Intent.CATEGORY_OPENABLE)
                startActivityForResult(pick, REQUEST_PICK)
            }
            .show()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK || data == null) return
        when (requestCode) {
            REQUEST_PLACE -> {
                send(MessageBuilder.OutgoingMessageBuilder(user, TYPE_LOCATION).setPlace(data.getParcelableExtra("place")))
                return
            }
            // picked contacts go through the numbers screen; its list is sent as contact cards
            REQUEST_CONTACTS -> {
                val contacts = ContactsHelper.mapContactResults(MultiContactPicker.obtainResult(data))
                startActivityForResult(Intent(this, SelectContactNumbersActivity::class.java)
                    .putParcelableArrayListExtra("contactList", ArrayList(contacts)), REQUEST_NUMBERS)
                return
            }
            REQUEST_NUMBERS -> {
                val builder = MessageBuilder.OutgoingMessageBuilder(user, TYPE_CONTACT)
                    .setRecipients(data.getParcelableArrayListExtra<ContactGroup>("contactList"))
                viewModel.quotedMessage?.let { builder.setQuotedMessage(it) }
                setQuote(null)
                builder.buildForwardMessages().forEach { ServiceLauncher.sendNetworkRequest(this, it.messageId, it.chatId) }
                return
            }
        }
        val uri = data.data
        if (requestCode != REQUEST_PICK || resultCode != RESULT_OK || uri == null) return
        // The builder reads a content Uri on Android Q and later, a file path before it, so before Q
        // a picked content Uri is first copied into a file of its name (a failed copy fails the build).
        val path = when {
            DeviceUtils.isAndroidQOrLater() -> uri.toString()
            uri.scheme == "file" -> uri.path
            else -> runCatching { File(cacheDir, FileUtils2.getDisplayName(this, uri.toString())).also { UriCopier.copyToFile(uri, it) }.path }
                .getOrDefault(uri.toString())
        }
        val builder = MessageBuilder.OutgoingMessageBuilder(user, pickedType).setContext(this)
            .setPath(path).setCompressed(false)
        if (pickedType == 13) builder.setFileName(FileUtils2.getDisplayName(this, path))
        send(builder)
    }

    /** Hold the record button to record a voice note; release sends it, slide or under a second drops it. */
    private val voiceNoteRecorder = object : OnRecordListener {
        override fun onStart() {
            showRecording(true)
            val file = MediaFiles.createFile(11)
            voiceFile = file
            recorder = MediaRecorder().apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
                setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
                setOutputFile(file.path)
                try { prepare(); start() } catch (e: Exception) { e.printStackTrace(); voiceFile = null; file.delete() }
            }
        }

        override fun onCancel() = stopRecording(null)

        override fun onLessThanSecond() = stopRecording(null)

        override fun onFinish(recordTime: Long, limitReached: Boolean) = stopRecording(recordTime)
    }

    private fun showRecording(recording: Boolean) {
        findViewById<View>(R.id.chat_record_view)!!.visibility = if (recording) View.VISIBLE else View.GONE
        input.visibility = if (recording) View.GONE else View.VISIBLE
    }

    private fun stopRecording(duration: Long?) {
        showRecording(false)
        try { recorder?.stop() } catch (e: Exception) { e.printStackTrace() }
        recorder?.release()
        recorder = null
        val file = voiceFile ?: return
        voiceFile = null
        if (duration == null) {
            file.delete()
            return
        }
        send(MessageBuilder.OutgoingMessageBuilder(user, 11).setPath(file.path)
            .setFileName(FileUtils2.formatDuration(duration)))
    }

    // ---- quote reply ----

    private fun setQuote(message: Message?) {
        viewModel.quotedMessage = message
        quoteLayout.visibility = if (message == null) View.GONE else View.VISIBLE
        quoteText.text = message?.let { MessagePreviews.getDisplayText(it, false) }
    }

    // ---- rows ----

    override fun onItemClick(position: Int, itemView: View, message: Message) {
        if (viewModel.selectedMessages.isNotEmpty()) {
            toggleSelection(message)
            return
        }
        when {
            (message.type == 9 || message.type == 10 || message.type == 11 || message.type == 12)
                    && message.localPath != null -> {
                ServiceLauncher.startPlayback(this, message.messageId, message.localPath, position, -1)
                // a received voice note that is played is reported to its sender as seen, once
                if (message.type == 12 && !message.isVoiceMessageSeen) {
                    ServiceLauncher.updateVoiceMessageState(this, message.messageId, message.chatId, CurrentUser.currentUid)
                    ChatRepository.getInstance().setVoiceMessageSeen(message.messageId, message.chatId)
                }
            }
            MessageTypes.hasThumbnail(message.type) && message.localPath != null ->
                startActivity(Intent(this, FullscreenActivity::class.java)
                    .putExtra("path", message.localPath).putExtra("uid", uid)
                    .putExtra("messageId", message.messageId))
            MessageTypes.isMediaType(message.type) && message.localPath == null -> download(message)
        }
    }

    override fun onItemLongClick(position: Int, itemView: View, message: Message) {
        toggleSelection(message)
    }

    override fun onOptionClick(position: Int, itemView: View, message: Message) {
        onItemClick(position, itemView, message)
    }

    override fun onDownloadClick(position: Int, itemView: View, message: Message) {
        if (message.getDownloadState() == 1) {
            if (MessageTypes.isUploadType(message.type)) MediaTransferManager.cancelUploadMessage(message)
            else MediaTransferManager.cancelMessageTransfer(message)
        } else if (message.localPath == null || message.getDownloadState() != 2) {
            download(message)
        } else {
            onItemClick(position, itemView, message)
        }
    }

    override fun onReplyContainerClick(position: Int, itemView: View, message: Message) {
        val quotedId = message.getQuotedRealm()?.idText ?: return
        val index = messages.indexOfFirst { it.messageId == quotedId }
        if (index != -1) recyclerView.scrollToPosition(index)
    }

    private fun download(message: Message) {
        // state 1: the row shows the transfer, and its button now cancels it; a tap starts no other
        if (MessageTypes.isUploadType(message.type) || message.getDownloadState() == 1) return
        ChatRepository.getInstance().updateMessagesState(message.messageId, 1)
        MediaTransferManager().downloadMessage(message, null)
    }

    override fun onSeek(message: Message, progress: Int, max: Int) {
        ServiceLauncher.seekTo(this, message.messageId, progress)
    }

    /** Save: the contact into the address book through the contacts app. */
    override fun onSave(contact: ItemGroup?) {
        if (contact == null) return
        val insert = CallActionType.fromGroup(contact)
        if (insert.resolveActivity(packageManager) != null) startActivity(insert)
    }

    /** Add: the card's numbers, to chat with one of them. */
    override fun onAdd(contact: ItemGroup?) {
        val message = messages.firstOrNull { it.getContact() == contact } ?: return
        startActivity(Intent(this, ContactDetailsActivity::class.java)
            .putExtra("messageId", message.messageId).putExtra("extra-chat-id", message.chatId))
    }

    // ---- selection ----

    private fun toggleSelection(message: Message) {
        viewModel.toggleSelection(message)
        val count = viewModel.selectedMessages.size
        if (count == 0) {
            exitSelectionMode()
            return
        }
        if (actionMode == null) actionMode = startSupportActionMode(selectionCallback)
        actionMode?.title = getString(R.string.selected_count, count)
        actionMode?.invalidate()
    }

    fun exitSelectionMode() {
        viewModel.clearSelection()
        actionMode?.finish()
        actionMode = null
    }

    private val selectionCallback = object : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            menu.add(0, ACTION_REPLY, 0, R.string.reply)
            menu.add(0, ACTION_DELETE, 1, R.string.delete)
            menu.add(0, ACTION_SAVE, 2, R.string.save_media)
            menu.add(0, ACTION_FORWARD, 3, R.string.forward)
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            menu.findItem(ACTION_REPLY).isVisible = viewModel.selectedMessages.size == 1
            return true
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            val selected = viewModel.selectedMessages.toList()
            when (item.itemId) {
                ACTION_REPLY -> {
                    setQuote(selected.first())
                    exitSelectionMode()
                }
                ACTION_DELETE -> DeleteDialog(this@ChatActivity, BulkActionListener(this@ChatActivity, selected)).show()
                ACTION_SAVE -> {
                    saveMedia(selected)
                    exitSelectionMode()
                }
                ACTION_FORWARD -> {
                    startActivity(Intent(this@ChatActivity, ForwardActivity::class.java)
                        .putExtra("messageIds", selected.map { it.messageId }.toTypedArray()))
                    exitSelectionMode()
                }
            }
            return true
        }

        override fun onDestroyActionMode(mode: ActionMode) {
            actionMode = null
            viewModel.clearSelection()
        }
    }

    /** Copies the local files of the selected media messages into the public Downloads folder. */
    private fun saveMedia(selected: List<Message>) {
        val folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        folder.mkdirs()
        var saved = 0
        for (message in selected) {
            val path = message.localPath ?: continue
            if (!MessageTypes.isMediaType(message.type) || !FileUtils.fileExists(path)) continue
            FileUtils.copyFile(path, File(folder, File(path).name))
            saved++
        }
        if (saved > 0) Toast.makeText(this, R.string.media_saved, Toast.LENGTH_SHORT).show()
    }

    // ---- find a user by phone ----

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(0, MENU_SEARCH, 0, R.string.search_user_by_phone)
        if (user?.isBroadcastBool == false) menuInflater.inflate(R.menu.menu_chat_calls, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_voice_call || item.itemId == R.id.menu_video_call) {
            val starter = CallStarter(this, firebaseRepository, disposables)
            val video = item.itemId == R.id.menu_video_call
            if (user!!.isGroupBool) starter.startConference(video, uid) else starter.startCall(video, uid)
            return true
        }
        if (item.itemId != MENU_SEARCH) return super.onOptionsItemSelected(item)
        val progress = ProgressDialog(this).apply { setMessage(getString(R.string.searching)) }
        UserSearchDialog(this, UserLookupListener(this, progress)).show()
        return true
    }

    // ---- progress from the transfer and audio services ----

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTransferProgress(event: ProgressEvent) {
        viewModel.setProgress(event.messageId, event.progress)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAudioPrepared(event: AudioPreparedEvent) {
        viewModel.setAudioProgress(event.id, AudioProgressState(null, -1, event.duration, true))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAudioProgress(event: AudioProgressEvent) {
        viewModel.setAudioProgress(event.id,
            AudioProgressState(FileUtils2.formatTime(event.progress.toLong()), event.progress, -1, true, event.waveform))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAudioCompleted(event: AudioCompletedEvent) {
        viewModel.setAudioProgress(event.id, AudioProgressState(null, 0, -1, false))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAudioStopped(event: AudioStoppedEvent) {
        viewModel.setAudioProgress(event.id, AudioProgressState(null, -1, -1, false))
    }
}
