/*
 * Receives Firebase Cloud Messaging pushes and turns their data payloads into notifications,
 * stored calls, group changes, logouts and saved chat messages. Pushes carrying a videoId key
 * become a notification straight away, with an optional image loaded through Glide. Every other
 * push is handled only when the user is signed in and networkMonitor.isConnected() returns true.
 * Such a push is posted to the main looper and routed by its "event" value to a handler, through a
 * NewMessageHandler built fresh for that push. Chat messages are assembled into a Message and
 * saved from a coroutine. onDestroy cancels that coroutine work and disposes the shared
 * DisposableBag.
 */
package com.devlomi.fireapp.services

import io.reactivex.disposables.CompositeDisposable
import app.crypto.MessageContentDecryptor
import app.crypto.MessageDecryptor
import app.media.NetworkUtils
import calls.CallType
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.os.Handler
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.devlomi.fireapp.R
import com.devlomi.fireapp.activities.main.MainActivity
import com.devlomi.fireapp.comments.AppUtils
import com.devlomi.fireapp.model.realms.FireCall
import com.devlomi.fireapp.model.realms.Group2 as Group
import com.devlomi.fireapp.model.realms.ItemGroup
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.PlaceLocation
import com.devlomi.fireapp.model.realms.RealmMessage
import com.devlomi.fireapp.model.realms.Status
import com.devlomi.fireapp.model.realms.User
import com.devlomi.fireapp.utils.DeviceId
import com.devlomi.fireapp.utils.NewMessageHandler
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import app.firebase.sync.CurrentUser
import app.media.AppPrefs
import app.media.ChatRepository
import app.media.LogoutHelper
import app.media.ServiceLauncher
import app.constants.FieldNames
import app.messages.MessageTypes
import io.realm.RealmList
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import java.util.ArrayList
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class MyFCMService : FirebaseMessagingService() {

    private val session = CurrentUser()
    private val disposables = CompositeDisposable()
    /**
     * SupervisorJob lets one failed save coroutine fail without cancelling the others, and
     * cancelling this job in onDestroy stops any save that has not yet run.
     */
    private val job = SupervisorJob()
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main + job)
    /**
     * Assigned only in dispatchEvent, so every handler below needs dispatchEvent to have run
     * first; touching it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var newMessageHandler: NewMessageHandler
    /**
     * Set only in showVideoNotification; until then createNotificationChannel and showNotification
     * do nothing, because both use a safe call.
     */
    private var notificationManager: NotificationManager? = null

    private val networkMonitor: NetworkUtils by lazy {
        NetworkUtils(this)
    }

    private val callHelper: MessageDecryptor by lazy {
        MessageDecryptor()
    }

    /**
     * Built lazily on first use and wraps callHelper, so reading callNotifier also creates
     * callHelper.
     */
    private val callNotifier: MessageContentDecryptor by lazy {
        MessageContentDecryptor(callHelper)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        Log.e("onMessageReceived", "Remote Message: $remoteMessage")
        Log.e("onMessageReceived", "Remote Message data is: ${remoteMessage.data}")
        Log.e("onMessageReceived", "Remote Message notification is: ${remoteMessage.notification}")

        // Video pushes skip the sign-in and connectivity checks below and are shown whatever the
        // session state.
        if (remoteMessage.data.containsKey("videoId")) {
            showVideoNotification(remoteMessage)
            return
        }

        if (CurrentUser.isSignedIn() && networkMonitor.isConnected()) {
            // onMessageReceived runs off the main thread, so the event is posted to the main
            // looper; the handlers then run there, including the repository lookups.
            Handler(mainLooper).post { dispatchEvent(remoteMessage) }
        }
    }

    private fun dispatchEvent(message: RemoteMessage) {
        // A new NewMessageHandler is built for each dispatched push, sharing session, callNotifier and the
        // service-wide disposables.
        newMessageHandler = NewMessageHandler(this, session, callNotifier, disposables)
        // A missing or unknown "event" value falls through to chat-message handling.
        when (message.data["event"]) {
            "new_call" -> handleNewCall(message)
            "new_group" -> handleNewGroup(message)
            "logout" -> handleLogout(message)
            "message_deleted" -> handleMessageDeleted(message)
            "group_event" -> handleGroupEvent(message)
            else -> handleChatMessage(message)
        }
    }

    override fun onNewToken(s: String) {
        super.onNewToken(s)
        // When signed out the token is neither saved nor the update flag cleared, so that flag
        // keeps whatever value it had.
        if (!CurrentUser.isSignedIn()) return

        AppPrefs.setTokenNeedsUpdate(false)
        ServiceLauncher.saveFcmToken(this, s)
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
        cancelJobs()
    }

    private fun cancelJobs() {
        job.cancel()
    }

    /**
     * A logout push that names no device, or names this device's own Android id, is ignored; only
     * other devices broadcast "logout", sign out and run LogoutHelper.
     */
    private fun handleLogout(message: RemoteMessage) {
        val deviceId = message.data["deviceId"]
        if (deviceId == null || deviceId == DeviceId.androidId) {
            return
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("logout"))
        CurrentUser.signOut()
        LogoutHelper(this).logout()
    }

    private fun handleNewCall(message: RemoteMessage) {
        val data = message.data
        // A push without callId or channel is dropped. callerId, groupId, groupName and
        // phoneNumber fall back to empty strings, and the timestamp falls back to the current
        // time.
        val callId = data["callId"] ?: return
        val callerId = data["callerId"] ?: ""
        val callTypeValue = data["callType"]?.toIntOrNull()
            ?: CallType.VOICE.value
        val callType = CallType.fromValue(callTypeValue)
        val groupId = data["groupId"] ?: ""

        val isGroupCall = callType.isGroupCall()
        // A one-to-one call is dropped when there is no current uid, and a group call is dropped
        // when groupId is empty.
        if (!isGroupCall && CurrentUser.currentUid.isEmpty()) return
        if (isGroupCall && groupId.isEmpty()) return

        val channelName = data["channel"] ?: return
        val groupName = data["groupName"] ?: ""
        val timestamp = data["timestamp"]?.toLongOrNull() ?: System.currentTimeMillis()
        val phoneNumber = data["phoneNumber"] ?: ""
        val isVideo = callType.isVideo()

        // For a group call, the group's id is used to look up the caller record instead of
        // callerId.
        val targetUserId = if (isGroupCall) groupId else callerId
        var fromUser = ChatRepository.getInstance().getUserByUid(targetUserId)
        // When the repository has no record, a placeholder User is built. For a group this is an
        // active group whose only member is the current user; otherwise it carries only the
        // caller's uid and phone.
        if (fromUser == null) {
            fromUser = User()
            if (isGroupCall) {
                fromUser.uid = groupId
                fromUser.groupBool = true
                fromUser.userName = groupName
                val group = Group()
                group.setGroupId(groupId)
                group.isActive = true
                group.users = RealmList<User>().apply { add(AppPrefs.currentUser()) }
                fromUser.group = group
            } else {
                fromUser.uid = callerId
                fromUser.phone = phoneNumber
            }
        }

        val fireCall = FireCall(
            callId, fromUser, 4, timestamp, phoneNumber, isVideo, callTypeValue, channelName
        )
        newMessageHandler.onNewCall(fireCall)
    }

    private fun handleNewGroup(message: RemoteMessage) {
        newMessageHandler.onNewGroup(message.data)
    }

    private fun handleMessageDeleted(message: RemoteMessage) {
        newMessageHandler.onMessageDeleted(message.data)
    }

    private fun handleGroupEvent(message: RemoteMessage) {
        newMessageHandler.onGroupEvent(message.data)
    }

    /**
     * Only payloads that carry a message id are saved; anything else without a recognised event is
     * dropped.
     */
    private fun handleChatMessage(message: RemoteMessage) {
        if (message.data.containsKey(FieldNames.id)) {
            saveIncomingMessage(message)
        }
    }

    private fun saveIncomingMessage(message: RemoteMessage) {
        val data = message.data
        val id = data[FieldNames.id]
        // A message id already marked deleted, or already pending, is skipped, so a repeated
        // delivery is not saved twice.
        if (ChatRepository.getInstance().getDeletedEntry(id) != null) return
        if (ChatRepository.getInstance().getPendingById(id) != null) return

        val isGroup = data.containsKey("isGroup")
        val phone = data["phone"] ?: ""
        val content = data[FieldNames.content]
        val timestamp = data[FieldNames.timestamp]
        // A missing type reads as 0, while a present non-numeric value makes toInt throw
        // NumberFormatException.
        val type = (data[FieldNames.type] ?: "0").toInt()
        val sender = data[FieldNames.sender]
        val toId = data["toId"]
        val metadata = data["metadata"]
        val mediaUrl = data[FieldNames.mediaUrl]
        val givenType = MessageTypes.toMessageType(type)
        val statusText = data[FieldNames.statusText] ?: "none"

        // Pushes whose sender is the current user are ignored.
        if (sender == CurrentUser.currentUid) return

        val message1 = Message()
        message1.setContent(content)
        message1.setMediaUrl(mediaUrl)
        message1.setTimestamp(timestamp)
        message1.setSender(sender)
        message1.setType(givenType)
        message1.setId(id)
        message1.setMetadata(metadata)
        message1.setToId(toId)
        message1.setEncryptionType(data["encryptionType"])
        // Group messages belong to the group's chat, others to the sender's chat
        val chatId = if (!isGroup) sender else toId
        message1.setRemoteJid(chatId)
        message1.setIsGroup(isGroup)
        if (isGroup) message1.setPhoneNumber(phone)
        // Status value 3 is the default. The text, contact and location branches below overwrite
        // it with 0, and the other branches keep 3.
        message1.setStatusValue(3)
        message1.setStatusText(statusText)

        // The branches are exclusive and tested in this order, so a payload that has both a
        // contact and a location key is stored only as a contact.
        if (MessageTypes.isTextType(type)) {
            message1.setStatusValue(0)
        } else if (data.containsKey("contact")) {
            message1.setStatusValue(0)
            val contact = data["contact"]
            message1.setContact(ItemGroup(content, ArrayList(), contact ?: ""))
        } else if (data.containsKey("location")) {
            message1.setStatusValue(0)
            val lat = data["lat"] ?: ""
            val lng = data["lng"] ?: ""
            // A location is attached only when both lat and lng are non-empty; otherwise the
            // message keeps no location.
            if (lat.isNotEmpty()) {
                if (lng.isNotEmpty()) {
                    val city = data["name"] ?: ""
                    val address = data["address"] ?: ""
                    message1.setLocation(PlaceLocation(address, city, lat, lng))
                }
            }
        } else if (data.containsKey("thumb")) {
            val thumb = data["thumb"]
            if (data.containsKey("mediaDuration")) {
                message1.setMediaDuration(data["mediaDuration"])
            }
            message1.setThumbnailPath(thumb)
        } else if (data.containsKey("mediaDuration") && type == 11 || type == 9) {
            message1.setMediaDuration(data["mediaDuration"])
        } else if (data.containsKey("fileSize")) {
            message1.setFileSize(data["fileSize"])
        }

        // The quoted message is searched only inside chatId, so a quote id from another chat
        // attaches nothing, and the message is saved without a quote.
        if (data.containsKey("quotedMessageId")) {
            val quotedId = data["quotedMessageId"]
            ChatRepository.getInstance().refreshRealm()
            val quotedMessage =
                ChatRepository.getInstance().getMessageInChat(quotedId, chatId)
            if (quotedMessage != null) {
                message1.setQuotedMessage(RealmMessage.fromMessage(quotedMessage))
            }
        }

        // When the referenced status is found, it is converted into a message whose sender is the
        // current user and whose chat is the original sender, and that message is attached as the
        // quote. An unknown statusId leaves the message without one.
        if (data.containsKey("statusId")) {
            val statusId = data["statusId"]
            ChatRepository.getInstance().refreshRealm()
            val status = ChatRepository.getInstance().getStatusById(statusId)
            if (status != null) {
                message1.setStatusEntry(status)
                val statusMessage = Status.statusToMessage(status, sender)
                statusMessage?.setSender(CurrentUser.currentUid)
                statusMessage?.setRemoteJid(sender)
                statusMessage?.let { message1.setQuotedMessage(RealmMessage.fromMessage(it)) }
            }
        }

        // The save runs later on the main dispatcher through newMessageHandler, and it is
        // cancelled if the service is destroyed first.
        scope.launch(Dispatchers.Main) {
            newMessageHandler.saveMessage(phone, message1)
        }
    }

    private fun showVideoNotification(message: RemoteMessage) {
        val builder = NotificationCompat.Builder(this, "video_notifications")
        builder.setSmallIcon(R.drawable.ic_stat_video)
        builder.setAutoCancel(true)
        builder.setPriority(Notification.PRIORITY_MAX)
        builder.setDefaults(Notification.DEFAULT_SOUND or Notification.DEFAULT_VIBRATE)

        val intent = Intent(applicationContext, MainActivity::class.java)
        val data = message.data
        val videoId = data["videoId"]
        if (videoId != null) {
            intent.putExtra("videoId", videoId)
            // The id is also stored in AppUtils.currentVideoId as soon as the push arrives, before
            // the user taps anything.
            AppUtils.currentVideoId = videoId
        }
        val commentId = data["commentId"]
        // Comment extras, and commentParent with them, are added only for a non-empty commentId.
        if (!commentId.isNullOrEmpty()) {
            intent.putExtra("commentId", commentId)
            val parent = data["commentParent"]
            if (parent != null) intent.putExtra("commentParent", parent)
        }
        intent.setFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
        )
        // Each video notification gets its own random request code, so FLAG_CANCEL_CURRENT only
        // replaces a PendingIntent with that same code and earlier notifications keep their extras.
        val pendingIntent = PendingIntent.getActivity(
            this, Random.nextInt(), intent,
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_MUTABLE
        )
        builder.setContentIntent(pendingIntent)

        data["title_t"]?.let { builder.setContentTitle(it) }
        val desc = data["desc_t"]
        if (desc != null) {
            builder.setContentText(desc)
            builder.setStyle(NotificationCompat.BigTextStyle().bigText(desc))
        }

        // The manager must be fetched before createNotificationChannel, which registers the
        // channel through it.
        notificationManager = getSystemService(NotificationManager::class.java)
        createNotificationChannel()

        val imgUrl = data["ImgIcon"]
        if (imgUrl != null) {
            // The id is chosen before the asynchronous load, so whichever callback fires shows the
            // notification under that one id. Random ids keep video notifications from replacing
            // each other.
            val notificationId = Random.nextInt()
            val target = object : CustomTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap, transition: Transition<in Bitmap>?,
                ) {
                    // Comment notifications show the image as a large icon; other video
                    // notifications show it as a big picture, which replaces the BigTextStyle set
                    // earlier.
                    if (message.data["commentId"]?.length ?: 0 > 0) {
                        builder.setLargeIcon(resource)
                    } else {
                        builder.setStyle(
                            NotificationCompat.BigPictureStyle().bigPicture(resource),
                        )
                    }
                    showNotification(builder.build(), notificationId)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    // A failed image load still shows the notification, just without the picture.
                    showNotification(builder.build(), notificationId)
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                    showNotification(builder.build(), notificationId)
                }
            }
            Glide.with(applicationContext).asBitmap().load(imgUrl).into(target)
            return
        }

        // With no ImgIcon URL, the notification is shown at once.
        showNotification(builder.build(), Random.nextInt())
    }

    private fun createNotificationChannel() {
        // Notification channels exist only on Android O and later; on older versions the builder's
        // priority and defaults set above apply instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "video_notifications",
                "Video Notifications",
                NotificationManager.IMPORTANCE_HIGH,
            )
            channel.description = "Shows new video updates and comment notifications"
            channel.enableVibration(true)
            // The pattern waits 100 ms, vibrates for 300 ms, pauses for 300 ms, then vibrates for
            // 300 ms.
            channel.vibrationPattern = longArrayOf(100, 300, 300, 300)
            channel.setSound(
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                android.media.AudioAttributes.Builder()
                    .setUsage(android.media.AudioAttributes.USAGE_NOTIFICATION)
                    .build(),
            )
            notificationManager?.createNotificationChannel(channel)
        }
    }

    private fun showNotification(notification: Notification, id: Int) {
        notificationManager?.notify(id, notification)
    }

    companion object
}
