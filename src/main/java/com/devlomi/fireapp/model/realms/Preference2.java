/*
 * Persists a named flag with a read state and an integer type. The type is taken from
 * ChatRepository's next job id at construction, not passed in, so two records built with the same
 * name can differ in type.
 */
package com.devlomi.fireapp.model.realms;

import io.realm.com_devlomi_fireapp_model_realms_Preference2RealmProxyInterface;
import io.realm.RealmObject;

import app.media.ChatRepository;

public class Preference2 extends RealmObject implements com_devlomi_fireapp_model_realms_Preference2RealmProxyInterface {

    private String id;
    private int jobId;
    private boolean isVoiceMessage;

    public Preference2() {
    }

    public Preference2(String name, boolean isRead) {
        realmSet$id(name);
        // Reads the repository singleton when the record is created, so the stored type is fixed
        // at that moment.
        realmSet$jobId(ChatRepository.getInstance().getLastJobId());
        realmSet$isVoiceMessage(isRead);
    }

    public String getName() {
        return realmGet$id();
    }
    public int getType() {
        return realmGet$jobId();
    }


    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$id(String name) {
        this.id = name;
    }

    @Override
    public int realmGet$jobId() {
        return jobId;
    }

    @Override
    public void realmSet$jobId(int type) {
        this.jobId = type;
    }

    /**
     * No public getter wraps the read state; callers read it through realmGet$isVoiceMessage.
     */
    @Override
    public boolean realmGet$isVoiceMessage() {
        return isVoiceMessage;
    }

    @Override
    public void realmSet$isVoiceMessage(boolean read) {
        isVoiceMessage = read;
    }
}
