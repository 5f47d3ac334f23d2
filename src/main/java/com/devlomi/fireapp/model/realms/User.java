/*
 * A person, a group or a broadcast list as one chat partner, stored in Realm (identified by uid)
 * and read from the Realtime Database through its getters and setters. A group row carries its
 * Group2 details, a broadcast row its Conversation. getProperUserName picks the name to show.
 */
package com.devlomi.fireapp.model.realms;

import app.firebase.sync.CurrentUser;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class User extends RealmObject {

    @PrimaryKey
    private String uid;
    private String userName;
    private String phone;
    private String photo;
    private String thumbImg;
    private String userLocalPhoto;
    private String status;
    private String appVer;
    private boolean isStoredInContacts;
    private boolean isBlocked;
    private boolean isDeleted;
    private boolean isGroupBool;
    private boolean isBroadcastBool;
    private long lastTimeFetchedImage;
    private Group2 group;
    private Conversation broadcast;

    public User() {
    }

    /**
     * A group's "users" node, where true marks an admin: {uid: false} for each user and, when
     * withCreator is set, {current uid: true} for the creator.
     */
    public static Map<String, Object> toMap(List<User> users, boolean withCreator) {
        Map<String, Object> map = new HashMap<>();
        for (User user : users) {
            map.put(user.getUid(), false);
        }
        if (withCreator) {
            map.put(CurrentUser.getCurrentUid(), true);
        }
        return map;
    }

    /**
     * The name to show: a group's or broadcast's name, the contact name for a saved contact, else
     * the phone number (or whatever name is known when there is no number).
     */
    public String getProperUserName() {
        boolean named = isGroupBool || isBroadcastBool || isStoredInContacts;
        if (named && userName != null && !userName.isEmpty()) return userName;
        if (phone != null && !phone.isEmpty()) return phone;
        return userName;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getThumbImg() {
        return thumbImg;
    }

    public void setThumbImg(String thumbImg) {
        this.thumbImg = thumbImg;
    }

    public String getUserLocalPhoto() {
        return userLocalPhoto;
    }

    public void setUserLocalPhoto(String userLocalPhoto) {
        this.userLocalPhoto = userLocalPhoto;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAppVer() {
        return appVer;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    public boolean isStoredInContacts() {
        return isStoredInContacts;
    }

    public void setStoredInContacts(boolean storedInContacts) {
        isStoredInContacts = storedInContacts;
    }

    public boolean isBlocked() {
        return isBlocked;
    }

    public void setBlocked(boolean blocked) {
        isBlocked = blocked;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public boolean isGroupBool() {
        return isGroupBool;
    }

    public boolean getGroupBool() {
        return isGroupBool;
    }

    public void setGroupBool(boolean groupBool) {
        isGroupBool = groupBool;
    }

    public boolean isBroadcastBool() {
        return isBroadcastBool;
    }

    public void setBroadcastBool(boolean broadcastBool) {
        isBroadcastBool = broadcastBool;
    }

    public void setLastTimeFetchedImage(long lastTimeFetchedImage) {
        this.lastTimeFetchedImage = lastTimeFetchedImage;
    }

    public Group2 getGroup() {
        return group;
    }

    public void setGroup(Group2 group) {
        this.group = group;
    }

    public Conversation getBroadcast() {
        return broadcast;
    }

    public void setBroadcast(Conversation broadcast) {
        this.broadcast = broadcast;
    }
}
