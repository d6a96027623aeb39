/*
 * Pager adapter over a replaceable fragment list with optional titles. setFragments removes the
 * old fragments from the FragmentManager before swapping the list, and getItemPosition makes the
 * pager rebuild every page on notifyDataSetChanged.
 */
package com.sk.weichat.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

public class MyFragmentAdapter extends FragmentPagerAdapter {
    private FragmentManager fragmentManager;
    private List<String> titles;
    private List<Fragment> fragments;

    public MyFragmentAdapter(FragmentManager fm, List<String> titles, List<Fragment> fragments) {
        super(fm);
        this.fragmentManager = fm;
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A null title list gives null titles. A non-null list needs an entry for every fragment
        // position, or get throws.
        return titles == null ? null : titles.get(position);
    }

    public void setFragments(List<Fragment> fragments) {
        if (this.fragments != null) {
            // The old fragments are removed, and the removal is executed right away, because
            // FragmentPagerAdapter reuses fragments already attached under its position tags and
            // would otherwise keep showing the old pages.
            FragmentTransaction ft = fragmentManager.beginTransaction();
            for (Fragment f : this.fragments) {
                ft.remove(f);
            }
            ft.commit();
            fragmentManager.executePendingTransactions();
        }
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every page as gone, so after notifyDataSetChanged the pager destroys
        // all pages and creates them again from the new list.
        return POSITION_NONE;
    }
}
