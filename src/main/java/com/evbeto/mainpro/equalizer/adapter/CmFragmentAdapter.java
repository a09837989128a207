/*
 * Feeds a fixed list of fragments to a pager that acts as endless by reporting a huge count and
 * cycling positions over the list.
 */
package com.evbeto.mainpro.equalizer.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class CmFragmentAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> _fragments;

    public CmFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        _fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Position 7 with three fragments gives index 1; an empty list makes the modulo divide by
        // zero and throw.
        return _fragments.get(position % _fragments.size());
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }
}
