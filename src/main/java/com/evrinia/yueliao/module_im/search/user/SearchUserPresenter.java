/*
 * Runs a paged user search and writes each result into the search view. searchUser calls
 * BaseHttpManager.searchUserList, passing sex before the age bounds. On success it caches every
 * returned user's avatar URLs through UserHeadImageDao, settles the refresh or load-more state,
 * appends the users to the view's friend list and refreshes the adapter. Page 0 resets the list
 * and may open a sole match's personal page, while a failed page 0 shows the empty layout instead.
 */
package com.evrinia.yueliao.module_im.search.user;

import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.db.dao.UserHeadImageDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.okhttp.result.ArrayResult;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;

import java.util.List;

public class SearchUserPresenter {
    /**
     * View that supplies the refresh layout, friend list and adapter that every search result is
     * written into.
     */
    private SearchContract.SearchUserView mSearchUserView;

    /**
     * Id of the last user opened automatically; it is kept across searches on this presenter, so
     * repeating a search that again finds only that user does not reopen the page.
     */
    private String jumpUserId = "";

    public SearchUserPresenter(SearchContract.SearchUserView mSearchUserView) {
        this.mSearchUserView = mSearchUserView;
    }

    /**
     * Page 0 means a fresh search that replaces the list, and higher pages append to it; isAction
     * marks a user-started search, which alone shows the progress dialog and decides the filter
     * layout after a failed first page.
     */
    public void searchUser(String nickname, int page, int pageSize, int maxAge, int minAge, int sex, int pos, boolean isAction) {
        BaseHttpManager.searchUserList(nickname, page, pageSize, sex, maxAge, minAge, pos)
                .doOnSubscribe(disposable -> {
                    if (isAction) {
                        mSearchUserView.showDefaultMessageProgressDialog(true);
                    }
                })
                .subscribe((ArrayResult<User> result) -> {
                    if (isAction) {
                        mSearchUserView.showDefaultMessageProgressDialog(false);
                    }

                    // The list area is shown for every reply and is hidden again below when a
                    // first page fails.
                    mSearchUserView.getReRefreshLayout().setVisibility(View.VISIBLE);
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        mSearchUserView.isVisibleScreenOutLayout(true);
                        List<User> list = result.getData();
                        List<User> friendList = mSearchUserView.getFriendList();

                        // Avatar URLs are cached for every returned user before the list is
                        // touched, on first and later pages alike.
                        for (int i = 0; i < list.size(); i++) {
                            UserHeadImageDao.getInstance().saveUserAvatar(list.get(i).getUserId(), list.get(i).getHeadImgUrl()
                                    , list.get(i).gettHeadImgUrl());
                        }

                        if (page == 0) {

                            mSearchUserView.getReRefreshLayout().finishRefresh();
                            // Cleared before the addAll below so that a new search replaces the
                            // old results instead of adding to them.
                            friendList.clear();
                        } else {
                            // A short page means there is no more: with pageSize 20, a page of 7
                            // users ends loading with no more data, while a full 20 leaves
                            // load-more on.
                            if (list.size() < pageSize) {
                                mSearchUserView.getReRefreshLayout().finishLoadMoreWithNoMoreData();
                            } else {
                                mSearchUserView.getReRefreshLayout().finishLoadMore();
                            }
                        }

                        // A single match on the first page opens that user's personal page
                        // directly, once per user; a later page is only appended
                        if (page == 0 && list.size() == 1) {
                            String userId = list.get(0).getUserId();
                            if (!TextUtils.isEmpty(userId) && !userId.equals(jumpUserId)) {
                                // Opens the personal page with two fixed origin flags, both passed
                                // as strings.
                                ARouter.getInstance()
                                        .build("/dynamic/PersonalCenterActivityWithDy")
                                        .withString("KEY_FROM_ADD_TYPE", String.valueOf(5))
                                        .withString("KEY_FROM_ADD_NEW_TYPE", String.valueOf(2))
                                        .withString("userId", userId).navigation();
                                jumpUserId = userId;
                            }

                        }

                        friendList.addAll(list);
                        mSearchUserView.getSearchFriendAdapter().setNotifyDataSetChanged(nickname);
                        mSearchUserView.isVisibleLayoutSearchEmpty(false);
                    } else {
                        // A failed first page shows the empty layout and hides the list, but the
                        // filter layout stays visible only if the search was user-started.
                        if (page == 0) {
                            mSearchUserView.isVisibleLayoutSearchEmpty(true);
                            mSearchUserView.getReRefreshLayout().setVisibility(View.GONE);
                            if (isAction) {
                                mSearchUserView.isVisibleScreenOutLayout(true);
                            } else {
                                mSearchUserView.isVisibleScreenOutLayout(false);
                            }
                        } else {
                            // A failed later page is treated as the end of the results, and the
                            // footer is kept visible.
                            mSearchUserView.getReRefreshLayout().finishLoadMoreWithNoMoreData();
                            mSearchUserView.getReRefreshLayout().setEnableFooterFollowWhenNoMoreData(true);
                        }
                    }
                }, e -> {
                    // Any error hides the dialog even when isAction was false, ends both refresh
                    // and load-more, and empties the list so the adapter shows no stale results.
                    mSearchUserView.showDefaultMessageProgressDialog(false);
                    ToastUtil.showNetError(mSearchUserView.getActivity());
                    mSearchUserView.getReRefreshLayout().finishRefresh();
                    mSearchUserView.getReRefreshLayout().finishLoadMore();
                    mSearchUserView.getFriendList().clear();
                    mSearchUserView.getSearchFriendAdapter().setNotifyDataSetChanged(nickname);
                });
    }


}
