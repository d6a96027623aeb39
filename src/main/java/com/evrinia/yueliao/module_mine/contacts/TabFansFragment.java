/*
 * Shows the user's fans in a pull-to-refresh list that the server fills page by page, with a view
 * mode and an edit mode chosen by the "isEdit" argument. In view mode, loadingData triggers a
 * refresh that fetches page 0 through upDataFriend. Page 0 replaces mSortFriends through loadData,
 * later pages are appended, and results are saved with FriendDao. In edit mode the server results
 * only drive the paging state, and row taps toggle selection with a cap of 20. A broadcast
 * receiver and the pending request subscriptions are set up in initView and upDataFriend and
 * released in onDestroy.
 */
package com.evrinia.yueliao.module_mine.contacts;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.adapter.CommonRecyclerAdapter;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.fragment.BaseFragment;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

/**
 * 粉丝列表
 */
public class TabFansFragment extends BaseFragment {

    /**
     * Zero-based page index. Load-more raises it, and a failed load-more lowers it again.
     */
    private int page = 0;
    /**
     * A page that comes back with exactly this many items (50) is taken to mean more pages may
     * follow.
     */
    private int pageSize = 50;
    private SmartRefreshLayout refreshLayout;

    private FansRefreshReceiver mRefreshBroadcastReceiver;
    /**
     * Read from the "isEdit" argument. It stays false when no arguments were set.
     */
    private boolean mIsEdit;
    /**
     * Number of rows currently ticked in edit mode. It is never raised past maxCount.
     */
    private int mSelectedCount = 0;
    private RecyclerView recyclerView;
    private static final int maxCount = 20;
    /**
     * Returns the same list instance the adapter reads, not a copy.
     */
    public List<Friend> getmSortFriends() {
        return mSortFriends;
    }
    private List<Friend> mSortFriends = new ArrayList<>();
    private CommonRecyclerAdapter mAdapter;
    /**
     * Holds each fetch subscription so that onDestroy can dispose the ones still running.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    public static TabFansFragment newInstance(Bundle args) {
        TabFansFragment fragment = new TabFansFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_tab_fans;
    }

    @Override
    public void loadingData() {
        // Starts the header refresh, which runs the OnRefreshListener below and so fetches page 0.
        refreshLayout.autoRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that initView registered on the host activity, then disposes
        // any fetch still running.
        mActivity.unregisterReceiver(mRefreshBroadcastReceiver);
        mDisposables.dispose();
    }

    @Override
    protected void initView() {

        Bundle bundle = getArguments();
        if (bundle != null) {
            mIsEdit = bundle.getBoolean("isEdit", false);
        }

        recyclerView = (RecyclerView) findViewById(R.id.pull_refresh_list);
        LinearLayoutManager manager = new LinearLayoutManager(mActivity);
        manager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(manager);
        // The adapter is attached before the refresh layout is configured, so loadData always has
        // an adapter to notify.
        initListAdapter();



        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout_fans);
        refreshLayout.setDragRate(1f);
        refreshLayout.setEnableOverScrollBounce(false);
        // Load-more starts off. upDataFriend or refreshData turns it on once a full page arrives.
        refreshLayout.setEnableLoadMore(false);
        if (mIsEdit){
            // Edit mode turns off pull-to-refresh, so a fetch only starts from loadingData,
            // refreshData or a broadcast.
            refreshLayout.setEnableRefresh(false);
        }

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout){
                // Page is reset before fetching so that the result replaces the list instead of
                // being appended.
                page = 0;
                upDataFriend();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                page++;
                upDataFriend();
            }
        });

        // Listens for a name-change action and for the contacts-refresh action that
        // TabFansEditActivity sends after removing a friend.
        mRefreshBroadcastReceiver = new FansRefreshReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.evrinia.yueliao.module_baseNAME_CHANGE");
        intentFilter.addAction("com.evrinia.yueliao.module_basecontacts_refresh");
        mActivity.registerReceiver(mRefreshBroadcastReceiver, intentFilter);
    }

    /**
     * Clears the no-more-data footer and re-enables load-more before fetching page 0 again.
     */
    public void refreshData(){
        page = 0;
        if (refreshLayout!=null){
            refreshLayout.resetNoMoreData();
            refreshLayout.setEnableLoadMore(true);
        }
        upDataFriend();
    }
    private void initListAdapter() {
        // CommonRecyclerAdapter passes a position, and the friend is read from mSortFriends at
        // that index on each bind.
        mAdapter = new CommonRecyclerAdapter(R.layout.row_sort_friend, mSortFriends) {
            @Override
            public void convert(BaseViewHolder helper, final int position) {

                LinearLayout rowLayout = (LinearLayout) helper.getView(R.id.layout_row_sort);

                ImageView avatarImg = (ImageView)helper.getView(R.id.avatar_img);
                TextView nickNameTv = (TextView)helper.getView(R.id.nick_name_tv);
                TextView txeRole = (TextView)helper.getView(R.id.roles);
                helper.getView(R.id.catagory_title).setVisibility(View.GONE);

                Friend friend = mSortFriends.get(position);

                // User id "10000" gets a bundled icon instead of a loaded avatar.
                if (friend.getUserId().equals("10000")) {
                    avatarImg.setImageResource(R.mipmap.icon);
                } else {
                    AvatarHelper.getInstance().displayPersonalAvatar(friend.getUserId(), avatarImg, false);
                }
                nickNameTv.setText(TextUtils.isEmpty(friend.getRemarkName()) ? mSortFriends
                        .get(position).getNickName() : friend
                        .getRemarkName());

                if (friend.getStatus() == 2) {
                    txeRole.setVisibility(View.VISIBLE);
                    txeRole.setBackgroundResource(R.drawable.bg_role_friend);
                    txeRole.setText(TabFansFragment.this.getString(R.string.friend));
                    txeRole.setTextColor(TabFansFragment.this.getResources().getColor(R.color.color_67A9FF));
                } else {
                    txeRole.setVisibility(View.GONE);
                }

                // Edit mode shows a checkbox that mirrors the friend's selected flag and makes the
                // avatar not clickable. View mode makes the avatar open the personal-center route
                // for that user.
                if (mIsEdit){
                    avatarImg.setClickable(false);
                    helper.getView(R.id.chat_msc).setVisibility(View.VISIBLE);
                    CheckBox checkBox = helper.getView(R.id.chat_msc);
                    checkBox.setChecked(mSortFriends.get(position).isSelected());
                }else{
                    avatarImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ARouter.getInstance().build("/dynamic/PersonalCenterActivityWithDy").withString("userId",mSortFriends.get(position).getUserId())
                                    .withString("KEY_FROM_ADD_NEW_TYPE","8").withString("KEY_FROM_ADD_TYPE","6").navigation();
                        }
                    });
                }

                // In edit mode a tap flips the selected flag and the checkbox directly, without
                // notifying the adapter, and is refused at maxCount. In view mode a tap opens the
                // chat route for that user.
                rowLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mIsEdit){
                            if (mSortFriends.get(position).isSelected()){
                                mSortFriends.get(position).setSelected(false);
                                CheckBox checkBox1 = helper.getView(R.id.chat_msc);
                                checkBox1.setChecked(false);
                                mSelectedCount--;
                                ((TabFansEditActivity)getActivity()).updateRightTitle(mSelectedCount);
                            }else{

                                if (mSelectedCount >= maxCount){
                                    ToastUtil.showToast(getActivity(), TabFansFragment.this.getString(R.string.tips_max_count_remove_fans_one_time));
                                    return;
                                }

                                mSortFriends.get(position).setSelected(true);
                                CheckBox checkBox1 = helper.getView(R.id.chat_msc);
                                checkBox1.setChecked(true);
                                mSelectedCount++;
                                ((TabFansEditActivity)getActivity()).updateRightTitle(mSelectedCount);
                            }
                        }else{
                            ARouter.getInstance().build("/im/ChatActivity").withString("userId",mSortFriends.get(position).getUserId()).navigation();
                        }
                    }
                });
            }
        };
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mAdapter.setHasStableIds(true);
        recyclerView.setAdapter(mAdapter);
    }

    @SuppressLint("CheckResult")
    private void upDataFriend() {
        // Third argument 5 is passed through to loadUserFriendList as given.
        mDisposables.add(BaseHttpManager.loadUserFriendList(page, pageSize, 5).subscribe(result -> {
            if (result.getResultCode() == Result.CODE_SUCCESS) {
                // Closes whichever animation matches the request: the header for page 0, the
                // footer for later pages.
                if (page == 0) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }
                // In edit mode the fetched data never changes mSortFriends.
                if (!mIsEdit){
                    // Page 0 replaces the list through loadData. Later pages are appended and the
                    // whole adapter is redrawn.
                    List<Friend> curList = FriendDao.getInstance().getFrindList(result.getData());
                    if (page == 0) {
                        loadData(curList);
                    } else {
                        mSortFriends.addAll(curList);
                        mAdapter.notifyDataSetChanged();
                    }
                    FriendDao.getInstance().saveFriendList(curList);
                    if (getActivity() != null) {
                        ((ContactsTabActivity) getActivity()).downloadUserInfo();
                    }
                }

                // 判断是否有下一页
                if (result.getData().size() == pageSize) {
                    // A full page keeps load-more on. Anything shorter marks the end. For example,
                    // 50 items leave load-more on, while 37 show the no-more-data footer.
                    refreshLayout.setEnableLoadMore(true);
                    refreshLayout.setEnableAutoLoadMore(true);
                } else {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                    refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
                }
            } else {
                // A non-success code also closes paging with the no-more-data footer before
                // showing the server message.
                refreshLayout.finishLoadMoreWithNoMoreData();
                refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
                ToastUtil.showToast(mActivity, result.getResultMsg());
            }
        }, e -> {
            // On a request error, a failed later page lowers page so the next load-more asks for
            // the same page. The list is then refilled from the local fans table.
            if (page == 0) {
                refreshLayout.finishRefresh();
            } else {
                refreshLayout.finishLoadMore();
                page--;
            }
            loadData(null);
        }));
    }

    private void loadData(List<Friend> userList) {
        List<Friend> fansFriends = new ArrayList<>();
        // A non-empty list is shown as given. Null or empty falls back to
        // FriendDao.getFansFriends().
        if (userList != null && userList.size() > 0) {
            fansFriends.addAll(userList);
        } else {
            fansFriends = FriendDao.getInstance().getFansFriends();
        }
        // Clears and refills mSortFriends in place instead of replacing it, because the adapter
        // holds this exact list instance.
        mSortFriends.clear();
        mSortFriends.addAll(fansFriends);
        mAdapter.notifyDataSetChanged();
    }

    private class FansRefreshReceiver extends BroadcastReceiver {
        public FansRefreshReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Name changes refetch from the server. A contacts refresh reloads only from the local
            // table, which TabFansEditActivity has already updated, and then asks the activity to
            // download user info.
            if (action.equals("com.evrinia.yueliao.module_baseNAME_CHANGE")) {
                // Refetches from page 0, which replaces the list.
                page = 0;
                upDataFriend();
            } else if (action.equals("com.evrinia.yueliao.module_basecontacts_refresh")) {
                loadData(null);
                ((ContactsTabActivity) getActivity()).downloadUserInfo();
            }
        }
    }
}
