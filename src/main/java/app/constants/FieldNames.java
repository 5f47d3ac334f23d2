/*
 * Names shared by storage and push code. The upper-case constants are field names of the Realm
 * models (Message, Chat, FireCall) used in queries, so each must equal the Java field it names; the
 * lower-case ones are keys of a chat-message push's data map.
 */
package app.constants;

public final class FieldNames {

    // Realm field names
    public static final String ID = "messageKey";
    public static final String CHAT_ID = "chatId";
    public static final String SENDER_ID = "senderId";
    /** Delivery state of a message: 0 pending, 1 sent, 2 received, 3 read. */
    public static final String STATUS = "messageStat";
    /** Transfer state of a message's media: 1 in progress, 2 done, 3 not yet downloaded, 4 cancelled. */
    public static final String STATE = "status";
    public static final String TYPE = "type";
    public static final String FLAG = "isFlagged";
    public static final String CONTENT = "content";
    public static final String TIMESTAMP = "timestamp";
    public static final String CHAT_TIMESTAMP = "lastMessageTimestamp";

    // push data keys
    public static final String id = "id";
    public static final String content = "content";
    public static final String timestamp = "timestamp";
    public static final String type = "type";
    public static final String sender = "sender";
    public static final String mediaUrl = "mediaUrl";
    public static final String statusText = "statusText";

    private FieldNames() {
    }
}
