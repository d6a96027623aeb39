/*
 * Turns RecyclerView scroll events into MyRecyclerviewScrollListener callbacks that say which
 * visible row's measured view has crossed a screen limit by more than half. onScrolled only
 * records the latest vertical direction in isDown. onScrollStateChanged reads that flag, measures
 * the getItemViewID view of the first and last visible rows, and compares their on-screen tops
 * with thresholds built from getLimitTop and getLimitBottom. The edge-leaving check runs on every
 * state change, while the edge-entering and middle callbacks fire only once the list is idle.
 */
package com.evrinia.yueliao.module_dynamic.listener;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView的滑动监听抽象类,重写此类实现业务代码并设置到RecyclerView的 addOnScrollListener()方法中
 */
public abstract class AbsScrollListener  extends RecyclerView.OnScrollListener implements MyRecyclerviewScrollListener {
    private static final String TAG = "AbsMyRecyclerviewScroll";
    /** 是否 手指从上向下 滑动*/
    private boolean isDown = false;

    public abstract int getLimitTop();
    public abstract int getLimitBottom();
    /**
     * Id of the view looked up inside each row; its height and on-screen top feed every threshold
     * below.
     */
    public abstract int getItemViewID();

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) { // 此方法 滑动时隔一段时间调用一次
        super.onScrolled(recyclerView, dx, dy);

        // A frame with dy == 0 keeps the previous direction. Before any scroll isDown is false, so
        // the first state change takes the up branch.
        if (dx != 0 || dy != 0) {
            if (dy < 0) {       // 手指从上向下 滑动
                isDown = true;
            } else if (dy > 0) {  //  手指从下向上 滑动
                isDown = false;
            }
        }
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // 当前展示的第一项和最后一项
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        // Positions come from this cast, so the list needs a LinearLayoutManager or a subclass of
        // it; with no manager nothing is reported.
        if(layoutManager == null){
            return;
        }

        // On an empty list both are NO_POSITION and findViewByPosition returns null, so only a
        // middle callback runs, with an end below its start.
        final int firstVisiableItemPosition = layoutManager.findFirstVisibleItemPosition();
        final int lastVisiableItemPosition = layoutManager.findLastVisibleItemPosition();

        View firstView = layoutManager.findViewByPosition(firstVisiableItemPosition);
        View lastView = layoutManager.findViewByPosition(lastVisiableItemPosition);

        View firstViewImage = firstView == null ? null : firstView.findViewById(getItemViewID());
        View lastViewImage = lastView == null ? null : lastView.findViewById(getItemViewID());

        // Item的 Top 及 高度
        int firstViewImageTop = 0;
        // Despite the name, the ...Bottom variables hold the view height; only half of it enters
        // the thresholds.
        int firstViewImageBottom = 0;
        int lastViewImageTop = 0;
        int lastViewImageBottom = 0;
        int[] location = new int[2];
        if(firstViewImage!=null){
            firstViewImageBottom = firstViewImage.getHeight();
            firstViewImage.getLocationOnScreen(location);
            firstViewImageTop = location[1];
        }
        if(lastViewImage!=null){
            lastViewImageBottom = lastViewImage.getHeight();
            lastViewImage.getLocationOnScreen(location);
            lastViewImageTop = location[1];
        }

        boolean isExcuted = false;
        if (isDown) { // 手指向下滑动
            // With limitTop 200, limitBottom 1600 and a 400 px view, the threshold is 1600 - 200 +
            // 1 + 200 = 1601, so a last view whose top is at 1700 fires the callback.
            if(lastViewImageTop > (getLimitBottom() - lastViewImageBottom/2 + 1 ) + getLimitTop() && lastViewImage != null){ // 底部 item 超出底部限制一半
                onDownActiveItemScrollBottomOverHalf(lastVisiableItemPosition);
                isExcuted = true;
            }
            if(newState != RecyclerView.SCROLL_STATE_IDLE){ // 不是 全部停 状态
                return;
            }
            // Same numbers give 200 - 200 + 2 = 2, so a first view top at 100 counts as more than
            // half inside. A null view keeps top 0 and is excluded by the null check.
            if(firstViewImageTop > getLimitTop() - firstViewImageBottom/2 + 2 && firstViewImage != null){ // 顶端 item 以下超过顶部item一半
                onDownActiveItemScrollTopOverHalf(firstVisiableItemPosition);
            }
            else{  // 正常 滑动 中间的 item
                // The range starts after the first row and drops the last row only if it was just
                // handled above.
                onDownActiveItemScrollMiddle(firstVisiableItemPosition+1,isExcuted?lastVisiableItemPosition-1:lastVisiableItemPosition);
            }
        } else { // 手指向上滑动
            if(firstViewImageTop < (getLimitTop() - firstViewImageBottom/2 + 2) && firstViewImage != null){ // 顶部 item 超出顶部限制一半
                onUpActiveItemScrollTopOverHalf(firstVisiableItemPosition);
                isExcuted = true;
            }
            if(newState != RecyclerView.SCROLL_STATE_IDLE){ // 不是 全部停 状态
                return;
            }
            if(lastViewImageTop < getLimitBottom() - lastViewImageBottom/2 + 1  + getLimitTop() && lastViewImage != null){ // 底部 item 已有一半以上进入底部限制内
                onUpActiveItemScrollBottomOverHalf(lastVisiableItemPosition);
            }
            else{  // 正常 滑动 中间的 item
                // The range always ends before the last row and skips the first row only when it
                // was just handled above.
                onUpActiveItemScrollMiddle(isExcuted?firstVisiableItemPosition+1:firstVisiableItemPosition,lastVisiableItemPosition-1);
            }
        }
    }

}
