/*
 * A change in a group (created, member added, member left, photo changed), as read from the
 * Realtime Database, passed between components as a Parcelable and kept inside RealmGroupEvent.
 * createGroupEvent stores it in the group's chat as a type-9999 message whose content is
 * "contextStart:eventType:contextEnd"; extractString turns such content back into a sentence with
 * the members' names.
 */
package com.devlomi.fireapp.model.realms;

import android.os.Parcel;
import android.os.Parcelable;

import app.media.AppPrefs;
import app.media.ChatRepository;

import io.realm.RealmObject;

import java.util.List;
import java.util.UUID;

public class GroupEvent extends RealmObject implements Parcelable {

    private static final String SEPARATOR = ":";

    private String contextStart;
    private int eventType;
    private String contextEnd;
    private String eventId;

    public GroupEvent() {
    }

    public GroupEvent(String contextStart, int eventType, String contextEnd) {
        this.contextStart = contextStart;
        this.eventType = eventType;
        this.contextEnd = contextEnd;
    }

    protected GroupEvent(Parcel in) {
        contextStart = in.readString();
        eventType = in.readInt();
        contextEnd = in.readString();
        eventId = in.readString();
    }

    public static final Creator<GroupEvent> CREATOR = new Creator<GroupEvent>() {
        @Override
        public GroupEvent createFromParcel(Parcel in) {
            return new GroupEvent(in);
        }

        @Override
        public GroupEvent[] newArray(int size) {
            return new GroupEvent[size];
        }
    };

    /**
     * Saves this event as a message in the chat of groupUser (the group's row), under eventId when
     * given; an event whose id is already in that chat is not saved twice.
     */
    public void createGroupEvent(User groupUser, String eventId) {
        if (groupUser == null) return;
        ChatRepository repository = ChatRepository.getInstance();
        if (eventId != null && repository.getMessageInChat(eventId, groupUser.getUid()) != null) return;
        Message message = new Message();
        message.setMessageId(eventId != null ? eventId : UUID.randomUUID().toString());
        message.setType(9999);
        message.setRemoteJid(groupUser.getUid());
        message.setSender(contextStart);
        message.setIsGroup(true);
        message.setTimestamp(String.valueOf(System.currentTimeMillis()));
        message.setContent(contextStart + SEPARATOR + eventType + SEPARATOR + contextEnd);
        repository.saveMessageWithUser(message, groupUser);
    }

    /**
     * The sentence for an event message's content, naming each side by the member (or the current
     * user) whose uid or phone it holds (their proper name), or by the raw value when none matches.
     */
    public static String extractString(String content, List<User> members) {
        if (content == null) return "";
        String[] parts = content.split(SEPARATOR, 3);
        if (parts.length < 3) return content;
        String start = nameOf(parts[0], members);
        String end = "null".equals(parts[2]) ? "" : nameOf(parts[2], members);
        int type;
        try {
            type = Integer.parseInt(parts[1]);
        } catch (NumberFormatException e) {
            return content;
        }
        switch (type) {
            case 2:
                return start + " added " + end;
            case 4:
                return start + " left";
            case 5:
                return start + " changed the group photo";
            case 6:
                return start + " created the group";
            default:
                return start + " changed the group";
        }
    }

    private static String nameOf(String idOrPhone, List<User> members) {
        if (members != null) {
            for (User member : members) {
                if (idOrPhone.equals(member.getUid()) || idOrPhone.equals(member.getPhone())) {
                    return member.getProperUserName();
                }
            }
        }
        // the current user, once no longer a member (e.g. after leaving), named as among the members
        User me = AppPrefs.getCurrentUser();
        if (idOrPhone.equals(me.getUid()) || idOrPhone.equals(me.getPhone())) return me.getProperUserName();
        return idOrPhone;
    }

    public String getContextStart() {
        return contextStart;
    }

    public void setContextStart(String contextStart) {
        this.contextStart = contextStart;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public String getContextEnd() {
        return contextEnd;
    }

    public void setContextEnd(String contextEnd) {
        this.contextEnd = contextEnd;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contextStart);
        dest.writeInt(eventType);
        dest.writeString(contextEnd);
        dest.writeString(eventId);
    }
}
