/*
 * Persists one chat as a Realm object: its id, the owning user, the last message and its
 * timestamp, the full message list, a mute flag, an unread count, the id of the first unread
 * message and a notification id. Each public getter and setter forwards to an overridden accessor
 * (n, d, b0, a0 and the rest), and those accessors read or write the private field directly, so
 * both paths always share the same state. Identity is by chat id alone.
 */
package com.devlomi.fireapp.model.realms;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.s0_2;

import app.media.DateUtils;

public class Chat extends RealmObject implements s0_2 {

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

        s0("");
     }

     public String getChatId() {
     return n();
     }

     public void setChatId(String id) {
         d(id);
     }


    public void setNotificationId(int notificationId) {
        a2(notificationId);
    }

    /**
     * Returns the stored list itself, not a copy; the only writer of this field is r0, because
     * there is no public setter.
     */
    public RealmList<Message> getMessages() {
        return B1();
    }

    public int getUnReadCount() {
        return j1();
    }

    public void setUnReadCount(int unReadCount) {
        N0(unReadCount);
    }

    public String getFirstUnreadMessageId() {
        return g0();
    }


    public void setFirstUnreadMessageId(String id) {
        s0(id);
    }

    public Message getLastMessage() {
        return H0();
    }

    public void setLastMessage(Message lastMsg) {
        Y0(lastMsg);
    }

    public String getLastMessageTimestamp() {
        return b0();
    }

    public void setLastMessageTimestamp(String timestamp) {
        a0(timestamp);
    }

    public boolean isMuted() {
        return this.Z0();
    }

    public void setMuted(boolean muted) {
        o0(muted);
    }

    public boolean isPinned() {
        return isPinned;
    }

    public void setPinned(boolean pinned) {
        isPinned = pinned;
    }

    public int getNotificationId() {
        return this.y1();
    }

    /**
     * Hands the raw timestamp string to DateUtils.formatTimestamp, so what an unset (null)
     * timestamp produces is decided there.
     */
    public String getFormattedTimestamp() {
        return DateUtils.formatTimestamp(b0());

    }



    public User getUser() {
        return realmGet$user();
    }

    public void setUser(User user) {
        realmSet$user(user);
    }

    @Override
    public String n() {
        return chatId;
    }

    @Override
    public void d(String chatId) {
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
    public String b0() {
        return lastMessageTimestamp;
    }

    @Override
    public void a0(String lastMessageTimestamp) {
        this.lastMessageTimestamp = lastMessageTimestamp;
    }

    @Override
    public Message H0() {
        return lastMessage;
    }

    @Override
    public void Y0(Message lastMessage) {
        this.lastMessage = lastMessage;
    }

    /**
     * Declared with the raw RealmList type, so the cast to RealmList<Message> happens in
     * getMessages.
     */
    @Override
    public RealmList B1() {
        return messages;
    }

    @Override
    public void r0(RealmList messages) {
        this.messages = messages;
    }

    @Override
    public int j1() {
        return unReadCount;
    }

    /**
     *
     * @param unReadCount number of unread messages
     */
    @Override
    public void N0(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    @Override
    public String g0() {
        return firstUnreadMessageId;
    }

    /**
     * @param firstUnreadMessageId the messageId of the first unread message in this chat
     */
    @Override
    public void s0(String firstUnreadMessageId) {
        this.firstUnreadMessageId = firstUnreadMessageId;
    }

    @Override
    public int y1() {
        return notificationId;
    }

    /**
     *
     * @param notificationId to set this chat notification id
     */
    @Override
    public void a2(int notificationId) {
        this.notificationId = notificationId;
    }

    @Override
    public boolean Z0() {
        return muted;
    }

    /**
     * @param muted whether this chat is muted or not
     */
    @Override
    public void o0(boolean muted) {
        this.muted = muted;
    }





    @Override
    public String toString() {
        // Leaves out lastMessage and the message list, so printing a chat never walks its
        // messages.
        return "Chat{" +
                "chatId='" + n() + '\'' +
                ", lastMessageTimestamp='" + b0() + '\'' +
                ", isMuted=" + Z0() +
                ", unReadCount=" + j1() +
                ", firstUnreadMessageId='" + g0() + '\'' +
                ", notificationId='" + y1() + '\'' +
                ", user=" + realmGet$user() +
                '}';
    }

    //Without chat messages
    @Override
    public boolean equals(Object obj) {
        // Two chats are equal when their ids match, whatever their counts, user or messages; for
        // example, ids "x" and "x" with unread counts 3 and 0 compare equal. The other chat's id
        // must be non-null, because equals is called on it.
        return obj instanceof Chat && ((Chat) obj).getChatId().equals(n());
    }



}
