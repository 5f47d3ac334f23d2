/*
 * Icons of media rows in the chat: the play/pause button of audio rows, the microphone of a voice
 * note (blue once played, grey before), and the play mark laid over a video's thumbnail.
 */
package app.media;

import androidx.annotation.DrawableRes;

import com.devlomi.fireapp.R;

public class MessageListUtils {

    @DrawableRes
    public static int getStatusIcon(boolean playing) {
        return playing ? R.drawable.ic_media_pause : R.drawable.ic_media_play;
    }

    @DrawableRes
    public static int getAltStatusIcon(boolean played) {
        return played ? R.drawable.ic_mic_played : R.drawable.ic_mic_unplayed;
    }

    /** The mark over a media thumbnail: a play arrow for a video (types 5 and 6), none otherwise. */
    @DrawableRes
    public static int getIconRes(int mediaType) {
        return mediaType == 5 || mediaType == 6 ? R.drawable.ic_media_play : 0;
    }
}
