/*
 * Turns a message, or its integer type, into preview strings, an emoji prefix and a drawable id.
 * getPreviewText and getDisplayText check for special cases first (contact, item group, quoted
 * message, plain text) and otherwise fall back to getTypeLabel, which loads a string through the
 * application context. Types are grouped in pairs that share one icon and one label, so both
 * members of a pair display the same.
 */
package app.media;

import com.devlomi.fireapp.R;
import com.devlomi.fireapp.model.realms.Message;
import com.devlomi.fireapp.model.realms.RealmMessage;
import com.devlomi.fireapp.utils.MyApp;

/**
 * Derives user-facing preview text and icons for a {@link Message}.
 */
public abstract class MessagePreviews {
    /** Preview text for a message. */
    public static String getPreviewText(Message message) {

        // The checks run in order, so a contact message never reaches the item-group or quote
        // checks. For a quote, the thumbnail path text wins unless isEmptyPath reports it empty;
        // otherwise the quote's contact value is used.
        if (message.isContactMessage())
            return message.getContactName();

        if (message.hasItemGroup())
            return message.getItemGroup().getGroupNameText();

        if (message.hasQuotedMessage() && message.getQuotedMessage() != null) {
            if (!FileUtils2.isEmptyPath(message.getQuotedMessage().getThumbnailPathText()))
                return message.getQuotedMessage().getThumbnailPathText();
            else
                return RealmMessage.toMessage(message.getQuotedMessage()).getContactName();
        }

        if (message.isTextOnly())
            return message.getContent();

        // Types with no label, such as 1 or 16, yield an empty string here.
        return getTypeLabel(message.getType());

    }

    /**
     * Emoji prefix for media messages in previews.
     */
    public static String getMediaEmoji(int type) {
        // Unlisted types, including 33 and 34, return an empty string.
        switch (type) {
            case 2:
            case 4:
                return "📷";   // camera

            case 5:
            case 6:
                return "📹";   // video

            case 9:
            case 10:
                return "🎵";   // music note

            case 11:
            case 12:
                return "🎤";   // microphone

            case 13:
            case 14:
                return "📄";   // document

            case 16:
            case 17:
                return "👥";   // people

            case 18:
            case 19:
                return "📍";   // pin

            default:
                return "";
        }
    }

    /**
     * Get the display text for a message
     *
     * @param message The message to get text for
     * @return The display text appropriate for the message type
     */
    public static String getDisplayText(Message message, boolean addEmoji) {
        if (message.isTextOnly())
            return message.getContent();

        // With addEmoji true, a type that has no emoji still gets a leading space: type 33 gives "
        // " followed by its label.
        String emoji = addEmoji ? getMediaEmoji(message.getType()) + " " : "";

        if (message.isContactMessage()) {
            return emoji + getTypeLabel(message.getType()) + " (" + message.getContactName() + ")";
        }
        if (message.hasItemGroup()) {
            // The group name and the label are joined with no separator.
            return emoji + message.getItemGroup().getGroupNameText() + getTypeLabel(message.getType());
        }

        return emoji + getTypeLabel(message.getType());
    }

    /**
     * Get the appropriate icon resource ID for a message type
     *
     * @param messageType The message type from Message entity
     * @return Drawable resource ID, or -1 if no icon needed
     */
    public static int getMessageIconRes(int messageType) {
        // Each listed pair of adjacent types maps to one drawable. Every other type returns -1,
        // including 33 and 34, which do have a label.
        switch (messageType) {
            case 2:
            case 4:
                return R.drawable.ic_photo;

            case 5:
            case 6:
                return R.drawable.ic_videocam;

            case 9:
            case 10:
                return R.drawable.ic_music;

            case 11:
            case 12:
                return R.drawable.ic_voice;

            case 13:
            case 14:
                return R.drawable.ic_file;

            case 16:
            case 17:
                return R.drawable.ic_person;

            case 18:
            case 19:
                return R.drawable.ic_location;

            default:
                return -1; // no icon for other types
        }
    }

    /**
     * Get human-readable type label for use in previews
     *
     * @param messageType The message type from Message entity
     * @return Label string
     */
    public static String getTypeLabel(int messageType) {
        // Unlisted types, such as 1 and 16, return an empty string rather than a label.
        switch (messageType) {
            case 2:
            case 4:
                return MyApp.getContext().getString(R.string.photo);

            case 5:
            case 6:
                return MyApp.getContext().getString(R.string.video);

            case 18:
            case 19:
                return MyApp.getContext().getString(R.string.location);

            case 33:
            case 34:
                return MyApp.getContext().getString(R.string.sticker);

            case 9:
            case 10:
                return MyApp.getContext().getString(R.string.audio);

            case 11:
            case 12:
                return MyApp.getContext().getString(R.string.voice_message);

            case 13:
            case 14:
                return MyApp.getContext().getString(R.string.file);

            default:
                return "";
        }
    }
}
