/*
 * Holds one stored conversation: its member users, last message text, name and a timestamp. The
 * public update and get methods never touch the fields directly; they go through F, G, K, h1 and
 * realmGet$/realmSet$timestamp, so any override of those accessors handles every read and write.
 */
package com.devlomi.fireapp.model.realms;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.annotations.PrimaryKey;
import io.realm.q0_2;

import java.util.ArrayList;
import java.util.List;

import app.media.DateUtils;

public class Conversation extends RealmObject implements q0_2 {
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
    public RealmList<User> F() {
        return users;
    }

    @Override
    public void G(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    @Override
    public void K(RealmList<User> users) {
        this.users = users;
    }

    @Override
    public String U() {
        return lastMessage;
    }

    @Override
    public String f0() {
        return name;
    }

    @Override
    public void h1(String name) {
        this.name = name;
    }

    public void setBroadcastId(String broadcastId) {
        this.broadcastId = broadcastId;
    }

    public RealmList<User> getUsers() {
        return F();
    }

    public List getRecipientsList() {
        return getUserIds();
    }

    public RealmList<User> getUserList() {
        return F();
    }

    /**
     * Walks the list returned by F() and collects each user's uid in list order, keeping
     * duplicates; a null users list makes the loop throw NullPointerException.
     */
    public List getUserIds() {
        List<String> userIds = new ArrayList<>();
        for (User user : F()) {
            userIds.add(user.getUid());
        }
        return userIds;
    }

    public void updateName(String name) {
        h1(name);
    }

    public void updateLastMessage(String lastMessage) {
        G(lastMessage);
    }

    public void updateUsers(RealmList<User> users) {
        K(users);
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
