/*
 * Supplies two FollowListFragment pages for one userId: position 0 passes 1 as the second
 * argument, and position 1 passes 2.
 */
package app.video;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.shorts.FollowListFragment;

import pager.FragmentPageAdapter;

public class ProfileTabsAdapter extends FragmentPageAdapter {

    @Override
    public int getItemCount() {
        return tabTitles.length;
    }

    /**
     * Only the array length is read, which fixes the page count at two; the title strings are not
     * used here.
     */
    private final String[] tabTitles = new String[]{"Followers","Following"};

    String userId;

    public ProfileTabsAdapter(FragmentActivity fa, String userId) {
        super(fa);
        this.userId = userId;
    }
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new FollowListFragment(userId,1);
            case 1:
                return new FollowListFragment(userId,2);
        }
        // Any position other than 0 or 1 returns null.
        return null;
    }
}
