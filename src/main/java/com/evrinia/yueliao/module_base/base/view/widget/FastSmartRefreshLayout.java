/*
 * Keeps the header's auto-refresh mode in step with the layout. Every autoRefresh variant turns
 * the mode on in a FastMaterialHeader before delegating to SmartRefreshLayout, and finishRefresh()
 * turns it off. Headers of any other type are left untouched.
 */
package com.evrinia.yueliao.module_base.base.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class FastSmartRefreshLayout extends SmartRefreshLayout {

    private OnRefreshListener mRefreshListener;

    public FastSmartRefreshLayout(Context context) {
        super(context);
    }

    public FastSmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean autoRefresh() {
        setHeaderAutoRefresh(true);
        // Starts with no delay over 10 ms. When the header height is nonzero, the drag rate works
        // out to mHeaderMaxDragRate/2 + 0.5. For example, a maximum rate of 2.5 gives 1.75. With a
        // zero height the numerator is 0, so the rate is 0, and the divisor falls back to 1 to
        // avoid dividing by zero.
        return super.autoRefresh(0, 10, (mHeaderMaxDragRate / 2 + 0.5f) * mHeaderHeight * 1.f / (mHeaderHeight != 0 ? mHeaderHeight : 1), false);
    }

    @Override
    public boolean autoRefresh(int delayed) {
        setHeaderAutoRefresh(true);
        return super.autoRefresh(delayed);
    }

    @Override
    public boolean autoRefreshAnimationOnly() {
        setHeaderAutoRefresh(true);
        return super.autoRefreshAnimationOnly();
    }

    @Override
    public boolean autoRefresh(int delayed, int duration, float dragRate, boolean animationOnly) {
        setHeaderAutoRefresh(true);
        return super.autoRefresh(delayed, duration, dragRate, animationOnly);
    }

    @Override
    public RefreshLayout finishRefresh() {
        setHeaderAutoRefresh(false);
        return super.finishRefresh();
    }

    private void setHeaderAutoRefresh(boolean autoRefresh) {
        RefreshHeader header = getRefreshHeader();
        if (header != null && header instanceof FastMaterialHeader) {
            ((FastMaterialHeader) header).setAutoRefresh(autoRefresh);
        }
    }


}
