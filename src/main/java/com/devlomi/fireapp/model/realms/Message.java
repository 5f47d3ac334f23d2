/*
 * One chat message, stored in Realm and read from or written to the Realtime Database through its
 * getters and setters. Callers across the app name the same value in several ways (getId,
 * getMessageId and getMessageKey are the message id; getSenderId, getFromId, getUid and getSender
 * are the sender; getChatId and getRemoteJid the chat), so those accessors share one field each.
 * Two integer states are kept apart: messageStat is the delivery state (0 pending, 1 sent,
 * 2 received, 3 read) and status the media transfer state (1 in progress, 2 done, 3 not yet
 * downloaded, 4 cancelled). Field names are the ones FieldNames uses in queries. Messages have no
 * primary key: a broadcast stores one copy per member under the same id.
 */
package com.devlomi.fireapp.model.realms;

import android.net.Uri;

import app.media.DateUtils;
import app.messages.MessageTypes;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Message extends RealmObject {

    /** Content longer than this is sent with a separately encrypted first half for previews. */
    private static final int LONG_CONTENT_LENGTH = 1000;

    private String messageKey;
    private String chatId;
    private String senderId;
    private String toId;
    private String groupJid;
    private String phoneNumber;
    private RealmList<String> recipientUids;

    private int type;
    private String content;
    private String caption;
    private String subject;
    private String firstHalfContent;
    private String timestamp;

    private int messageStat;
    private int status;
    private int progress;
    private String statusText;
    private Status statusEntry;

    private boolean isRead;
    private boolean isSeen;
    private int seenCount;
    private boolean isVoiceMessageSeen;
    private boolean isStarred;
    private boolean isFlagged;
    private boolean isPinned;
    private boolean isForwarded;
    private String forwardedFrom;
    private boolean isGroup;
    private boolean isBroadcast;

    private String mediaUrl;
    private String mediaUri;
    private String localPath;
    private String thumbnail;
    private String thumbnailPath;
    private String blurHash;
    private String fileName;
    private String fileSize;
    private String mimeType;
    private String mediaDuration;
    private String metadata;
    private String encryptionType;

    private ItemGroup itemGroup;
    private PlaceLocation location;
    private RealmMessage quotedMessage;
    private String quotedMessageId;

    public Message() {
    }

    // ---- ids ----

    public String getId() {
        return messageKey;
    }

    public void setId(String id) {
        messageKey = id;
    }

    public String getMessageId() {
        return messageKey;
    }

    public void setMessageId(String id) {
        messageKey = id;
    }

    public String getMessageKey() {
        return messageKey;
    }

    public String getChatId() {
        return chatId;
    }

    public String getRemoteJid() {
        return chatId;
    }

    public void setRemoteJid(String chatId) {
        this.chatId = chatId;
    }

    public boolean hasChatId() {
        return chatId != null && !chatId.isEmpty();
    }

    public String getSenderId() {
        return senderId;
    }

    public String getFromId() {
        return senderId;
    }

    public String getSenderUid() {
        return senderId;
    }

    public String getUid() {
        return senderId;
    }

    public String getSender() {
        return senderId;
    }

    public void setSender(String senderId) {
        this.senderId = senderId;
    }

    public String getReceiverId() {
        return toId;
    }

    public String getRecipientId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public void setToJid(String toId) {
        this.toId = toId;
    }

    public String getGroupJid() {
        return groupJid;
    }

    public void setGroupJid(String groupJid) {
        this.groupJid = groupJid;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public List<String> getRecipientUids() {
        return recipientUids;
    }

    public void setBroadcastRecipients(List<String> uids) {
        recipientUids = new RealmList<>();
        if (uids != null) recipientUids.addAll(uids);
    }

    // ---- content ----

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getText() {
        return content;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getFirstHalfContent() {
        return firstHalfContent;
    }

    public void setFirstHalfContent(String firstHalfContent) {
        this.firstHalfContent = firstHalfContent;
    }

    public boolean isLongContent() {
        return content != null && content.length() > LONG_CONTENT_LENGTH;
    }

    public boolean isTextOnly() {
        return MessageTypes.isTextType(type);
    }

    /** A message deleted for everyone keeps its row but shows none of its content. */
    public boolean isContentHidden() {
        return type == 30 || type == 31;
    }

    /** The duration of a voice note or audio, else the file size. */
    public String getDisplayText() {
        return mediaDuration != null ? mediaDuration : fileSize;
    }

    /** Time of the message for the row's time view. */
    public String getHeaderText() {
        return DateUtils.formatTimestamp(timestamp);
    }

    /** Text under a media item: its caption. */
    public String getTimeText() {
        return caption;
    }

    /** Where a forwarded message came from, or null when it was not forwarded. */
    public String getForwardedLabel() {
        if (!isForwarded) return null;
        return forwardedFrom != null ? forwardedFrom : "";
    }

    /** Name shown for a group sender who is not a known member: the phone the push carried. */
    public String getFallbackSenderName() {
        return phoneNumber != null && !phoneNumber.isEmpty() ? phoneNumber : senderId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    // ---- states ----

    public int getMessageStat() {
        return messageStat;
    }

    public void setMessageState(int messageStat) {
        this.messageStat = messageStat;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStatusValue(int status) {
        this.status = status;
    }

    public int getDownloadState() {
        return status;
    }

    public int getTransferState() {
        return status;
    }

    public boolean isDownloaded() {
        return status == 2;
    }

    public int getProgress() {
        return progress;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    /** The status this message replies to. */
    public Status getStatusEntry() {
        return statusEntry;
    }

    public void setStatusEntry(Status statusEntry) {
        this.statusEntry = statusEntry;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public boolean isSeen() {
        return isSeen;
    }

    public void setSeen(boolean seen) {
        isSeen = seen;
    }

    public int getSeenCount() {
        return seenCount;
    }

    public void setSeenCount(int seenCount) {
        this.seenCount = seenCount;
    }

    /** A voice note's played state: the one kept as isVoiceMessageSeen. */
    public boolean isPlayed() {
        return isVoiceMessageSeen;
    }

    public boolean isVoiceMessage() {
        return type == 11 || type == 12;
    }

    public boolean isVoiceMessageSeen() {
        return isVoiceMessageSeen;
    }

    public void setVoiceMessageSeen(boolean voiceMessageSeen) {
        isVoiceMessageSeen = voiceMessageSeen;
    }

    public boolean isStarred() {
        return isStarred;
    }

    public boolean isFlagged() {
        return isFlagged;
    }

    public void setFlagged(boolean flagged) {
        isFlagged = flagged;
    }

    public boolean isPinned() {
        return isPinned;
    }

    public boolean isForwarded() {
        return isForwarded;
    }

    public void setForwarded(boolean forwarded) {
        isForwarded = forwarded;
    }

    public String getForwardedFrom() {
        return forwardedFrom;
    }

    public void setForwardedFrom(String forwardedFrom) {
        this.forwardedFrom = forwardedFrom;
    }

    /** False once the message was deleted from the database. */
    public boolean isActive() {
        return isValid();
    }

    public boolean isOutgoing() {
        return MessageTypes.isOutgoingType(type);
    }

    // ---- group and broadcast ----

    public boolean isGroupMessage() {
        return isGroup;
    }

    public void setIsGroup(boolean group) {
        isGroup = group;
    }

    public void setGroup(boolean group) {
        isGroup = group;
    }

    public boolean isBroadcast() {
        return isBroadcast;
    }

    public boolean isBroadcastMessage() {
        return isBroadcast;
    }

    public void setBroadcast(boolean broadcast) {
        isBroadcast = broadcast;
    }

    /** A group message whose media is already uploaded: only its record has to be written. */
    public boolean getNeedsGroupSync() {
        return isGroup && mediaUrl != null;
    }

    public String getEncryptionType() {
        return encryptionType;
    }

    public void setEncryptionType(String encryptionType) {
        this.encryptionType = encryptionType;
    }

    /** Group and broadcast messages go to many readers, so they use the shared AES key. */
    public boolean isAesRequired() {
        return isGroup || isBroadcast;
    }

    // ---- media ----

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getRemoteUrl() {
        return mediaUrl;
    }

    public String getImageUrl() {
        return mediaUrl;
    }

    public String getMediaUri() {
        return mediaUri;
    }

    public void setMediaUri(String mediaUri) {
        this.mediaUri = mediaUri;
    }

    /** Sets the value the transfer code updates after a copy to shared storage: the media URI. */
    public void setFieldValue(String value) {
        mediaUri = value;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public Uri getLocalUri() {
        return localPath == null ? null : Uri.fromFile(new File(localPath));
    }

    public boolean hasLocalFile() {
        return localPath != null && new File(localPath).exists();
    }

    public boolean isLocalMedia() {
        return localPath != null && MessageTypes.isMediaType(type);
    }

    /** True when another stored message (a broadcast or forwarded copy) uses the same local file. */
    public boolean isLocalFileShared() {
        if (localPath == null) return false;
        int users = 0;
        try (Realm realm = Realm.getDefaultInstance()) {
            for (Message m : realm.where(Message.class).findAll()) {
                if (localPath.equals(m.localPath)) users++;
            }
        }
        return users > 1;
    }

    /** "local" when the file is on this device (or nothing is to be uploaded), else "remote". */
    public String getSource() {
        return localPath == null && mediaUrl != null ? "remote" : "local";
    }

    public String getMediaSource() {
        return getSource();
    }

    public int getMediaType() {
        return type;
    }

    public boolean isVideo() {
        return type == 5 || type == 6;
    }

    public String getThumb() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getThumbnailUrl() {
        return thumbnailPath != null ? thumbnailPath : mediaUrl;
    }

    public String getMediaThumbnail() {
        return thumbnailPath != null ? thumbnailPath : thumbnail;
    }

    public void setBlurHash(String blurHash) {
        this.blurHash = blurHash;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileSizeText(String fileSize) {
        this.fileSize = fileSize;
    }

    /** The file size in bytes when it is stored as a plain number, else 0. */
    public int getSize() {
        try {
            return fileSize == null ? 0 : Integer.parseInt(fileSize.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getDuration() {
        return mediaDuration;
    }

    public String getDurationText() {
        return mediaDuration;
    }

    public void setMediaDuration(String mediaDuration) {
        this.mediaDuration = mediaDuration;
    }

    public String getExtraData() {
        return metadata;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    // ---- attachments ----

    public ItemGroup getItemGroup() {
        return itemGroup;
    }

    public void setItemGroup(ItemGroup itemGroup) {
        this.itemGroup = itemGroup;
    }

    public ItemGroup getContact() {
        return itemGroup;
    }

    public void setContact(ItemGroup contact) {
        itemGroup = contact;
    }

    public ItemGroup getGroup() {
        return itemGroup;
    }

    public boolean hasItemGroup() {
        return itemGroup != null;
    }

    public boolean isContactMessage() {
        return type == 16 || type == 17;
    }

    public String getContactName() {
        return itemGroup == null ? null : itemGroup.getGroupNameText();
    }

    public PlaceLocation getLocation() {
        return location;
    }

    public void setLocation(PlaceLocation location) {
        this.location = location;
    }

    public PlaceLocation getPlaceLocation() {
        return location;
    }

    public void setPlaceLocation(PlaceLocation location) {
        this.location = location;
    }

    public PlaceLocation getMediaFile() {
        return location;
    }

    public void setMediaFile(PlaceLocation location) {
        this.location = location;
    }

    public RealmMessage getQuotedMessage() {
        return quotedMessage;
    }

    public RealmMessage getQuotedRealm() {
        return quotedMessage;
    }

    public void setQuotedMessage(RealmMessage quotedMessage) {
        this.quotedMessage = quotedMessage;
        if (quotedMessage != null) quotedMessageId = quotedMessage.getIdText();
    }

    public boolean hasQuotedMessage() {
        return quotedMessage != null || quotedMessageId != null;
    }

    public String getQuotedMessageId() {
        return quotedMessageId;
    }

    public void setQuotedMessageId(String quotedMessageId) {
        this.quotedMessageId = quotedMessageId;
    }

    public String getReplyTo() {
        return quotedMessageId;
    }

    /**
     * An unmanaged copy of this message to send again (forward): same content, media and
     * attachments, but not yet sent, seen, read, starred, flagged or pinned.
     */
    public Message copyForForward() {
        Message copy = copyForBroadcast();
        copy.messageStat = 0;
        copy.isRead = false;
        copy.isSeen = false;
        copy.isVoiceMessageSeen = false;
        copy.isStarred = false;
        copy.isFlagged = false;
        copy.isPinned = false;
        return copy;
    }

    /** An unmanaged copy with every field of this message, for one member of a broadcast. */
    public Message copyForBroadcast() {
        // A stored message's values are read through its Realm, not from the fields of its proxy.
        Message source = isManaged() ? getRealm().copyFromRealm(this) : this;
        Message copy = new Message();
        for (Class<?> c = Message.class; c != RealmObject.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) continue;
                try {
                    f.set(copy, f.get(source));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        if (recipientUids != null) copy.setBroadcastRecipients(recipientUids);
        return copy;
    }

    /**
     * The record written under the message's database reference when it is sent, with the keys
     * an incoming push carries (MyFCMService reads them): id, content, timestamp, type, sender,
     * toId, and where set phone, isGroup, mediaUrl, thumb, mediaDuration, fileSize, metadata,
     * quotedMessageId, statusId, encryptionType, a contact card (contact) and a place (location,
     * lat, lng, name, address). Unset values are left out.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", messageKey);
        map.put("content", content);
        map.put("timestamp", timestamp);
        map.put("type", type);
        map.put("sender", senderId);
        map.put("toId", toId != null ? toId : chatId);
        map.put("phone", phoneNumber);
        if (isGroup) map.put("isGroup", true);
        map.put("mediaUrl", mediaUrl);
        map.put("thumb", thumbnail);
        map.put("mediaDuration", mediaDuration);
        map.put("fileSize", fileSize);
        map.put("metadata", metadata);
        map.put("quotedMessageId", quotedMessageId);
        if (statusEntry != null) map.put("statusId", statusEntry.getStatusId());
        map.put("encryptionType", encryptionType);
        if (itemGroup != null) map.put("contact", itemGroup.getDescriptionText());
        if (location != null) {
            map.put("location", true);
            map.put("lat", location.getLatStr());
            map.put("lng", location.getLngStr());
            map.put("name", location.getNameText());
            map.put("address", location.getAddressText());
        }
        map.values().removeIf(v -> v == null);
        return map;
    }
}
