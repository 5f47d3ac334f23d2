/*
 * One status post (type 1 image, 2 video, 3 text), stored in Realm by statusId: its author, time,
 * content (text, or the media's path and later its URL), thumbnail, local file, duration, who saw
 * it and how many. toMap gives the Realtime Database record; statusToMessage turns a status into
 * the message a reply quotes.
 */
package com.devlomi.fireapp.model.realms;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.HashMap;
import java.util.Map;

/**
 * The setters below change only localPath, content and the seen fields; every other field is fixed
 * by a constructor, so a status must be built with all its other values known.
 */
public class Status extends RealmObject {

    /**
     * As the Realm primary key, statusId identifies the row, and statusToMessage reuses it as the
     * quoting message's id.
     */
    @PrimaryKey
    private String statusId;
    private String userId;
    private long timestamp;
    private String thumbImg;
    private String localPath;
    /**
     * Content holds the text for a text status (copied from textStatus by the third constructor),
     * or what setContent last stored for a media status.
     */
    private String content;
    private int type;
    /**
     * Only the eight-argument constructor sets fileSize, and toMap leaves it out, so it is kept on
     * the device only.
     */
    private long fileSize;
    /**
     * No constructor or setter here assigns duration, so it stays 0 unless Realm loads a stored
     * value; toMap writes it only when it is above 0.
     */
    private long duration;
    private boolean seen;
    private int seenCount;
    private boolean seenCountSent;
    /**
     * Starts as an empty list on an object built with new, so getSeenBy gives no null before any
     * viewer is added.
     */
    private RealmList<UserTimestamp> seenBy = new RealmList<>();
    private TextStatus textStatus;

    /**
     * Realm needs a public no-argument constructor to create objects when it reads rows.
     */
    public Status() {
    }

    public Status(String statusId, String userId, long timestamp, String thumbImg, String localPath,
                  String content, int type) {
        this.statusId = statusId;
        this.userId = userId;
        this.timestamp = timestamp;
        this.thumbImg = thumbImg;
        this.localPath = localPath;
        this.content = content;
        this.type = type;
    }

    public Status(String statusId, String userId, long timestamp, String thumbImg, String localPath,
                  String content, int type, long fileSize) {
        // Delegates the seven shared fields first, then adds the size, so both media constructors
        // fill the same fields the same way.
        this(statusId, userId, timestamp, thumbImg, localPath, content, type);
        this.fileSize = fileSize;
    }

    public Status(String statusId, String userId, long timestamp, TextStatus textStatus, int type) {
        this.statusId = statusId;
        this.userId = userId;
        this.timestamp = timestamp;
        this.textStatus = textStatus;
        // A null textStatus leaves content null; thumbImg and localPath are never set by this
        // constructor.
        this.content = textStatus == null ? null : textStatus.getText();
        this.type = type;
    }

    /**
     * The message a reply to this status quotes, sent by the status's author in the chat with uid:
     * an image, a video or a text message; null for an unknown status type.
     */
    public static Message statusToMessage(Status status, String uid) {
        // Status types map to message types: 1 (image) becomes 2, 2 (video) becomes 5, 3 (text)
        // becomes 1; for example, a video status gives a message of type 5. Any other type returns
        // null before a Message is built, so callers must check for null.
        int messageType;
        switch (status.getType()) {
            case 1:
                messageType = 2;
                break;
            case 2:
                messageType = 5;
                break;
            case 3:
                messageType = 1;
                break;
            default:
                return null;
        }
        Message message = new Message();
        message.setMessageId(status.getStatusId());
        message.setRemoteJid(uid);
        message.setSender(status.getUserId());
        // The long is stored as its decimal text, so 1700000000000 becomes "1700000000000".
        message.setTimestamp(String.valueOf(status.getTimestamp()));
        message.setType(messageType);
        message.setContent(status.getContent());
        message.setThumbnail(status.getThumbImg());
        message.setLocalPath(status.getLocalPath());
        return message;
    }

    /** The Realtime Database record of this status. */
    public Map<String, Object> toMap() {
        // Content is always written, even when null, while thumbImg, duration and the text fields
        // are added only when present; localPath, fileSize and the seen fields never leave the
        // device.
        Map<String, Object> map = new HashMap<>();
        map.put("statusId", statusId);
        map.put("userId", userId);
        map.put("timestamp", timestamp);
        map.put("type", type);
        map.put("content", content);
        if (thumbImg != null) map.put("thumbImg", thumbImg);
        if (duration > 0) map.put("duration", duration);
        // A text status therefore carries its text twice, under "content" and "text", as long as
        // setContent has not changed content.
        if (textStatus != null) {
            map.put("text", textStatus.getText());
            map.put("fontName", textStatus.getFontName());
            map.put("backgroundColor", textStatus.getBackgroundColor());
        }
        return map;
    }

    public String getStatusId() {
        return statusId;
    }

    public String getUserId() {
        return userId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getThumbImg() {
        return thumbImg;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    public int getSeenCount() {
        return seenCount;
    }

    public void setSeenCount(int seenCount) {
        this.seenCount = seenCount;
    }

    public boolean isSeenCountSent() {
        return seenCountSent;
    }

    public void setSeenCountSent(boolean seenCountSent) {
        this.seenCountSent = seenCountSent;
    }

    public RealmList<UserTimestamp> getSeenBy() {
        return seenBy;
    }

    public TextStatus getTextStatus() {
        return textStatus;
    }
}
