/*
 * Feeds a fragment pager from a list of fragments supplied by the caller, with optional titles.
 * The page count and each page come straight from the fragment list, and titles are used only when
 * their list matches it in size.
 */
package com.sk.weichat.util;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentAdapter<T extends Fragment> extends FragmentPagerAdapter {
    private List<T> fragments;
    private List<String> titles;

    public FragmentAdapter(FragmentManager supportFragmentManager, List<T> fragments, List<String> titles) {
        super(supportFragmentManager);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // A null or mismatched title list gives an empty title for every page instead of indexing
        // past the end. For example, 3 fragments with 2 titles give "" for all three pages.
        if (titles != null && titles.size() == fragments.size()) {
            return titles.get(position);
        }
        return "";
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

}
