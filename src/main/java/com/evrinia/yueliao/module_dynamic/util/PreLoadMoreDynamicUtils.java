/*
 * Adds a scroll listener that calls the given load-more callback before the list end is reached
 * while the user scrolls down, so the next page is requested early. presenter is not used.
 */
package com.evrinia.yueliao.module_dynamic.util;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.evrinia.yueliao.module_dynamic.presenter.DynamicListPresenter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

/**
 * 预加载下一页数据，解决过快滑动时，出现无数据点
 * 向下滑动时，如果最后完整可见项之后剩余的条数在1到10之间（不含），就会调用b_2加载更多
 */
public class PreLoadMoreDynamicUtils {

    public static void preLoadMore(final RefreshLayout refreshLayout, RecyclerView recyclerView, final DynamicListPresenter presenter, final OnLoadMoreListener load) {
        recyclerView.addOnScrollListener(
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // Only downward scrolling (dy > 0) can trigger a load.
                        if (dy>0){

                            // The cast needs a LinearLayoutManager or a subclass; any other
                            // manager throws ClassCastException.
                            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                            int lastItem = layoutManager.findLastCompletelyVisibleItemPosition();
                            int totalItemCount = layoutManager.getItemCount();
                            // Example with 50 items: a last fully visible position of 45 leaves a
                            // gap of 5 and loads; 49 (gap 1) or 38 (gap 12) do not. This fires on
                            // every scroll event inside that window, so the callback may be called
                            // many times for one page.
                            if((totalItemCount - lastItem > 1)&&(totalItemCount - lastItem < 10)) {

                                if (load!=null) {

                                    load.onLoadMore(refreshLayout);
                                }
                            }
                        }
                    }
                }
        );
    }
}
