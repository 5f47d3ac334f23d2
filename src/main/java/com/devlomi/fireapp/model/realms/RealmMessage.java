/*
 * Stores a chat message in Realm and converts it to and from the app's Message model. fromMessage
 * copies each Message field into a new RealmMessage, and toMessage copies them back one by one, so
 * both methods must list the same fields or a value is lost on the round trip. The accessors here
 * use their own suffixed names, such as getIdText and setReadFlag, and the conversions pair each
 * one with the matching Message accessor.
 */
package com.devlomi.fireapp.model.realms;

import io.realm.RealmObject;

public class RealmMessage extends RealmObject {

    public RealmMessage() {
    }

    /**
     * Initializes a RealmMessage based on the given Message
     *
     * @param message
     * @return the RealmMessage result
     */
    public static RealmMessage fromMessage(Message message) {
        // Built with new, so the result is not yet stored in any Realm, and a caller must copy it
        // into a Realm to persist it.
        RealmMessage realmMessage = new RealmMessage();
        // The contact and media file objects are assigned by reference, so both objects end up
        // pointing at the same instances.
        realmMessage.setContactValue(message.getContact());
        realmMessage.setContent(message.getContent());
        realmMessage.setForwardedFromText(message.getForwardedFrom());
        realmMessage.setRemoteJidText(message.getRemoteJid());
        realmMessage.setMediaUrlText(message.getMediaUrl());
        realmMessage.setMediaFileValue(message.getMediaFile());
        realmMessage.setThumbnailPathText(message.getThumbnailPath());
        realmMessage.setIdText(message.getMessageId());
        realmMessage.setQuotedIdText(message.getQuotedMessageId());
        realmMessage.setType(message.getType());
        realmMessage.setSenderText(message.getSender());
        realmMessage.setGroupJidText(message.getGroupJid());
        realmMessage.setReadFlag(message.isRead());
        realmMessage.setStatusValue(message.getStatusEntry());
        realmMessage.setCaptionText(message.getCaption());

        return realmMessage;
    }

    /**
     * Reversed process of {@link #fromMessage(Message)}
     *
     * @param realmMessage
     * @return the Message result
     */
    public static Message toMessage(RealmMessage realmMessage) {
        // realmMessage must not be null, because the first getter call on it would throw a
        // NullPointerException.
        Message message = new Message();

        message.setContact(realmMessage.getContactValue());
        message.setContent(realmMessage.getContent());
        message.setForwardedFrom(realmMessage.getForwardedFromText());
        message.setRemoteJid(realmMessage.getRemoteJidText());
        message.setMediaUrl(realmMessage.getMediaUrlText());
        message.setMediaFile(realmMessage.getMediaFileValue());
        message.setThumbnailPath(realmMessage.getThumbnailPathText());
        message.setMessageId(realmMessage.getIdText());
        message.setQuotedMessageId(realmMessage.getQuotedIdText());
        message.setType(realmMessage.getType());
        message.setSender(realmMessage.getSenderText());
        message.setGroupJid(realmMessage.getGroupJidText());
        // Reads the field directly because the class declares a setter for read but no getter.
        message.setRead(realmMessage.read);
        message.setStatusEntry(realmMessage.getStatusValue());
        message.setCaption(realmMessage.getCaptionText());

        return message;
    }

    /**
     * Sets the flag that toMessage passes on to Message.setRead.
     */
    public void setReadFlag(boolean read) {
        this.read = read;
    }

    public Status getStatusValue() {
        return status;
    }

    public String getQuotedIdText() {
        return quotedId;
    }

    public String getGroupJidText() {
        return groupJid;
    }

    public String getSenderText() {
        return sender;
    }

    public void setContactValue(ItemGroup item) {
        contact = item;
    }

    public String getIdText() {
        return id;
    }

    public void setCaptionText(String text) {
        caption = text;
    }

    public String getForwardedFromText() {
        return forwardedFrom;
    }

    public void setForwardedFromText(String text) {
        forwardedFrom = text;
    }

    public String getMediaUrlText() {
        return mediaUrl;
    }

    public void setMediaUrlText(String url) {
        mediaUrl = url;
    }

    public String getRemoteJidText() {
        return remoteJid;
    }

    public void setRemoteJidText(String text) {
        remoteJid = text;
    }

    public PlaceLocation getMediaFileValue() {
        return mediaFile;
    }

    public void setMediaFileValue(PlaceLocation location) {
        mediaFile = location;
    }

    public void setStatusValue(Status status) {
        this.status = status;
    }

    public String getThumbnailPathText() {
        return thumbnailPath;
    }

    public void setThumbnailPathText(String path) {
        thumbnailPath = path;
    }

    public void setIdText(String text) {
        id = text;
    }

    public void setQuotedIdText(String text) {
        quotedId = text;
    }


    public void setGroupJidText(String text) {
        groupJid = text;
    }

    public void setSenderText(String text) {
        sender = text;
    }

    /**
     * Each field below has a setter that fromMessage uses and a getter that toMessage uses, except
     * read, which has only a setter.
     */
    private String id;
    private String content;
    private String thumbnailPath;
    /**
     * Stays 0 when it is never set, and this class gives the number no meaning of its own.
     */
    private int type;

    /**
     * Holds the ItemGroup that fromMessage takes from Message.getContact.
     */
    private ItemGroup contact;
    private String remoteJid;
    private String sender;
    private String mediaUrl;
    private String caption;
    /**
     * Starts as false, so a RealmMessage built without setReadFlag gives false to Message.setRead.
     */
    private boolean read;
    private String forwardedFrom;
    /**
     * Holds the PlaceLocation that fromMessage takes from Message.getMediaFile.
     */
    private PlaceLocation mediaFile;
    private String groupJid;
    private String quotedId;
    /**
     * Stays null until setStatusValue is called, and toMessage then passes that null on to
     * Message.setStatus.
     */
    private Status status;

    /**
     * Content and type keep plain getter and setter names, which match the Message accessors they
     * are paired with.
     */
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ItemGroup getContactValue() {
        return contact;
    }

    public String getCaptionText() {
        return caption;
    }
}
