package com.app.mixpay.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.g;
import androidx.fragment.app.l;

import java.util.List;

public class MainFragmentAdapter extends l {

    private List<Fragment> fragments;

    public MainFragmentAdapter(g fm, List<Fragment> fs) {
        super(fm);
        fragments = fs;
    }

    /**
     * Swaps the contents in place, so the caller's list passed to the constructor is mutated, then
     * notifies the pager.
     */
    private void replaceFragments(List<Fragment> fs) {
        fragments.clear();
        fragments.addAll(fs);
        b();
    }

    @Override
    public Fragment c(int position) {
        // Returns the fragment at the given position from the shared list.
        return fragments.get(position);
    }

    @Override
    public int a() {
        return fragments.size();
    }

}
