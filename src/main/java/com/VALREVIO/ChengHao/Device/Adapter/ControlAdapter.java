/*
 * Serves pages for a ViewPager from a list given by the caller, using its size as the page count.
 */
package com.VALREVIO.ChengHao.Device.Adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/** Pager adapter over a fixed list of fragments. */
public class ControlAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments;

    public ControlAdapter(FragmentManager fm, int behavior, List<Fragment> fragments) {
        super(fm, behavior);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Returns the caller's own fragment instance for the position; the list is kept, not
        // copied.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
