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
import io.realm.com_devlomi_fireapp_model_realms_FireCallRealmProxyInterface;

import java.util.HashMap;
import java.util.Map;

import app.media.DateUtils;

public class FireCall extends RealmObject implements com_devlomi_fireapp_model_realms_FireCallRealmProxyInterface {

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

        realmSet$callId(callId);
        realmSet$user(model);
        realmSet$type(type);
        realmSet$phoneNumber(number);
        realmSet$isVideo(isVideo);
        realmSet$callType(callType);
        realmSet$channel(channel);

        // timestamps not already in milliseconds are taken as seconds
        if (!DateUtils.isMillis(timestamp))
            timestamp = timestamp * 1000L;

        // Worked case: if DateUtils.isMillis rejects 1500, the stored value becomes 1500 * 1000 =
        // 1500000; an accepted value is stored as given.
        realmSet$timestamp(timestamp);


    }

    public void setDuration(int duration) {
        realmSet$duration(duration);
    }

    public String getCallId() {
        return realmGet$callId();
    }

    public int getType() {
        return realmGet$type();
    }

    public int getDirection() {
        return realmGet$type();
    }

    public String getCallerPhone() {
        return realmGet$phoneNumber();
    }

    public int getCallType() {
        return realmGet$callType();
    }
    /**
     * True only when callType equals the numeric value of CONFERENCE_VIDEO or CONFERENCE_VOICE;
     * every other value counts as a one-to-one call.
     */
    public boolean isConferenceCall() {
        return (realmGet$callType() == CallType.CONFERENCE_VIDEO.getValue()
                || realmGet$callType() == CallType.CONFERENCE_VOICE.getValue());
    }

    public boolean isVideo() {
        return realmGet$isVideo();
    }

    public long getTimestamp() {
        return realmGet$timestamp();
    }


    public String getPhoneNumber() {
        return realmGet$phoneNumber();
    }
    public String getChannel() {
        return realmGet$channel();
    }

    public User getUser() {
        return realmGet$user();
    }

    public void setUser(User user) {
        realmSet$user(user);
    }

    public void setType(int type) {
        realmSet$type(type);
    }




    /**
     * The timestamp key gets ServerValue.TIMESTAMP, not the local timestamp field, so the database
     * server stamps its own time. callerId comes from CurrentUser and toId from the stored user,
     * so a user must be set before calling. Type, duration and the video flag are not written.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("timestamp", ServerValue.TIMESTAMP);
        map.put("callType", realmGet$callType());
        map.put("callId", realmGet$callId());
        map.put("callerId", CurrentUser.getCurrentUid());
        map.put("phoneNumber", realmGet$phoneNumber());
        map.put("toId", realmGet$user().getUid());
        map.put("channel", realmGet$channel());

        return map;
    }




    @Override
    public String toString() {
        // Leaves out callType and channel.
        return "FireCall{" +
                "callId='" + realmGet$callId() + '\'' +
                ", user=" + realmGet$user() +
                ", type=" + realmGet$type() +
                ", timestamp=" + realmGet$timestamp() +
                ", duration=" + realmGet$duration() +
                ", phoneNumber='" + realmGet$phoneNumber() + '\'' +
                ", isVideo=" + realmGet$isVideo() +
                '}';
    }

    @Override
    public String realmGet$callId() {
        return callId;
    }

    @Override
    public void realmSet$callId(String callId) {
        this.callId = callId;
    }

    @Override
    public void realmSet$isVideo(boolean isVideo) {
        this.isVideo = isVideo;
    }

    @Override
    public String realmGet$phoneNumber() {
        return phoneNumber;
    }

    @Override
    public void realmSet$phoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void realmSet$duration(int duration) {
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
    public boolean realmGet$isVideo() {
        return isVideo;
    }

    @Override
    public void realmSet$type(int type) {
        this.type = type;
    }

    @Override
    public int realmGet$type() {
        return type;
    }

    @Override
    public void realmSet$callType(int callType) {
        this.callType = callType;
    }

    @Override
    public int realmGet$callType() {
        return callType;
    }

    @Override
    public void realmSet$channel(String channel) {
        this.channel = channel;
    }

    @Override
    public String realmGet$channel() {
        return channel;
    }
}
