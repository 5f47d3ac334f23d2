/*
 * Persists one call record: its id, the peer user, a type, a call type, a timestamp, a duration, a
 * phone number, a video flag and a channel. The full constructor fills every field except duration
 * and normalizes the timestamp to milliseconds, and setDuration fills duration later. Public
 * getters forward to overridden accessors that touch the same private fields. toMap turns the
 * record into a key/value map for a Firebase Realtime Database write, with a server-side timestamp
 * placeholder.
 */
package com.devlomi.fireapp.model.realms;

import app.firebase.sync.CurrentUser;

import calls.CallType;

import com.google.firebase.database.ServerValue;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.y0_2;

import java.util.HashMap;
import java.util.Map;

import app.media.DateUtils;

public class FireCall extends RealmObject implements y0_2 {

    @PrimaryKey
    private String callId;
    private User user;
    private int type;
    private long timestamp;
    private int duration;
    private String phoneNumber;
    private boolean isVideo;
    private int callType;
    private String channel;

    public FireCall() {

    }

    /**
     * Duration is not taken here; it stays 0 until setDuration is called.
     */
    public FireCall(String callId, User model, int type, long timestamp, String number,
                    boolean isVideo, int callType, String channel) {

        B0(callId);
        realmSet$user(model);
        R0(type);
        i0(number);
        N1(isVideo);
        I0(callType);
        P0(channel);

        // timestamps not already in milliseconds are taken as seconds
        if (!DateUtils.isMillis(timestamp))
            timestamp = timestamp * 1000L;

        // Worked case: if DateUtils.isMillis rejects 1500, the stored value becomes 1500 * 1000 =
        // 1500000; an accepted value is stored as given.
        realmSet$timestamp(timestamp);


    }

    public void setDuration(int duration) {
        L1(duration);
    }

    public String getCallId() {
        return d1();
    }

    public int getType() {
        return d0();
    }

    public int getDirection() {
        return d0();
    }

    public String getCallerPhone() {
        return P1();
    }

    public int getCallType() {
        return t1();
    }
    /**
     * True only when callType equals the numeric value of CONFERENCE_VIDEO or CONFERENCE_VOICE;
     * every other value counts as a one-to-one call.
     */
    public boolean isConferenceCall() {
        return (t1() == CallType.CONFERENCE_VIDEO.getValue()
                || t1() == CallType.CONFERENCE_VOICE.getValue());
    }

    public boolean isVideo() {
        return i2();
    }

    public long getTimestamp() {
        return realmGet$timestamp();
    }


    public String getPhoneNumber() {
        return P1();
    }
    public String getChannel() {
        return l2();
    }

    public User getUser() {
        return realmGet$user();
    }

    public void setUser(User user) {
        realmSet$user(user);
    }

    public void setType(int type) {
        R0(type);
    }




    /**
     * The timestamp key gets ServerValue.TIMESTAMP, not the local timestamp field, so the database
     * server stamps its own time. callerId comes from CurrentUser and toId from the stored user,
     * so a user must be set before calling. Type, duration and the video flag are not written.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("timestamp", ServerValue.TIMESTAMP);
        map.put("callType", t1());
        map.put("callId", d1());
        map.put("callerId", CurrentUser.getCurrentUid());
        map.put("phoneNumber", P1());
        map.put("toId", realmGet$user().getUid());
        map.put("channel", l2());

        return map;
    }




    @Override
    public String toString() {
        // Leaves out callType and channel.
        return "FireCall{" +
                "callId='" + d1() + '\'' +
                ", user=" + realmGet$user() +
                ", type=" + d0() +
                ", timestamp=" + realmGet$timestamp() +
                ", duration=" + realmGet$duration() +
                ", phoneNumber='" + P1() + '\'' +
                ", isVideo=" + i2() +
                '}';
    }

    @Override
    public String d1() {
        return callId;
    }

    @Override
    public void B0(String callId) {
        this.callId = callId;
    }

    @Override
    public void N1(boolean isVideo) {
        this.isVideo = isVideo;
    }

    @Override
    public String P1() {
        return phoneNumber;
    }

    @Override
    public void i0(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void L1(int duration) {
        this.duration = duration;
    }

    @Override
    public void realmSet$timestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public long realmGet$timestamp() {
        return timestamp;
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
    public int realmGet$duration() {
        return duration;
    }

    @Override
    public boolean i2() {
        return isVideo;
    }

    @Override
    public void R0(int type) {
        this.type = type;
    }

    @Override
    public int d0() {
        return type;
    }

    @Override
    public void I0(int callType) {
        this.callType = callType;
    }

    @Override
    public int t1() {
        return callType;
    }

    @Override
    public void P0(String channel) {
        this.channel = channel;
    }

    @Override
    public String l2() {
        return channel;
    }
}
