/*
 * The two tabs of a user's profile: page 0 is the user's videos grid, page 1 the About (bio) page.
 * The host is the profile fragment, which the videos page writes its count into.
 */
package app.video;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.shorts.BioFragment;
import app.shorts.UserProfileFragment;
import app.shorts.UserVideosFragment;

public class ProfilePagerAdapter extends FragmentStateAdapter {
    final Fragment host;
    final String userId;

    public ProfilePagerAdapter(@NonNull Fragment host, String userId) {
        super(host);
        this.host = host;
        this.userId = userId;
    }

    @Override
    public int getItemCount() {
        return 2;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        if (position == 0) {
            return new UserVideosFragment(userId, (UserProfileFragment) host);
        }
        return new BioFragment(userId);
    }
}
