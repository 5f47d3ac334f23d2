/*
 * Notifications and the end of a session. It builds the foreground notification of voice-note
 * playback (AudioService) and the chat notifications of incoming messages: one per chat, under the
 * chat's notificationId, listing the chat's unread messages, opening the app when tapped, with an
 * inline "reply" action (RemoteInput "KEY_TEXT_REPLY", served by HandleReplyReceiver) and a "mark as
 * read" action (served by MarkAsReadReceiver). clearChatNotifications removes a chat's notification.
 * logout wipes what this device keeps of the account after it was signed out from elsewhere;
 * getIntent signs out from the menu and gives the intent that restarts the app at its start screen.
 */
package app.media;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.Person;
import androidx.core.app.RemoteInput;
import androidx.preference.PreferenceManager;

import com.devlomi.fireapp.R;
import com.devlomi.fireapp.model.realms.Chat;
import com.devlomi.fireapp.model.realms.FireCall;
import com.devlomi.fireapp.model.realms.Message;
import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.receivers.HandleReplyReceiver;
import com.devlomi.fireapp.receivers.MarkAsReadReceiver;

import app.firebase.sync.CurrentUser;
import io.realm.Realm;

public class LogoutHelper {

    private static final String CHANNEL_MESSAGES = "messages";
    private static final String CHANNEL_PLAYBACK = "audio_playback";
    /** Read-receipts setting (default on): off, incoming messages are not reported as seen. */
    private static final String READ_RECEIPTS = "read_receipts";

    private final Context context;
    private final NotificationManager notificationManager;

    public LogoutHelper(Context context) {
        this.context = context.getApplicationContext();
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static boolean isReadReceiptsEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(AppPrefs.context()).getBoolean(READ_RECEIPTS, true);
    }

    /** The ongoing notification shown while a voice note or audio message plays. */
    public Notification buildNotification() {
        createChannel(CHANNEL_PLAYBACK, R.string.channel_audio_playback, NotificationManager.IMPORTANCE_LOW);
        return new NotificationCompat.Builder(context, CHANNEL_PLAYBACK)
                .setSmallIcon(R.drawable.ic_stat_notify)
                .setContentTitle(context.getString(R.string.playing_audio))
                .setContentIntent(openAppIntent(0))
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();
    }

    /**
     * Shows (or updates) the notification of the message's chat with its unread messages. Muted
     * chats and chats not in the local store get none.
     */
    public void notifyNewMessage(Message message) {
        Chat chat = ChatRepository.getInstance().getChatById(message.getChatId());
        if (chat == null || chat.isMuted() || chat.getUser() == null) return;
        User user = chat.getUser();
        String chatId = chat.getChatId();
        boolean isGroup = user.isGroupBool();
        int notificationId = chat.getNotificationId();

        createChannel(CHANNEL_MESSAGES, R.string.channel_messages, NotificationManager.IMPORTANCE_HIGH);

        NotificationCompat.MessagingStyle style =
                new NotificationCompat.MessagingStyle(new Person.Builder().setName(context.getString(R.string.you)).build());
        if (isGroup) {
            style.setConversationTitle(user.getProperUserName());
            style.setGroupConversation(true);
        }
        Iterable<Message> unread = chat.getMessages().isEmpty()
                ? java.util.Collections.singletonList(message) : chat.getMessages();
        for (Message m : unread) {
            style.addMessage(previewOf(m), timeOf(m), new Person.Builder().setName(senderName(m, user)).build());
        }

        // The reply action reaches HandleReplyReceiver with the chat's user uid and the chat id.
        Intent replyIntent = new Intent(context, HandleReplyReceiver.class)
                .setAction("intent-action-handle-reply")
                .putExtra("uid", user.getUid())
                .putExtra("extra-chat-id", chatId);
        PendingIntent replyPending = PendingIntent.getBroadcast(context, notificationId, replyIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        RemoteInput remoteInput = new RemoteInput.Builder("KEY_TEXT_REPLY")
                .setLabel(context.getString(R.string.reply))
                .build();
        NotificationCompat.Action replyAction = new NotificationCompat.Action.Builder(
                R.drawable.ic_stat_notify, context.getString(R.string.reply), replyPending)
                .addRemoteInput(remoteInput)
                .build();

        Intent readIntent = new Intent(context, MarkAsReadReceiver.class)
                .setAction("intent-action-mark-as-read")
                .putExtra("extra-chat-id", chatId)
                .putExtra("isGroup", isGroup);
        PendingIntent readPending = PendingIntent.getBroadcast(context, notificationId, readIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification notification = new NotificationCompat.Builder(context, CHANNEL_MESSAGES)
                .setSmallIcon(R.drawable.ic_stat_notify)
                .setContentTitle(user.getProperUserName())
                .setContentText(previewOf(message))
                .setStyle(style)
                .setNumber(chat.getUnReadCount())
                .setContentIntent(openAppIntent(notificationId))
                .addAction(replyAction)
                .addAction(R.drawable.ic_stat_notify, context.getString(R.string.mark_as_read), readPending)
                .setAutoCancel(true)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .build();
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Removes the notification of chatId. With cancelAll, every other notification of the app goes
     * too (the chat was answered or read from its notification, so the user has seen them).
     */
    public void clearChatNotifications(String chatId, boolean cancelAll) {
        Chat chat = chatId == null ? null : ChatRepository.getInstance().getChatById(chatId);
        if (chat != null) {
            notificationManager.cancel(chat.getNotificationId());
        }
        if (cancelAll) {
            NotificationManagerCompat.from(context).cancelAll();
        }
    }

    /**
     * After the account was signed out from another device: removes the notifications, the pending
     * jobs, the local store and the preferences.
     */
    public void logout() {
        notificationManager.cancelAll();
        JobSchedulerHelper.getScheduler().cancelAll();
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> r.deleteAll());
        }
        CurrentUser.Companion.clearLocalData();
    }

    /** Signs out and clears this device's data; the intent opens the app's start screen anew. */
    public static Intent getIntent(Context context) {
        CurrentUser.Companion.signOut();
        new LogoutHelper(context).logout();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) intent = new Intent();
        return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    private PendingIntent openAppIntent(int requestCode) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) intent = new Intent();
        return PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private String previewOf(Message message) {
        String text = MessagePreviews.getDisplayText(message, true);
        return text == null ? "" : text;
    }

    private static long timeOf(Message message) {
        try {
            return Long.parseLong(message.getTimestamp());
        } catch (Exception e) {
            return System.currentTimeMillis();
        }
    }

    /** In a group the sender's stored name, else their phone; in a one-to-one chat the chat's name. */
    private static String senderName(Message message, User chatUser) {
        if (!chatUser.isGroupBool()) return chatUser.getProperUserName();
        User sender = message.getSender() == null ? null : ChatRepository.getInstance().getUserByUid(message.getSender());
        if (sender != null) return sender.getProperUserName();
        String phone = message.getPhoneNumber();
        return phone != null ? phone : String.valueOf(message.getSender());
    }

    private void createChannel(String id, int nameRes, int importance) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel(id) == null) {
            notificationManager.createNotificationChannel(new NotificationChannel(id, context.getString(nameRes), importance));
        }
    }

    // ---- call notifications (CallingService, IncomingCallManager) ----

    private static final String CHANNEL_CALLS = "calls";
    private static final String CHANNEL_INCOMING_CALLS = "incoming_calls";
    private static final java.util.concurrent.atomic.AtomicInteger NEXT_CALL_NOTIFICATION_ID =
            new java.util.concurrent.atomic.AtomicInteger(7000);
    /** Id of the last call notification built; cancel() removes it. */
    private static int callNotificationId = -1;

    public static int createNotificationId() {
        return NEXT_CALL_NOTIFICATION_ID.incrementAndGet();
    }

    public static int generateNotificationId() {
        return createNotificationId();
    }

    /** The ongoing notification of a running call; tapping it returns to the call screen, its action hangs up. */
    public Notification buildNotification(FireCall call, int id) {
        callNotificationId = id;
        createChannel(CHANNEL_CALLS, R.string.channel_calls, NotificationManager.IMPORTANCE_LOW);
        return new NotificationCompat.Builder(context, CHANNEL_CALLS)
                .setSmallIcon(R.drawable.ic_stat_notify)
                .setContentTitle(callerName(call))
                .setContentText(context.getString(call.isVideo() ? R.string.video_call : R.string.voice_call))
                .setContentIntent(callScreenIntent(call, CallActionType.NONE, id))
                .addAction(0, context.getString(R.string.hang_up), callScreenIntent(call, CallActionType.HANGUP, id + 1))
                .setOngoing(true)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .build();
    }

    /**
     * The ringing notification of an incoming call: a tap opens the ringing call screen, answer
     * opens it answering (INCOMING), decline goes to CallingService.
     */
    public Notification buildIncomingNotification(FireCall call, int id) {
        callNotificationId = id;
        createChannel(CHANNEL_INCOMING_CALLS, R.string.channel_incoming_calls, NotificationManager.IMPORTANCE_HIGH);
        PendingIntent ringing = callScreenIntent(call, CallActionType.NONE, id);
        // a request code of its own, so the two screen intents keep their own actions
        PendingIntent answer = callScreenIntent(call, CallActionType.INCOMING, id + 2);
        Intent decline = new Intent().setClassName(context, "com.devlomi.fireapp.services.CallingService")
                .putExtra("call-action-type", CallActionType.DECLINE)
                .putExtra("call-id", call.getCallId());
        PendingIntent declineIntent = PendingIntent.getService(context, id + 1, decline,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(context, CHANNEL_INCOMING_CALLS)
                .setSmallIcon(R.drawable.ic_stat_notify)
                .setContentTitle(callerName(call))
                .setContentText(context.getString(R.string.incoming_call))
                .setContentIntent(ringing)
                .setFullScreenIntent(ringing, true)
                .addAction(0, context.getString(R.string.answer), answer)
                .addAction(0, context.getString(R.string.decline), declineIntent)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .build();
    }

    public Notification createIncomingCallNotification(FireCall call, int id) {
        return buildIncomingNotification(call, id);
    }

    public void notify(int id, Notification notification) {
        notificationManager.notify(id, notification);
    }

    public void showNotification(int id, Notification notification) {
        notify(id, notification);
    }

    /** Removes the last call notification. */
    public void cancel() {
        if (callNotificationId != -1) notificationManager.cancel(callNotificationId);
    }

    private String callerName(FireCall call) {
        User user = call.getUser();
        if (user != null && user.getProperUserName() != null) return user.getProperUserName();
        return call.getPhoneNumber() != null ? call.getPhoneNumber() : "";
    }

    private PendingIntent callScreenIntent(FireCall call, int actionType, int requestCode) {
        Intent intent = new Intent().setClassName(context, "com.devlomi.fireapp.activities.calling.CallingActivity")
                .putExtra("call-type", call.getCallType())
                .putExtra("call-direction", call.getType())
                .putExtra("call-id", call.getCallId())
                .putExtra("uid", call.getUser() == null ? null : call.getUser().getUid())
                .putExtra("phone", call.getPhoneNumber())
                .putExtra("call-action-type", actionType)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
