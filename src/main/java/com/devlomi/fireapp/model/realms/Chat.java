/*
 * Persists one chat as a Realm object: its id, the owning user, the last message and its
 * timestamp, the full message list, a mute flag, an unread count, the id of the first unread
 * message and a notification id. Each public getter and setter forwards to an overridden accessor
 * (realmGet$chatId, realmSet$chatId and the rest), and those accessors read or write the private
 * field directly, so both paths always share the same state. Identity is by chat id alone.
 */
package com.devlomi.fireapp.model.realms;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_devlomi_fireapp_model_realms_ChatRealmProxyInterface;

import app.media.DateUtils;

public class Chat extends RealmObject implements com_devlomi_fireapp_model_realms_ChatRealmProxyInterface {

    @PrimaryKey
    private String chatId;
    private String lastMessageTimestamp;

    private boolean muted;
    private boolean isPinned;
    private int unReadCount;

    private String firstUnreadMessageId;
    private int notificationId;

    private User user;

    private Message lastMessage;
    private RealmList<Message> messages = new RealmList<>();

    /**
     * Starts firstUnreadMessageId as an empty string rather than null, so a fresh chat never
     * returns null from getFirstUnreadMessageId until something sets null explicitly.
     */
    public Chat() {

        realmSet$firstUnreadMessageId("");
     }

     public String getChatId() {
     return realmGet$chatId();
     }

     public void setChatId(String id) {
         realmSet$chatId(id);
     }


    public void setNotificationId(int notificationId) {
        realmSet$notificationId(notificationId);
    }

    /**
     * Returns the stored list itself, not a copy; the only writer of this field is
     * realmSet$messages, because there is no public setter.
     */
    public RealmList<Message> getMessages() {
        return realmGet$messages();
    }

    public int getUnReadCount() {
        return realmGet$unReadCount();
    }

    public void setUnReadCount(int unReadCount) {
        realmSet$unReadCount(unReadCount);
    }

    public String getFirstUnreadMessageId() {
        return realmGet$firstUnreadMessageId();
    }


    public void setFirstUnreadMessageId(String id) {
        realmSet$firstUnreadMessageId(id);
    }

    public Message getLastMessage() {
        return realmGet$lastMessage();
    }

    public void setLastMessage(Message lastMsg) {
        realmSet$lastMessage(lastMsg);
    }

    public String getLastMessageTimestamp() {
        return realmGet$lastMessageTimestamp();
    }

    public void setLastMessageTimestamp(String timestamp) {
        realmSet$lastMessageTimestamp(timestamp);
    }

    public boolean isMuted() {
        return this.realmGet$muted();
    }

    public void setMuted(boolean muted) {
        realmSet$muted(muted);
    }

    public boolean isPinned() {
        return isPinned;
    }

    public void setPinned(boolean pinned) {
        isPinned = pinned;
    }

    public int getNotificationId() {
        return this.realmGet$notificationId();
    }

    /**
     * Hands the raw timestamp string to DateUtils.formatTimestamp, so what an unset (null)
     * timestamp produces is decided there.
     */
    public String getFormattedTimestamp() {
        return DateUtils.formatTimestamp(realmGet$lastMessageTimestamp());

    }



    public User getUser() {
        return realmGet$user();
    }

    public void setUser(User user) {
        realmSet$user(user);
    }

    @Override
    public String realmGet$chatId() {
        return chatId;
    }

    @Override
    public void realmSet$chatId(String chatId) {
        this.chatId = chatId;
    }

    @Override
    public User realmGet$user() {
        return user;
    }

    @Override
    public void realmSet$user(User user) {
        this.user = user;
    }

    @Override
    public String realmGet$lastMessageTimestamp() {
        return lastMessageTimestamp;
    }

    @Override
    public void realmSet$lastMessageTimestamp(String lastMessageTimestamp) {
        this.lastMessageTimestamp = lastMessageTimestamp;
    }

    @Override
    public Message realmGet$lastMessage() {
        return lastMessage;
    }

    @Override
    public void realmSet$lastMessage(Message lastMessage) {
        this.lastMessage = lastMessage;
    }

    /**
     * Declared with the raw RealmList type, so the cast to RealmList<Message> happens in
     * getMessages.
     */
    @Override
    public RealmList realmGet$messages() {
        return messages;
    }

    @Override
    public void realmSet$messages(RealmList messages) {
        this.messages = messages;
    }

    @Override
    public int realmGet$unReadCount() {
        return unReadCount;
    }

    /**
     *
     * @param unReadCount number of unread messages
     */
    @Override
    public void realmSet$unReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    @Override
    public String realmGet$firstUnreadMessageId() {
        return firstUnreadMessageId;
    }

    /**
     * @param firstUnreadMessageId the messageId of the first unread message in this chat
     */
    @Override
    public void realmSet$firstUnreadMessageId(String firstUnreadMessageId) {
        this.firstUnreadMessageId = firstUnreadMessageId;
    }

    @Override
    public int realmGet$notificationId() {
        return notificationId;
    }

    /**
     *
     * @param notificationId to set this chat notification id
     */
    @Override
    public void realmSet$notificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    @Override
    public boolean realmGet$muted() {
        return muted;
    }

    /**
     * @param muted whether this chat is muted or not
     */
    @Override
    public void realmSet$muted(boolean muted) {
        this.muted = muted;
    }





    @Override
    public String toString() {
        // Leaves out lastMessage and the message list, so printing a chat never walks its
        // messages.
        return "Chat{" +
                "chatId='" + realmGet$chatId() + '\'' +
                ", lastMessageTimestamp='" + realmGet$lastMessageTimestamp() + '\'' +
                ", isMuted=" + realmGet$muted() +
                ", unReadCount=" + realmGet$unReadCount() +
                ", firstUnreadMessageId='" + realmGet$firstUnreadMessageId() + '\'' +
                ", notificationId='" + realmGet$notificationId() + '\'' +
                ", user=" + realmGet$user() +
                '}';
    }

    //Without chat messages
    @Override
    public boolean equals(Object obj) {
        // Two chats are equal when their ids match, whatever their counts, user or messages; for
        // example, ids "x" and "x" with unread counts 3 and 0 compare equal. The other chat's id
        // must be non-null, because equals is called on it.
        return obj instanceof Chat && ((Chat) obj).getChatId().equals(realmGet$chatId());
    }



}
