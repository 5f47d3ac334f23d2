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
    private Message message;
    private int position;
    private int mediaMode;
    private ImageView imageView;

    public static ImageFragment newInstance(Context context, Message message, int position, int mediaMode) {
        ImageFragment fragment = new ImageFragment();
        fragment.message = message;
        fragment.position = position;
        fragment.mediaMode = mediaMode;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imageView = new ImageView(inflater.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (message != null) {
            ViewCompat.setTransitionName(imageView, message.getMessageId());
            Object source = message.getLocalPath() != null ? message.getLocalPath() : message.getContent();
            Glide.with(this).load(source).into(imageView);
        }
        return imageView;
    }

    public ImageView getImageView() {
        return imageView;
    }
}
