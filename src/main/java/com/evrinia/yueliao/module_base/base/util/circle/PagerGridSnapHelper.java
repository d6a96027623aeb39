/*
 * Delegates each SnapHelper query to PagerGridLayoutManager so that a release or a fling ends on a
 * page start. For any other layout manager it asks for no movement, no snap view and no position.
 */
package com.evrinia.yueliao.module_base.base.util.circle;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.View;

/**
 * 配合 PagerGridLayoutManager 按页停靠：松手后停在最近的一页，快速滑动时翻到相邻的一页。
 */
public class PagerGridSnapHelper extends SnapHelper {

    @Nullable
    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        if (layoutManager instanceof PagerGridLayoutManager) {
            // The target view's position selects its page, and the distance runs from the current
            // offset to that page's start, not to the view's own edge.
            return ((PagerGridLayoutManager) layoutManager).getSnapOffset(layoutManager.getPosition(targetView));
        }
        return new int[]{0, 0};
    }

    @Nullable
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof PagerGridLayoutManager) {
            return ((PagerGridLayoutManager) layoutManager).findSnapView();
        }
        return null;
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        if (layoutManager instanceof PagerGridLayoutManager) {
            return ((PagerGridLayoutManager) layoutManager).findTargetSnapPosition(velocityX, velocityY);
        }
        // NO_POSITION tells SnapHelper there is no fling target, so it leaves the fling to
        // RecyclerView.
        return RecyclerView.NO_POSITION;
    }
}
