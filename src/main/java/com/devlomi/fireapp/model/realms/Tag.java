package com.devlomi.fireapp.model.realms;

import io.realm.RealmObject;

/**
 * Realm record with a name, a value and a count, exposed read-only; the empty constructor leaves
 * them null, null and 0.
 */
public class Tag extends RealmObject {
    private String messageKey;
    private String tagValue;
    private int tagCount;


    public Tag() {
    }
    public String getTagNameText() {
        return messageKey;
    }

    public String getMessageId() {
        return messageKey;
    }

    public String getMyUid() {
        return tagValue;
    }

    public String getTagValueText() {
        return tagValue;
    }

    public int getTagCountValue() {
        return tagCount;
    }
}
