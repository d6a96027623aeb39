/*
 * Serves the fragments of a tabbed ViewPager straight from a list given by the caller, with
 * FragmentStatePagerAdapter saving and destroying fragment state as pages leave.
 */
package com.evrinia.yueliao.module_base.base.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class TabFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> mlist;

    public TabFragmentPagerAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        // The caller's list is stored as is, so getItem and getCount follow later changes to it;
        // the pager learns of them only after notifyDataSetChanged.
        mlist = list;
    }

    @Override
    public Fragment getItem(int i) {
        return mlist.get(i);
    }

    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // These two overrides only delegate; the inherited getPageTitle returns null, so tabs show
        // no title unless set elsewhere.
        super.destroyItem(container, position, object);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return super.getPageTitle(position);
    }
}
