package com.devlomi.fireapp.model.realms;

import io.realm.RealmObject;

/**
 * Realm record with a title, a note and a done flag; the flag can be set only through the
 * constructor and has no getter here.
 */
public class Reminder extends RealmObject {
    private String title;
    private String note;

    public String getTitleText() {
        return title;
    }

    public String getNoteText() {
        return note;
    }

    private boolean isDone;

    public Reminder() {
    }

    public Reminder(String title, String note, boolean isDone) {
        this.title = title;
        this.note = note;
        this.isDone = isDone;
    }
}
