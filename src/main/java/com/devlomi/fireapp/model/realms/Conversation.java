/*
 * Holds one stored conversation: its member users, last message text, name and a timestamp. The
 * public update and get methods never touch the fields directly; they go through
 * realmGet$/realmSet$users, realmSet$lastMessage, realmSet$name and realmGet$/realmSet$timestamp,
 * so any override of those accessors handles every read and write.
 */
package com.devlomi.fireapp.model.realms;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.annotations.PrimaryKey;
import io.realm.com_devlomi_fireapp_model_realms_ConversationRealmProxyInterface;

import java.util.ArrayList;
import java.util.List;

import app.media.DateUtils;

public class Conversation extends RealmObject implements com_devlomi_fireapp_model_realms_ConversationRealmProxyInterface {
    @PrimaryKey
    private String broadcastId;
    private RealmList<User> users;
    private String lastMessage;
    /**
     * Stays 0 until setTimestamp is called.
     */
    private long timestamp;
    private String name;

    public Conversation() {
        // Realm proxies need their object context set up on creation
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public RealmList<User> realmGet$users() {
        return users;
    }

    @Override
    public void realmSet$lastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    @Override
    public void realmSet$users(RealmList<User> users) {
        this.users = users;
    }

    @Override
    public String realmGet$lastMessage() {
        return lastMessage;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    public void setBroadcastId(String broadcastId) {
        this.broadcastId = broadcastId;
    }

    public RealmList<User> getUsers() {
        return realmGet$users();
    }

    public List getRecipientsList() {
        return getUserIds();
    }

    public RealmList<User> getUserList() {
        return realmGet$users();
    }

    /**
     * Walks the list returned by realmGet$users() and collects each user's uid in list order,
     * keeping duplicates; a null users list makes the loop throw NullPointerException.
     */
    public List getUserIds() {
        List<String> userIds = new ArrayList<>();
        for (User user : realmGet$users()) {
            userIds.add(user.getUid());
        }
        return userIds;
    }

    public void updateName(String name) {
        realmSet$name(name);
    }

    public void updateLastMessage(String lastMessage) {
        realmSet$lastMessage(lastMessage);
    }

    public void updateUsers(RealmList<User> users) {
        realmSet$users(users);
    }

    public void setTimestamp(long timestamp) {
        realmSet$timestamp(timestamp);
    }

    /**
     * Reads through realmGet$timestamp, so an unset conversation formats 0.
     */
    public String getFormattedTimestamp() {
        return DateUtils.format(realmGet$timestamp());
    }

    @Override
    public long realmGet$timestamp() {
        return timestamp;
    }

    @Override
    public void realmSet$timestamp(long timestamp) {
        this.timestamp = timestamp;
    }

}
