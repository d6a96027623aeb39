/*
 * Pager adapter over a list of existing views. Each page is the view itself, added to the pager
 * when shown and removed when the pager drops it. Pages can only be appended, and each append
 * tells the pager to refresh.
 */
package com.evrinia.yueliao.module_base.funtion.other.slidelistview;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages that are ready-made views, shown in the order added.
 */
public class ViewPagerAdapter extends PagerAdapter {

    /**
     * The adapter keeps every view for its whole lifetime, and the pager only holds them while
     * they are shown.
     */
    private final List<View> views = new ArrayList<>();

    /**
     * Appends the views as new pages.
     */
    public void add(List<? extends View> pages) {
        views.addAll(pages);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // A view can have only one parent, so it is detached from any earlier parent first.
        // Without this, addView would throw.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page view stays in the list after removal, so instantiateItem can add it again
        // later.
        container.removeView((View) object);
    }
}
