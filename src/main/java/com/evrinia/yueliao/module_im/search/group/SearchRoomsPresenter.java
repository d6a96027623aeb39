/*
 * Fetches one page of room search results and applies it to the screen through the view interface.
 * It updates the refresh control's state, toggles the tip, result and empty layouts, and fills the
 * shared room list before notifying the adapter. The offset argument is used as a page index: 0
 * means a new search that replaces the list, and larger values append.
 */
package com.evrinia.yueliao.module_im.search.group;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_im.search.user.SearchContract;


public class SearchRoomsPresenter {
    private SearchContract.SearchRoomsView mSearchRoomsView;

    public SearchRoomsPresenter(SearchContract.SearchRoomsView mSearchRoomsView) {
        this.mSearchRoomsView = mSearchRoomsView;
    }

    @SuppressLint("CheckResult")
    public void searchRoom(String search_user, int offset, int pageSize) {
        // An empty keyword sends no request. Instead, the keyboard is requested and the result
        // area is hidden.
        if (TextUtils.isEmpty(search_user)) {
            mSearchRoomsView.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            mSearchRoomsView.getReRefreshLayout().setVisibility(View.GONE);
            mSearchRoomsView.getLayoutSearchRoom().setVisibility(View.GONE);
        } else {
            BaseHttpManager.searchRoom(search_user, offset, pageSize).subscribe(consumer -> {
                if (consumer.getResultCode() == Result.CODE_SUCCESS) {
                    mSearchRoomsView.getLayoutTip().setVisibility(View.GONE);
                    mSearchRoomsView.getLayoutSearchRoom().setVisibility(View.VISIBLE);
                    mSearchRoomsView.getReRefreshLayout().finishRefresh();
                    if (offset == 0 && consumer.getData().size() == 0) {
                        //没有更多数据
                        mSearchRoomsView.getLayoutSearchEmpty().setVisibility(View.VISIBLE);//显示空布局
                        mSearchRoomsView.getReRefreshLayout().finishLoadMoreWithNoMoreData();
                        mSearchRoomsView.getReRefreshLayout().setEnableFooterFollowWhenNoMoreData(true);
                    } else {
                        mSearchRoomsView.getLayoutSearchEmpty().setVisibility(View.GONE);//隐藏空布局
                    }
                    // A later page shorter than pageSize ends paging; for example, page 2
                    // returning 7 of 10 rows. A first page of any size takes the else branch,
                    // which ends the load-more state and keeps load more enabled.
                    if (offset > 0 && consumer.getData().size() < pageSize) {
                        //没有更多数据
                        mSearchRoomsView.getReRefreshLayout().finishLoadMoreWithNoMoreData();
                        mSearchRoomsView.getReRefreshLayout().setEnableFooterFollowWhenNoMoreData(true);

                    } else {
                        //有更多数据
                        mSearchRoomsView.getReRefreshLayout().finishLoadMore();
                        mSearchRoomsView.getReRefreshLayout().setEnableLoadMore(true);
                    }
                    // Page 0 clears the list in place rather than creating a new one, because the
                    // adapter holds this same list object.
                    if (offset == 0) {
                        mSearchRoomsView.getRoomList().clear();
                    }
                    mSearchRoomsView.getRoomList().addAll(consumer.getData());
                    mSearchRoomsView.getSearchRoomAdapter().setKeyword(search_user);
                    mSearchRoomsView.getSearchRoomAdapter().notifyDataSetChanged();
                } else {
                    // A non-success result code shows the server's message and stops both the
                    // refresh and load-more indicators, so neither keeps spinning.
                    ToastUtil.showToast(mSearchRoomsView.getActivity(), consumer.getResultMsg());
                    mSearchRoomsView.getReRefreshLayout().finishRefresh();
                    mSearchRoomsView.getReRefreshLayout().finishLoadMore();
                }
            }, consumer -> {
                // Request failures show a generic network error toast and end refresh and load more.
                ToastUtil.showNetError(mSearchRoomsView.getActivity());
                mSearchRoomsView.getReRefreshLayout().finishRefresh();
                mSearchRoomsView.getReRefreshLayout().finishLoadMore();
            });
        }
    }
}
