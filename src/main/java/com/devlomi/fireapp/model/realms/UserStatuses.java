/*
 * The statuses of one user, stored in Realm by userId, with the time of the latest one, the user
 * and whether all were seen. getFilteredStatuses leaves out those older than the 24-hour window.
 */
package com.devlomi.fireapp.model.realms;

import app.media.DateUtils;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

public class UserStatuses extends RealmObject {

    @PrimaryKey
    private String userId;
    private long lastStatusTimestamp;
    private User user;
    private RealmList<Status> statuses;
    private boolean areAllSeen;

    public UserStatuses() {
    }

    public UserStatuses(String userId, long lastStatusTimestamp, User user, RealmList<Status> statuses) {
        this.userId = userId;
        this.lastStatusTimestamp = lastStatusTimestamp;
        this.user = user;
        this.statuses = statuses;
    }

    /** The statuses still inside the 24-hour window, oldest first. */
    public RealmResults<Status> getFilteredStatuses() {
        return statuses.where()
                .greaterThan("timestamp", DateUtils.getStatusExpiryTime())
                .findAll()
                .sort("timestamp");
    }

    public String getUserId() {
        return userId;
    }

    public RealmList<Status> getStatuses() {
        return statuses;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public boolean isAreAllSeen() {
        return areAllSeen;
    }

    public void setAreAllSeen(boolean areAllSeen) {
        this.areAllSeen = areAllSeen;
    }

    public void setLastStatusTimestamp(long lastStatusTimestamp) {
        this.lastStatusTimestamp = lastStatusTimestamp;
    }
}
