/*
 * Pages through a list of media messages, building a video page for each video message and an
 * image page for every other one. After each call to o, the page object is recorded in
 * videoFragment or imageFragment according to its message. getCurrentView uses those records to
 * reach the image page's view.
 */
package app.chatui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.E_2;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.devlomi.fireapp.model.realms.Message;

import java.util.List;

public class MediaPagerAdapter extends E_2 {
    app.cards.ImageFragment imageFragment;
    app.cards.VideoFragment videoFragment;
    private Context context;
    private List mediaItems;
    /**
     * Passed unchanged, together with the page position, to each ImageFragment. Video pages do not
     * receive it.
     */
    private int mediaMode;

    public MediaPagerAdapter(FragmentManager fm, Context context, List mediaItems, int mediaMode) {
        super(fm);
        this.context = context;
        this.mediaItems = mediaItems;
        this.mediaMode = mediaMode;
    }

    @Override
    public int d() {
        return mediaItems.size();
    }

    @Override
    public int e(@NonNull Object object) {
        // position none: pages are always recreated
        return -2;
    }

    @Override
    public void o(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.o(container, position, object);
        // The object's type must match what t built for the same position: a VideoFragment for a
        // video message, otherwise an ImageFragment.
        if (((Message) mediaItems.get(position)).isVideo()) {
            videoFragment = (app.cards.VideoFragment) object;
        } else {
            imageFragment = (app.cards.ImageFragment) object;
        }

    }

    @NonNull
    @Override
    public Fragment t(int position) {
        if (((Message) mediaItems.get(position)).isVideo()) {
            return app.cards.VideoFragment.newInstance(context, (Message) mediaItems.get(position));
        } else {
            return app.cards.ImageFragment.newInstance(context, (Message) mediaItems.get(position), position, mediaMode);
        }
    }

    /**
     * Returns the image view of the current image page,
     * or null once a video page has been shown.
     */
    public View getCurrentView() {

        if (videoFragment != null) {

            return null;
        } else {
            // imageFragment holds the latest image page recorded by o.
            return imageFragment.getImageView();
        }


    }
}
