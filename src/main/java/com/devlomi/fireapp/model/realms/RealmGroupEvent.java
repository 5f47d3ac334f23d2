/*
 * Holds a Realm-stored group event made of an id, an integer type and a nested GroupEvent. All
 * three are set once by the three-argument constructor and then only read through getters.
 */
package com.devlomi.fireapp.model.realms;

import io.realm.RealmObject;

public class RealmGroupEvent extends RealmObject {

    public RealmGroupEvent() {
    }

    private String groupId;
    private int type;

    public String getEventId() {
        return groupId;
    }

    public String getEventIdValue() {
        return groupId;
    }

    public GroupEvent getEventValue() {
        return event;
    }

    public int getType() {
        return type;
    }

    private GroupEvent event;

    public GroupEvent getEvent() {
        return event;
    }

    public RealmGroupEvent(String eventId, int type, GroupEvent groupEvent) {
        this.groupId = eventId;
        this.type = type;
        this.event = groupEvent;
    }
}
