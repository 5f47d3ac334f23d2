/*
 * A ViewPager2 adapter whose pages come from getItem(position), in the way of the older
 * FragmentPagerAdapter: subclasses give the page count and each page's fragment.
 */
package pager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

public abstract class FragmentPageAdapter extends FragmentStateAdapter {

    public FragmentPageAdapter(@NonNull FragmentActivity activity) {
        super(activity);
    }

    public abstract Fragment getItem(int position);

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return getItem(position);
    }
}
