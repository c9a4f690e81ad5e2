/*
 * Serves a fixed list of fragments to a pager, with one title per page. The page count comes from
 * the fragment list and titles are read at the same index. getTitles exposes the title list for
 * callers that need all titles at once.
 */
package com.app.mixpay.adapter;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * 带title的Fragment适配器
 * */
public class TitledFragmentAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> fragments;
    private List<String> titles;

    public TitledFragmentAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        if(fragments != null){
            return fragments.size();
        }
        return 0;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the same fragment instance from the list each time the pager asks for that page.
        return fragments.get(position);
    }

    public List<String> getTitles(){
        // Returns the list held by the adapter, so changes made through it also change what
        // getPageTitle returns.
        return titles;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
