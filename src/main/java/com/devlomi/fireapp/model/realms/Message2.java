/*
 * Copies every field of a Message into a Realm object so it can be stored, with fromSource as the
 * usual entry point. The full constructor takes its values by position and sets each field from
 * its argument. The empty constructor exists for Realm and starts messageKey at "none".
 */
package com.devlomi.fireapp.model.realms;

import io.realm.RealmObject;

/**
 * Realm copy of a {@link Message}.
 */

public class Message2 extends RealmObject {
    /**
     * Arguments are passed by position, so this order must match the constructor's parameter
     * order. References such as itemGroup, location and sender are stored as given, not copied.
     */
    public static Message2 fromSource(Message message) {
        return new Message2(message.getSenderId(),
                message.getReceiverId(),
                message.getChatId(),
                message.getMediaUrl(),
                message.getType(),
                message.getContent(),
                message.getTimestamp(),
                message.getDuration(),
                message.getSize(),
                message.getLocalPath(),
                message.getProgress(),
                message.getThumbnailPath(),
                message.isDownloaded(),
                message.getCaption(),
                message.getMimeType(),
                message.isForwarded(),
                message.getExtraData(),
                message.getReplyTo(),
                message.getItemGroup(),
                message.getLocation(),
                message.isPinned(),
                message.isRead(),
                message.isSeen(),
                message.getStatusEntry(),
                message.getQuotedMessage(),
                message.getMessageKey());
    }

    public String getSenderIdText() {
        return senderId;
    }

    private String messageKey;
    /**
     * Has no access modifier, so classes in this package can read it directly.
     */
    Status status;
    private RealmMessage sender;
    private String chatId, timestamp;
    private String senderId, receiverId;

    private int type;
    private String content, duration;

    private String mimeType;
    private String mediaUrl;
    private String localPath;
    private String thumbnailPath;
    private String caption;
    private boolean isDownloaded;
    private int progress;
    private ItemGroup itemGroup;
    private PlaceLocation location;
    private String extraData;
    private int size;
    private boolean isForwarded;
    private String replyTo;
    private boolean isPinned;
    private boolean isRead, isSeen;

    public Message2(String chatId, String senderId, String receiverId, String mediaUrl, int type, String content,
                    String timeStamp, String duration,int size, String localPath, int progress, String thumbnailPath, boolean isDownloaded,
                    String caption, String mimeType, boolean isForwarded, String extraData,
                    String replyTo, ItemGroup itemGroup, PlaceLocation location, boolean isPinned,
                    boolean isRead, boolean isSeen, Status status,RealmMessage sender,String messageKey
    ) {


        // The "none" set here is replaced by the last assignment below, so the stored key is
        // always the messageKey argument, null included.
        this.messageKey = "none";
        // The first three arguments land in senderId, receiverId and chatId in that order,
        // whatever their parameter names. So fromSource, which passes the sender id, receiver id
        // and chat id in that order, stores each value in the matching field.
        this.senderId = chatId;
        this.receiverId = senderId;
        this.chatId = receiverId;
        this.mediaUrl = mediaUrl;
        this.type = type;
        this.content = content;
        this.timestamp = timeStamp;
        this.duration = duration;
        this.size = size;
        this.localPath = localPath;
        this.progress = progress;
        this.thumbnailPath = thumbnailPath;
        this.isDownloaded = isDownloaded;
        this.caption = caption;
        this.mimeType = mimeType;
        this.isForwarded = isForwarded;
        this.extraData = extraData;
        this.replyTo = replyTo;
        this.itemGroup = itemGroup;
        this.location = location;
        this.isPinned = isPinned;
        this.isRead = isRead;
        this.isSeen = isSeen;
        this.status = status;
        this.sender = sender;
        this.messageKey = messageKey;

    }

    public Message2() {
        this.messageKey = "none";
    }
}
