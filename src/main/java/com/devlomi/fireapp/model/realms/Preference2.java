/*
 * Persists a named flag with a read state and an integer type. The type is taken from
 * ChatRepository's next job id at construction, not passed in, so two records built with the same
 * name can differ in type.
 */
package com.devlomi.fireapp.model.realms;

import io.realm.E0_2;
import io.realm.RealmObject;

import app.media.ChatRepository;

public class Preference2 extends RealmObject implements E0_2 {

    private String id;
    private int jobId;
    private boolean isVoiceMessage;

    public Preference2() {
    }

    public Preference2(String name, boolean isRead) {
        b2(name);
        // Reads the repository singleton when the record is created, so the stored type is fixed
        // at that moment.
        h0(ChatRepository.getInstance().getLastJobId());
        G0(isRead);
    }

    public String getName() {
        return a1();
    }
    public int getType() {
        return x0();
    }


    @Override
    public String a1() {
        return id;
    }

    @Override
    public void b2(String name) {
        this.id = name;
    }

    @Override
    public int x0() {
        return jobId;
    }

    @Override
    public void h0(int type) {
        this.jobId = type;
    }

    /**
     * No public getter wraps the read state; callers read it through y0.
     */
    @Override
    public boolean y0() {
        return isVoiceMessage;
    }

    @Override
    public void G0(boolean read) {
        isVoiceMessage = read;
    }
}
