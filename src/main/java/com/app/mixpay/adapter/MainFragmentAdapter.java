/*
 * Supplies a list of Fragments to a ViewPager through FragmentPagerAdapter, with page i being
 * fragments.get(i).
 */
package com.app.mixpay.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class MainFragmentAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public MainFragmentAdapter(FragmentManager fm, List<Fragment> fs) {
        super(fm);
        fragments = fs;
    }

    /**
     * Empties and refills, in place, the list passed to the constructor, so the caller's list
     * changes too.
     */
    private void replaceFragments(List<Fragment> fs) {
        fragments.clear();
        fragments.addAll(fs);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

}
