/*
 * One image page of the fullscreen media pager (MediaPagerAdapter): the message's local picture,
 * or its remote one while it has none, fitted to the screen. Its view is the shared-element image
 * of the pager's screen (getImageView).
 */
package app.cards;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.devlomi.fireapp.model.realms.Message;

public class ImageFragment extends Fragment {
    /**
     * Set only by newInstance and not restored when the system recreates the fragment; the view is
     * built from the arguments instead.
     */
    private Message message;
    private int position;
    private int mediaMode;
    /**
     * Created in onCreateView; until then it is null, and getImageView returns that null.
     */
    private ImageView imageView;

    private static final String ARG_POSITION = "position";
    private static final String ARG_MEDIA_MODE = "media_mode";
    private static final String ARG_MESSAGE_ID = "message_id";
    private static final String ARG_LOCAL_PATH = "local_path";
    private static final String ARG_CONTENT = "content";

    public static ImageFragment newInstance(Context context, Message message, int position, int mediaMode) {
        ImageFragment fragment = new ImageFragment();
        fragment.message = message;
        fragment.position = position;
        fragment.mediaMode = mediaMode;
        // The arguments repeat the field values because they survive the fragment being recreated,
        // while the fields do not.
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        args.putInt(ARG_MEDIA_MODE, mediaMode);
        // With a null message the message keys are left out, and onCreateView then leaves the
        // image empty with no transition name.
        if (message != null) {
            args.putString(ARG_MESSAGE_ID, message.getMessageId());
            args.putString(ARG_LOCAL_PATH, message.getLocalPath());
            args.putString(ARG_CONTENT, message.getContent());
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imageView = new ImageView(inflater.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Bundle args = getArguments();
        if (args != null) {
            // Reading position and mode back from the arguments matters after recreation, when the
            // fields start at zero.
            position = args.getInt(ARG_POSITION);
            mediaMode = args.getInt(ARG_MEDIA_MODE);
        }
        if (args != null && args.containsKey(ARG_MESSAGE_ID)) {
            // Using the message ID as transition name lets the pager's shared-element transition
            // match this image.
            ViewCompat.setTransitionName(imageView, args.getString(ARG_MESSAGE_ID));
            String localPath = args.getString(ARG_LOCAL_PATH);
            // The local path wins; only a message with no local path falls back to its content,
            // and if both are null Glide is given a null model.
            Object source = localPath != null ? localPath : args.getString(ARG_CONTENT);
            Glide.with(this).load(source).into(imageView);
        }
        return imageView;
    }

    public ImageView getImageView() {
        return imageView;
    }
}
