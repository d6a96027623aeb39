/*
 * Adds an auto-refresh mode, switched by FastSmartRefreshLayout, to the material spinner header.
 * While the mode is on, every move is drawn as if fully pulled and release handling is skipped, so
 * the spinner runs at once instead of following a drag.
 */
package com.evrinia.yueliao.module_base.base.view.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class FastMaterialHeader extends MaterialHeader {
    private static final String TAG = "FastMaterialHeader";
    private boolean mAutoRefresh = false;

    public FastMaterialHeader(Context context) {
        super(context);
    }

    public FastMaterialHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        // In auto mode the offset is replaced by the header height. For example, offset 30 with
        // height 100 reaches super as 100.
        super.onMoving(isDragging, percent, mAutoRefresh ? height : offset, height, maxDragHeight);
    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
        if (!mAutoRefresh) {
            super.onReleased(refreshLayout, height, maxDragHeight);
        }
    }

    /**
     * Being protected still allows calls from FastSmartRefreshLayout in the same package.
     * Switching off only clears the flag and leaves the spinner as it is.
     */
    protected void setAutoRefresh(boolean autoRefresh) {
        mAutoRefresh = autoRefresh;
        if (autoRefresh) {
            this.mProgress.showArrow(true);
            this.mProgress.setStartEndTrim(0.0f, 0.8f);
            this.mProgress.setArrowScale(1.0f);
            this.mProgress.start();
        }
    }
}
