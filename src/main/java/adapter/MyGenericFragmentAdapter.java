/*
 * Serves ViewPager pages from a caller-supplied fragment array: getItem returns the element at the
 * page position, and getCount returns the array length.
 */
package adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Pages over a fixed array of fragments, in array order.
 */
public class MyGenericFragmentAdapter extends FragmentPagerAdapter {
    private final Fragment[] fragments;

    public MyGenericFragmentAdapter(FragmentManager fm, Fragment[] fragments) {
        super(fm);
        // The array is kept as given, so replacing one of its elements changes what getItem
        // returns for that page.
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }
}
