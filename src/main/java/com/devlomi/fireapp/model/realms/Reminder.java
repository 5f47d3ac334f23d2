package com.devlomi.fireapp.model.realms;

import io.realm.RealmObject;

/**
 * Realm record with a title, a note and a done flag; the flag can be set only through the
 * constructor and has no getter here.
 */
public class Reminder extends RealmObject {
    private String title;
    private String messageKey;

    public String getTitleText() {
        return title;
    }

    public String getNoteText() {
        return messageKey;
    }

    private boolean isDone;

    public Reminder() {
    }

    public Reminder(String title, String note, boolean isDone) {
        this.title = title;
        this.messageKey = note;
        this.isDone = isDone;
    }
}
