/*
 * Pages through a list of media messages, building a video page for each video message and an
 * image page for every other one. After each call to setPrimaryItem, the page object is recorded in
 * videoFragment or imageFragment according to its message. getCurrentView uses those records to
 * reach the image page's view.
 */
package app.chatui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.devlomi.fireapp.model.realms.Message;

import java.util.List;

public class MediaPagerAdapter extends FragmentStatePagerAdapter {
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
    public int getCount() {
        return mediaItems.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // position none: pages are always recreated
        return -2;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        // The object's type must match what getItem built for the same position: a VideoFragment for a
        // video message, otherwise an ImageFragment.
        if (((Message) mediaItems.get(position)).isVideo()) {
            videoFragment = (app.cards.VideoFragment) object;
        } else {
            imageFragment = (app.cards.ImageFragment) object;
            videoFragment = null;
        }

    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        if (((Message) mediaItems.get(position)).isVideo()) {
            return app.cards.VideoFragment.newInstance(context, (Message) mediaItems.get(position));
        } else {
            return app.cards.ImageFragment.newInstance(context, (Message) mediaItems.get(position), position, mediaMode);
        }
    }

    /**
     * Returns the image view of the current image page,
     * or null while a video page is the current one.
     */
    public View getCurrentView() {

        if (videoFragment != null) {

            return null;
        } else {
            // imageFragment holds the latest image page recorded by setPrimaryItem.
            return imageFragment.getImageView();
        }


    }
}
