/*
 * Static entry points that hand chat, call, group, audio and token work to background services.
 * Each network operation has two routes, chosen by DeviceUtils.isOreoOrAbove(). When it returns
 * true, the values are packed into a PersistableBundle and given to NetworkJobService.enqueueJob.
 * Otherwise the same action string and values go as Intent extras to NetworkService through
 * startService. Audio calls always go to AudioService as Intents, and token saving splits between
 * SaveTokenJob and FCMRegistrationService. The class holds no state, so calls can come in any
 * order; the action strings and extra keys are the only link to the receiving services.
 */
package app.media;

import android.content.Context;
import android.content.Intent;
import android.os.PersistableBundle;

import com.devlomi.fireapp.job.NetworkJobService;
import com.devlomi.fireapp.job.SaveTokenJob;
import com.devlomi.fireapp.model.realms.GroupEvent;
import com.devlomi.fireapp.model.realms.Message;
import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.services.AudioService;
import com.devlomi.fireapp.services.FCMRegistrationService;
import com.devlomi.fireapp.services.NetworkService;

/**
 * Provides methods for starting various services and sending intents.
 */
public abstract class ServiceLauncher {

    /**
     * Starts the network service with fetch and create group action.
     *
     * @param context Context.
     * @param groupId ID of the group.
     */
    public static void startFetchAndCreateGroup(Context context, String groupId) {
        // Both branches must carry the same action string and values. A field added to only one
        // route reaches the service on only some devices.
        if (DeviceUtils.isOreoOrAbove()) {
            // The group ID is passed both to the Builder and, below, to enqueueJob, so one value
            // names the job in both calls.
            PersistableBundle job = new JobBuilder.Builder(groupId)
                    .setActionType("intent-action-fetch-and-create-group")
                    .setGroupId(groupId)
                    .build()
                    .toBundle();
            NetworkJobService.enqueueJob(context, groupId, job);
        } else {
            // On this route the group ID travels under the extra key "extra-group-id" rather than
            // through a JobBuilder field, so renaming the key means renaming it wherever it is
            // read.
            Intent intent = new Intent(context, NetworkService.class);
            intent.setAction("intent-action-fetch-and-create-group");
            intent.putExtra("extra-group-id", groupId);
            context.startService(intent);
        }
    }

    /**
     * Creates a reply message and starts the network service to handle it.
     *
     * @param context   Context.
     * @param userId    UID of the user the reply is sent to.
     * @param chatId    ID of the chat.
     * @param replyText Text of the reply.
     */
    public static void sendReply(Context context, String userId, String chatId, String replyText) {

        // The message is built here, and only its ID and the chat ID are handed to the service,
        // never the reply text itself.
        User user = ChatRepository.getInstance().getUserByUid(userId);

        // When no user is found for userId, the method returns without building a message or
        // starting anything, and the caller is not told.
        if (user != null) {
            Message createdMessage = new MessageBuilder.OutgoingMessageBuilder(user, 1)
                    .setCaption(replyText)
                    .buildMessage();
            // A null result from buildMessage also ends the method silently, so no job or service
            // start happens without a message ID.
            if (createdMessage == null) return;
            String messageId = createdMessage.getMessageId();

            // Example: for message m1 in chat c1, the job route builds a bundle with action
            // "intent-action-handle-reply", message m1 and chat c1, and enqueues it under m1. The
            // other route puts m1 under "messageId" and c1 under "extra-chat-id".
            if (DeviceUtils.isOreoOrAbove()) {
                PersistableBundle job = new JobBuilder.Builder(messageId)
                        .setActionType("intent-action-handle-reply")
                        .setMessageId(messageId)
                        .setChatId(chatId)
                        .build()
                        .toBundle();
                NetworkJobService.enqueueJob(context, messageId, job);
            } else {
                Intent i = new Intent(context, NetworkService.class);
                i.setAction("intent-action-handle-reply");
                i.putExtra("messageId", messageId);
                i.putExtra("extra-chat-id", chatId);
                context.startService(i);
            }
        }
    }

    /**
     * Notifies the audio service about the headset state.
     *
     * @param context  Context.
     * @param newState New state of the headset.
     */
    public static void notifyHeadsetState(Context context, int newState) {
        // Unlike the other AudioService calls, no action is set here; the service receives only
        // the int under "headsetstate_changed".
        context.startService(new Intent(context, AudioService.class).putExtra("headsetstate_changed", newState));
    }

    /**
     * Starts playback of an audio file.
     *
     * @param context  Context.
     * @param id       ID of the audio file.
     * @param url      URL of the audio file.
     * @param pos      Position passed to the audio service.
     * @param progress Progress passed to the audio service.
     */
    public static void startPlayback(Context context, String id, String url, int pos, int progress) {
        // The audio ID, URL, position and progress go under "id", "url", "pos" and "progress";
        // seekTo later reuses "id" and "progress" for the same service.
        Intent i = new Intent(context, AudioService.class);
        i.setAction("start_play");
        i.putExtra("id", id)
                .putExtra("url", url)
                .putExtra("pos", pos)
                .putExtra("progress", progress);

        if (DeviceUtils.isOreoOrAbove()) {
            // Under the Android rule for startForegroundService, the started service has to call
            // startForeground within a short time, or the system stops it.
            context.startForegroundService(i);
        } else {
            context.startService(i);
        }
    }

    /**
     * Saves the FCM token.
     *
     * @param context Context.
     * @param token   FCM token.
     */
    public static void saveFcmToken(Context context, String token) {
        // This route uses SaveTokenJob.schedule instead of NetworkJobService. On the other route
        // the token goes to FCMRegistrationService under "fcm-token", with no action set.
        if (DeviceUtils.isOreoOrAbove()) {
            SaveTokenJob.schedule2(context, token);
        } else {
            Intent i = new Intent(context, FCMRegistrationService.class);
            i.putExtra("fcm-token", token);
            context.startService(i);
        }
    }

    /**
     * Seeks to a specific position in the audio track.
     *
     * @param context   Context.
     * @param messageId ID of the audio file.
     * @param position  Position in the audio track.
     */
    public static void seekTo(Context context, String messageId, int position) {
        Intent i = new Intent(context, AudioService.class);
        i.setAction("seek_to");
        i.putExtra("id", messageId);
        // The target position is sent under "progress", the same key startPlayback uses for its
        // progress value, and "pos" is not set at all.
        i.putExtra("progress", position);
        context.startService(i);
    }

    /**
     * Declines a group call.
     *
     * @param context Context.
     * @param callId  ID of the call.
     * @param groupId ID of the group.
     */
    public static void declineGroupCall(Context context, String callId, String groupId) {

        // Unlike the message and group methods, the call methods fill the PersistableBundle by
        // hand. The action goes under "action-type", and the call ID is what enqueueJob receives.
        if (DeviceUtils.isOreoOrAbove()) {

            PersistableBundle bundle = new PersistableBundle();
            bundle.putString("call-id", callId);
            bundle.putString("action-type", "intent-action-sect-call-declined-group");
            bundle.putString("extra-group-id", groupId);

            NetworkJobService.enqueueJob(context, callId, bundle);

        } else {
            Intent i = new Intent(context, NetworkService.class);
            i.setAction("intent-action-sect-call-declined-group");
            i.putExtra("call-id", callId);
            i.putExtra("extra-group-id", groupId);
            context.startService(i);
        }


    }

    /**
     * Ends a call.
     *
     * @param context    Context.
     * @param callId     ID of the call.
     * @param fromID     ID of the other party.
     * @param isIncoming Indicates if the call is incoming.
     */
    public static void endCall(Context context, String callId, String fromID, Boolean isIncoming) {

        if (DeviceUtils.isOreoOrAbove()) {
            PersistableBundle bundle = new PersistableBundle();
            bundle.putString("call-id", callId);
            bundle.putString("action-type", "intent-action-sect-call-ended");
            bundle.putString("other-id", fromID);
            // putBoolean takes a primitive boolean, so isIncoming is unboxed here and must not be
            // null; the Intent branch stores the Boolean object itself as an extra.
            bundle.putBoolean("is-incoming", isIncoming);

            NetworkJobService.enqueueJob(context, callId, bundle);
        } else {
            Intent i = new Intent(context, NetworkService.class);
            i.setAction("intent-action-sect-call-ended");
            i.putExtra("call-id", callId);
            i.putExtra("other-id", fromID);
            i.putExtra("is-incoming", isIncoming);
            context.startService(i);
        }

    }

    /**
     * Sends a network request for a message.
     *
     * @param context   Context.
     * @param messageId ID of the message.
     * @param chatId    Chat ID.
     */
    public static void sendNetworkRequest(Context context, String messageId, String chatId) {

        // Only the message and chat IDs are sent, so whatever handles the request has to find the
        // message by its ID.
        if (DeviceUtils.isOreoOrAbove()) {
            PersistableBundle job = new JobBuilder.Builder(messageId)
                    .setActionType("intent-action-network-request")
                    .setMessageId(messageId)
                    .setChatId(chatId)
                    .build()
                    .toBundle();
            NetworkJobService.enqueueJob(context, messageId, job);
        } else {
            Intent intent = new Intent(context, NetworkService.class);
            intent.setAction("intent-action-network-request");
            intent.putExtra("messageId", messageId);
            intent.putExtra("extra-chat-id", chatId);
            context.startService(intent);
        }

    }

    /**
     * Sends a network request to update a message state.
     *
     * @param context   Context.
     * @param messageId ID of the message.
     * @param myUid     My UID.
     * @param chatId    Chat ID.
     * @param state     New state of the message.
     */
    public static void updateMessageState(Context context, String messageId, String myUid, String chatId, int state) {
        // The state int goes through setStat on the job route and under "stat" on the Intent
        // route, while the UID goes under "my_uid".
        if (DeviceUtils.isOreoOrAbove()) {
            PersistableBundle job = new JobBuilder.Builder(messageId)
                    .setActionType("intent-action-update-message-state")
                    .setMessageId(messageId)
                    .setMyUid(myUid)
                    .setChatId(chatId)
                    .setStat(state)
                    .build()
                    .toBundle();
            NetworkJobService.enqueueJob(context, messageId, job);
        } else {
            Intent i = new Intent(context, NetworkService.class);
            i.setAction("intent-action-update-message-state");
            i.putExtra("messageId", messageId);
            i.putExtra("extra-chat-id", chatId);
            i.putExtra("my_uid", myUid);
            i.putExtra("stat", state);
            context.startService(i);
        }

    }

    /**
     * Updates the state of a voice message.
     *
     * @param context   Context.
     * @param messageId ID of the message.
     * @param chatId    Chat ID.
     * @param myUid     My UID.
     */
    public static void updateVoiceMessageState(Context context, String messageId, String chatId, String myUid) {
        // Same shape as updateMessageState without a state value, under its own action string.
        if (DeviceUtils.isOreoOrAbove()) {
            PersistableBundle job = new JobBuilder.Builder(messageId)
                    .setActionType("intent-action-update-voice-message-state")
                    .setMessageId(messageId)
                    .setMyUid(myUid)
                    .setChatId(chatId)
                    .build()
                    .toBundle();
            NetworkJobService.enqueueJob(context, messageId, job);
        } else {
            Intent i = new Intent(context, NetworkService.class);
            i.setAction("intent-action-update-voice-message-state");
            i.putExtra("messageId", messageId);
            i.putExtra("my_uid", myUid);
            i.putExtra("extra-chat-id", chatId);
            context.startService(i);
        }


    }



    /**
     * Stops audio playback.
     *
     * @param context Context.
     */
    public static void stopAudio(Context context) {
        // Only the action is set; no audio ID is sent, so this call names no particular track.
        Intent i = new Intent(context, AudioService.class);
        i.setAction("stop_audio");
        context.startService(i);
    }

    /**
     * Updates a group with a group event.
     *
     * @param context    Context.
     * @param groupId    ID of the group.
     * @param groupEvent Group event.
     */
    public static void updateGroup(Context context, String groupId, GroupEvent groupEvent) {
        if (DeviceUtils.isOreoOrAbove()) {
            PersistableBundle job = new JobBuilder.Builder(groupId)
                    .setActionType("intent-action-update-group")
                    .setGroupId(groupId)
                    .setGroupEvent(groupEvent)
                    .build()
                    .toBundle();
            NetworkJobService.enqueueJob(context, groupId, job);
        } else {
            Intent i = new Intent(context, NetworkService.class);
            i.setAction("intent-action-update-group");
            i.putExtra("extra-group-id", groupId);
            // putExtra accepts the GroupEvent object only because its type is Parcelable or
            // Serializable, and the job route passes the same object to setGroupEvent.
            i.putExtra("extra-group-event", groupEvent);
            context.startService(i);
        }

    }
    /**
     * An incoming call rang out unanswered: the caller is told that this side ended it (a missed
     * call for this user; the local call record stays an unanswered incoming call).
     */
    public static void notifyCallTimeout(Context context, String callId, String uid, boolean video) {
        endCall(context, callId, uid, true);
    }
}
