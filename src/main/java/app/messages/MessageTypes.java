/*
 * Tests on the integer message types. Types come in pairs, sent then received: text 1/3, image 2/4,
 * video 5/6, audio 9/10, voice note 11/12, file 13/14, contact 16/17, location 18/19, sticker 33/34.
 * A message deleted for everyone becomes 30 (it had media) or 31, and 9999 is a group event line.
 */
package app.messages;

public final class MessageTypes {

    private static final int[][] PAIRS = {
            {1, 3}, {2, 4}, {5, 6}, {9, 10}, {11, 12}, {13, 14}, {16, 17}, {18, 19}, {33, 34}
    };

    private MessageTypes() {
    }

    public static boolean isOutgoingType(int type) {
        for (int[] pair : PAIRS) {
            if (pair[0] == type) return true;
        }
        return false;
    }

    /** The received type of a type a sender put in a push (e.g. 2 -> 4); others stay as they are. */
    public static int toMessageType(int type) {
        for (int[] pair : PAIRS) {
            if (pair[0] == type) return pair[1];
        }
        return type;
    }

    /** A forwarded message is sent by us: a received type becomes its sent type (e.g. 4 -> 2). */
    public static int getForwardType(int type) {
        for (int[] pair : PAIRS) {
            if (pair[1] == type) return pair[0];
        }
        return type;
    }

    public static boolean isTextType(int type) {
        return type == 1 || type == 3;
    }

    /** Messages that carry a file: image, video, voice note, audio, document. */
    public static boolean isMediaType(int type) {
        return (type >= 2 && type <= 6 && type != 3) || (type >= 9 && type <= 14);
    }

    public static boolean isMediaMessage(int type) {
        return isMediaType(type);
    }

    /** Group event lines and messages already deleted for everyone. */
    public static boolean isSystemMessage(int type) {
        return type == 9999 || type == 30 || type == 31;
    }

    public static boolean isInfoMessage(int type) {
        return isSystemMessage(type);
    }

    /** Messages this device sends, and so uploads; received ones are downloaded. */
    public static boolean isUploadType(int type) {
        return isOutgoingType(type);
    }

    public static boolean hasThumbnail(int type) {
        return type == 2 || type == 4 || type == 5 || type == 6;
    }
}
