/*
 * Shows the user's followed contacts as an alphabetically sectioned list with a letter side bar,
 * fed by a paged server request and the local friend database. A pull-to-refresh or a name-change
 * broadcast resets page to 0 and calls upDataFriend. That method merges the response with what is
 * shown, saves it and hands it to loadData, which sorts friends into mSortFriends, the one list
 * that the adapter, the side-bar lookups and the scroll tracking all read. A search header sits at
 * adapter position 0, so list index is adapter position minus one when binding and scrolling.
 * initView must run before loadingData, since it creates the refresh layout, handler and adapter
 * the later calls use and registers the receiver that onDestroy unregisters.
 */
package com.evrinia.yueliao.module_mine.contacts;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.adapter.CommonRecyclerAdapter;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.handler.WeakRefHandler;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.okhttp.result.ArrayResult;
import com.evrinia.yueliao.module_base.base.util.ListUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.fragment.BaseFragment;
import com.evrinia.yueliao.module_base.funtion.other.sortlist.BaseSortModel;
import com.evrinia.yueliao.module_base.funtion.other.sortlist.SideBar;
import com.evrinia.yueliao.module_base.funtion.other.sortlist.SortHelper;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * describe: 联系人 关注页面
 */
public class TabAttentionFragment extends BaseFragment {


    /**
     * Zero-based page index sent to the server; reset to 0 on refresh, advanced on load-more, and
     * stepped back when a load-more request fails.
     */
    private int page = 0;
    /**
     * Page size requested; a response with exactly this many entries is taken to mean more pages
     * may exist.
     */
    private int pageSize = 1000;

    private RecyclerView recyclerView;

    private SmartRefreshLayout refreshLayout;
    private RefreshReceiver mRefreshBroadcastReceiver;
    private SideBar mSideBar;
    private TextView mTextDialog;

    private CommonRecyclerAdapter mAdapter;

    /**
     * List index (first visible adapter position minus one) saved at the previous scroll callback,
     * compared with the new one to tell scroll direction.
     */
    private int lvScrollPosition;

    /**
     * Hides the letter overlay after a delay; message 0 fades it out.
     */
    private Handler mHandler;

    /**
     * Backing list shared with the adapter; loadData clears and refills it in place so the adapter
     * keeps the same reference.
     */
    private List<BaseSortModel<Friend>> mSortFriends = new ArrayList<>();

    List<BaseSortModel<Friend>> sortedList;

    /**
     * Collects the network subscriptions so onDestroy can dispose them and no result is handled
     * after the fragment is destroyed.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_tab_friend;
    }


    @Override
    public void loadingData() {
        // Fires the refresh listener, which starts a page-0 request.
        refreshLayout.autoRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration at the end of initView.
        mActivity.unregisterReceiver(mRefreshBroadcastReceiver);
        mDisposables.dispose();
    }

    @Override
    protected void initView() {

        mHandler = new WeakRefHandler(getActivity()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    // Fades from opaque to transparent over 1000 ms; fillAfter keeps the
                    // transparent state, and the view is also set GONE so it stops taking space.
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
                    alphaAnimation.setDuration(1000);
                    alphaAnimation.setFillAfter(true);
                    mTextDialog.startAnimation(alphaAnimation);
                    mTextDialog.setVisibility(View.GONE);
                }

                super.handleMessage(msg);
            }
        };

        recyclerView = findViewById(R.id.pull_refresh_list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        initListAdapter();


        refreshLayout = findViewById(R.id.refresh_friend_layout);
        refreshLayout.setDragRate(1.0f);//显示下拉高度/手指真实下拉高度=阻尼效果);
        refreshLayout.setEnableOverScrollBounce(false);
        // Load-more starts disabled; upDataFriend turns it on only after a full page comes back.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                page = 0;
                upDataFriend();
            }
        });
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                page++;
                upDataFriend();
            }
        });

        mSideBar = findViewById(R.id.sidebar);
        mTextDialog = findViewById(R.id.text_dialog);
        mSideBar.setTextView(mTextDialog);
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = ListUtil.getPositionForSection(mSortFriends, s.charAt(0));
                // -1 means no friend has that letter, so nothing scrolls; the +1 skips the header,
                // e.g. the first "B" friend at list index 4 is adapter position 5.
                if (position != -1) {
                    layoutManager.scrollToPositionWithOffset(position + 1, 0);
                    showTextDialog(s);
                }
            }
        });


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);


                int count = layoutManager.getChildCount();
                int footItem = layoutManager.getItemCount();

                int first = layoutManager.findFirstVisibleItemPosition();
                // The section letter is tracked only when the first visible item is past position
                // 1 and the visible run does not reach the end, e.g. 10 children from first=3 with
                // 20 items gives 13 < 20, so index 2's letter is used.
                if (first > 1 && count + first < footItem) {

                    int firstIndex = first - 1;

                    String firstLetter = ListUtil.getFirstStr(mSortFriends, firstIndex);
                    mSideBar.searchByFirstStr(firstLetter);

                    // lastFirstLetter is the entry before firstIndex and firstletter the one after
                    // it; scrolling down shows the overlay when a new section begins at
                    // firstIndex, scrolling up when the next entry belongs to another section.
                    String lastFirstLetter = ListUtil.getFirstStr(mSortFriends, first - 2);
                    String firstletter = ListUtil.getFirstStr(mSortFriends, first);

                    if (lvScrollPosition < firstIndex) {
                        if (!firstLetter.equals(lastFirstLetter)) {
                            showTextDialog(firstLetter);
                        }
                    } else if (lvScrollPosition > firstIndex) {
                        if (!firstLetter.equals(firstletter)) {
                            showTextDialog(firstLetter);
                        }
                    }
                }
                // Saved even when the block above is skipped, so the next callback compares
                // against the current position.
                lvScrollPosition = first - 1;
            }
        });


        mRefreshBroadcastReceiver = new RefreshReceiver();
        IntentFilter filter = new IntentFilter();
        // Both actions are handled in RefreshReceiver.
        filter.addAction("com.evrinia.yueliao.module_baseNAME_CHANGE");
        filter.addAction("com.evrinia.yueliao.module_basecontacts_refresh");
        mActivity.registerReceiver(mRefreshBroadcastReceiver, filter);

    }

    private void initListAdapter() {


        mAdapter = new CommonRecyclerAdapter(R.layout.row_sort_friend, mSortFriends) {

            @Override
            public void convert(final BaseViewHolder helper, int pos) {

                // The code treats pos as counting the header, so the friend's list index is pos
                // minus one.
                final int position = pos - 1;
                final TextView tvTitle = helper.getView(R.id.catagory_title);
                final ImageView img = helper.getView(R.id.avatar_img);
                final TextView name = helper.getView(R.id.nick_name_tv);

                final TextView roles = helper.getView(R.id.roles);

                // A title shows only on the first entry of its letter: if indexes 3 and 4 both
                // sort under "C" and the section starts at 3, row 3 shows "C" and row 4 hides its
                // title.
                final int section = ListUtil.getSectionForPosition(mSortFriends, position);
                if (position == ListUtil.getPositionForSection(mSortFriends, section)) {
                    tvTitle.setVisibility(View.VISIBLE);
                    tvTitle.setText(mSortFriends.get(position).getFirstLetter());
                } else {
                    tvTitle.setVisibility(View.GONE);
                }
                final Friend friend = mSortFriends.get(position).getBean();


                // The tag remembers which user id the recycled ImageView last showed, so the
                // avatar is loaded again only when the row now holds a different user.
                if (!friend.getUserId().equals(img.getTag(R.id.avatar_img))) {

                    // User id "10000" gets the bundled app icon instead of a fetched avatar.
                    if (friend.getUserId().equals("10000")) {
                        img.setImageResource(R.mipmap.icon);
                    } else {
                        AvatarHelper.getInstance().displayPersonalAvatar(friend.getUserId(), img, false);
                    }
                    img.setTag(R.id.avatar_img, friend.getUserId());
                }
                name.setText(!TextUtils.isEmpty(friend.getRemarkName()) ? friend.getRemarkName() : friend.getNickName());

                int statusFriend = friend.getStatusFriend();
                // Only status 3 shows the friend badge; any other value hides it so a recycled row
                // drops an earlier badge.
                if (statusFriend == 3) {
                    roles.setVisibility(View.VISIBLE);
                    roles.setBackgroundResource(R.drawable.bg_role_friend);
                    roles.setText(getString(R.string.friend));
                    roles.setTextColor(getResources().getColor(R.color.color_67A9FF));
                } else {
                    roles.setVisibility(View.GONE);
                }
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the friend again at click time from the captured index instead of
                        // reusing the bound one.
                        Friend friend = mSortFriends.get(position).getBean();
                        ARouter.getInstance().build("/dynamic/PersonalCenterActivityWithDy")
                                .withString("userId", friend.getUserId())
                                .withString("KEY_FROM_ADD_NEW_TYPE", "9")
                                .withString("KEY_FROM_ADD_TYPE", "6")
                                .navigation();
                    }
                });
            }
        };

        // Opens a chat with the tapped row's friend, passing its user id.
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Friend friend = mSortFriends.get(position).getBean();
                ARouter.getInstance().build("/im/ChatActivity")
                        .withString("userId", friend.getUserId()).navigation();
            }
        });


        // The search entry in this header sends clicks to this fragment's onClick.
        View headView = LayoutInflater.from(mActivity).inflate(R.layout.tab_fragment_head_search, recyclerView, false);
        mAdapter.addHeaderView(headView);

        View searchLayout = headView.findViewById(R.id.layout_tab_friend_search);
        searchLayout.setOnClickListener(this);

        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Change animations were turned off just above, so full refreshes from
        // notifyDataSetChanged redraw rows without a cross-fade.
        mAdapter.setHasStableIds(true);
        recyclerView.setAdapter(mAdapter);
    }

    private void showTextDialog(String s) {
        mTextDialog.setText(s);
        mTextDialog.setVisibility(View.VISIBLE);

        // Dropping any pending hide before posting a new one restarts the 100 ms timer, so quick
        // letter changes keep the overlay visible until 100 ms after the last one.
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessageDelayed(0, 100);
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.layout_tab_friend_search) {
            ARouter.getInstance().build("/im/SearchActivity").navigation();
        }
    }


    /**
     *  刷新List
     */
    private void loadData(List<Friend> friendList) {
        // A null or empty input falls back to every attention friend stored in the database; a
        // non-empty list is copied.
        List<Friend> friends = new ArrayList<>();

        if (friendList != null && friendList.size() > 0) {
            friends.addAll(friendList);
        } else {
            friends = BaseHttpManager.getDBDao(FriendDao.class).getAllAttentionFriends();
        }

        HashMap existMap = new HashMap<>();
        // Sorts by each friend's show name and records into existMap, which the side bar then
        // receives to know which letters occur.
        sortedList = SortHelper.toSortedModelList(friends, existMap, Friend::getShowName);
        mSideBar.setVisibility(View.VISIBLE);
        mSideBar.setExistMap(existMap);
        // Highlights the first letter present; skipped on an empty list so get(0) is never
        // reached.
        if (!ListUtil.isListEmpty(sortedList)) {
            mSideBar.searchByFirstStr(sortedList.get(0).getFirstLetter());
        }
        // Refilled in place because the adapter and the side-bar lookups hold this same list.
        mSortFriends.clear();
        mSortFriends.addAll(sortedList);
        mAdapter.notifyDataSetChanged();
    }

    @SuppressLint("CheckResult")
    private void upDataFriend() {
        // Requests the current page; the subscription is kept in mDisposables so it can be
        // disposed with the fragment.
        mDisposables.add(BaseHttpManager.loadUserFriendList(page, pageSize, 1)
                .subscribe((ArrayResult<User> ArrayResult) -> {
                    // Which indicator to stop is decided by page, since page 0 means a refresh
                    // started the request.
                    if (page == 0) {
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                    if (ArrayResult.getResultCode() == Result.CODE_SUCCESS) {
                        // Converts the returned users into Friend objects.
                        List<Friend> friendList = FriendDao.getInstance().getFrindList(ArrayResult.getData());
                        // A load-more page is shown together with the friends already listed.
                        List<Friend> shownFriends = new ArrayList<>();
                        if (page > 0) {
                            for (BaseSortModel<Friend> model : mSortFriends) {
                                shownFriends.add(model.getBean());
                            }
                        }
                        // Page 0 replaces the list with the response; later pages append, e.g.
                        // 1000 shown plus 200 new gives 1200 sorted entries. An empty page-0
                        // response makes loadData fall back to the database.
                        shownFriends.addAll(friendList);
                        loadData(shownFriends);
                        // Only the newly fetched page is written to the database.
                        FriendDao.getInstance().saveFriendList(friendList);

                        if (getActivity() != null) {
                            ((ContactsTabActivity) getActivity()).downloadUserInfo();
                        }

                        // A full page of 1000 enables load-more, including automatic loading at
                        // the bottom; a shorter page is treated as the last one and disables it.
                        if (ArrayResult.getData().size() == pageSize) {
                            refreshLayout.setEnableLoadMore(true);
                            refreshLayout.setEnableAutoLoadMore(true);
                        } else {
                            refreshLayout.setEnableLoadMore(false);
                        }
                    } else {
                        // Server-side failure shows the returned message and leaves the list as it
                        // was.
                        ToastUtil.showToast(mActivity, ArrayResult.getResultMsg());
                    }
                }, throwable -> {
                    // On failure, the running indicator is stopped, and the list falls back to
                    // database data.
                    if (page == 0) {
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadMore();
                        // Steps back so the next load-more asks for the same page again.
                        page--;
                    }
                    loadData(null);
                }));
    }

    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A name change fetches from the server again, from page 0. contacts_refresh only
            // re-reads the database and user info.
            if (action.equals("com.evrinia.yueliao.module_baseNAME_CHANGE")) {
                page = 0;
                upDataFriend();
            } else if (action.equals("com.evrinia.yueliao.module_basecontacts_refresh")) {
                loadData(null);
                ((ContactsTabActivity) getActivity()).downloadUserInfo();
            }

        }
    }


}
