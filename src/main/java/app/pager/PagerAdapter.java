package app.pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.guide2.UserGuideFragment;

/**
 * The pages of the health records guide: the one page of app/guide2.
 */
public class PagerAdapter extends FragmentPagerAdapter {

    public PagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return new UserGuideFragment();
    }

    @Override
    public int getCount() {
        return 1;
    }
}
