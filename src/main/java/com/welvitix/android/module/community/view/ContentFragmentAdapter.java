/*
 * Supplies pages to a ViewPager from a list of fragments given at construction; a position maps
 * straight to the list index and the count is the list size.
 */
package com.welvitix.android.module.community.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class ContentFragmentAdapter extends android.support.v4.app.FragmentPagerAdapter {

    private List<Fragment> fragments;

    public ContentFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {

        super(fm);
        // The list is kept by reference, so callers changing it change what getItem and getCount
        // return.
        this.fragments = fragments;

    }

    @Override
    public android.support.v4.app.Fragment getItem(int position) {

        return fragments.get(position);

    }

    @Override
    public int getCount() {

        return fragments.size();

    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "222222222222";
    }
}
