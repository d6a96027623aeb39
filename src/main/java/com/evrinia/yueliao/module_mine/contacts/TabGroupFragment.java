/*
 * Shows the user's group chats as a letter-sorted list, with a side index bar, pull-to-refresh,
 * and taps that open either a group chat or its info screen. Each refresh comes from loadingData,
 * a pull, or an update event. It calls updateRoom, which asks ChatManager for the room list, maps
 * the result through GroupDao and hands the groups to loadData. loadData rebuilds mSortGroups in
 * place, and that one list backs the adapter, the side-bar lookup and the scroll tracking.
 * Position math therefore always allows for the single search header at adapter row 0.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.config.AppBroadcast;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.db.bean.Group;
import com.evrinia.yueliao.module_base.base.db.dao.GroupDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.ChatManager;
import com.evrinia.yueliao.module_base.base.util.ListUtil;
import com.evrinia.yueliao.module_base.base.util.tools.UiUtil;
import com.evrinia.yueliao.module_base.base.view.fragment.BaseFragment;
import com.evrinia.yueliao.module_base.funtion.group.GroupListAdapter;
import com.evrinia.yueliao.module_base.funtion.other.sortlist.BaseSortModel;
import com.evrinia.yueliao.module_base.funtion.other.sortlist.SideBar;
import com.evrinia.yueliao.module_base.funtion.other.sortlist.SortHelper;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Tab.通讯录 群组Fragment
 */
public class TabGroupFragment extends BaseFragment {
    /**
     * Read from the hosting activity's intent; when non-empty it is forwarded to the group chat
     * screen.
     */
    private String type;
    private GroupListAdapter mAdapter;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private SideBar mSideBar;
    /**
     * Index into mSortGroups of the top row at the previous scroll callback; onScrolled compares
     * it with the new one to tell the scroll direction.
     */
    private int lvScrollPosition;// 这次的lv滑动位置
    private TextView tvCreateGroup, mTextDialog;
    private LinearLayout linearEmptyTips;
    /**
     * Latest output of SortHelper; its rows are copied into mSortGroups by loadData.
     */
    private List<BaseSortModel<Group>> sortedList;
    /**
     * Passed to updateRoom on each refresh; nothing in this class changes them.
     */
    private int page = 0;
    private int pageSize = 1000;
    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_tab_friend;
    }

    @Override
    protected void initView() {
        Intent intent = getActivity().getIntent();
        // Null when the activity was started without a "type" extra, which selects the plain chat
        // route in the item click handler.
        type = intent.getStringExtra("type");
        recyclerView = findViewById(R.id.pull_refresh_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Must run after recyclerView is found, because the header is inflated against it and the
        // adapter is set on it.
        initListAdapter();
        refreshLayout = findViewById(R.id.refresh_friend_layout);
        // Load-more is off, so only pull-down refresh reloads the list.
        refreshLayout.setDragRate(1);
        refreshLayout.setEnableOverScrollBounce(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setDragRate(1);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Every pull reloads the full list; both callbacks in updateRoom call
                // finishRefresh to end the animation.
                updateRoom(page,TabGroupFragment.this.pageSize);

            }
        });
        mSideBar = findViewById(R.id.sidebar);
        mTextDialog = findViewById(R.id.text_dialog);
        mSideBar.setTextView(mTextDialog);
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The result is used as an index into mSortGroups, with -1 meaning no section for
                // that letter; if the first "C" group is at index 3, adapter row 4 is scrolled to
                // the top.
                int position = ListUtil.getPositionGroupForSection(mSortGroups, s.charAt(0));
                if (position != -1) {
                    // +1 skips the search header view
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
                // Both counts include the header row, so the end-of-list test below compares like
                // with like.
                int total = layoutManager.getChildCount();
                int mAllDataSize = layoutManager.getItemCount();
                int mFirstVisiableItem = layoutManager.findFirstVisibleItemPosition();
                // Runs only once the header and first row are off screen and the list has not
                // reached its end. Example: with 30 adapter rows, 10 on screen and row 5 on top,
                // 10 + 5 = 15 < 30, so list index 4 drives the side bar.
                if (mFirstVisiableItem > 1 && total + mFirstVisiableItem < mAllDataSize) {
                    String nowTagStr = ListUtil.getFirstGroupStr(mSortGroups, mFirstVisiableItem - 1);
                    mSideBar.searchByFirstStr(nowTagStr);
                    // The letters of the rows above and below the top row let the popup show only
                    // when a section boundary is crossed, not on every scroll step.
                    String frontTag = ListUtil.getFirstGroupStr(mSortGroups, mFirstVisiableItem - 2);
                    String headerTag = ListUtil.getFirstGroupStr(mSortGroups, mFirstVisiableItem);
                    if (lvScrollPosition < mFirstVisiableItem - 1) { // 上滑
                        if (!nowTagStr.equals(frontTag)) {
                            showTextDialog(nowTagStr);
                        }
                    } else if (lvScrollPosition > mFirstVisiableItem - 1) { // 下滑
                        if (!nowTagStr.equals(headerTag)) {
                            showTextDialog(nowTagStr);
                        }
                    }
                }
                // Stored on every callback, even when the block above is skipped, so the next
                // direction check starts from the current position.
                lvScrollPosition = mFirstVisiableItem - 1;
            }
        });
        linearEmptyTips = findViewById(R.id.linear_empty_tips);
        tvCreateGroup = findViewById(R.id.tv_create_group);
        // The fragment is the click listener; onClick routes by view id.
        tvCreateGroup.setOnClickListener(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.evrinia.yueliao.module_base.action.msg_ui_update");
        // Registered on the activity, so onDestroy must unregister it on that same activity.
        getActivity().registerReceiver(mUpdateReceiver, intentFilter);
        EventBus.getDefault().register(this);

    }

    /**
     * Delivered on the main thread; reloads the list only when the event's flag is set.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void EventUpdateRoom(EventMessageObj.EventUpdayeRoomList even)
    {

        if (even.isUpdate())
        {
            updateRoom(page,TabGroupFragment.this.pageSize);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // When the fragment is already detached, getActivity() is null and the unregister is
        // skipped.
        if (mUpdateReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(mUpdateReceiver);
        }
        EventBus.getDefault().unregister(this);

    }

    @Override
    public void loadingData() {
        // autoRefresh fires the OnRefreshListener, so the first load also goes through updateRoom
        // and shows the refresh header.
        refreshLayout.autoRefresh();
    }

    private void initListAdapter() {
        // The adapter keeps this list reference; its field initializer runs before initView, and
        // loadData only mutates it, so the adapter sees every reload.
        mAdapter = new GroupListAdapter(mSortGroups, true);
        View extraView = LayoutInflater.from(mActivity).inflate(R.layout.tab_fragment_head_search, recyclerView, false);
        mAdapter.addHeaderView(extraView);
        extraView.findViewById(R.id.layout_tab_friend_search).setOnClickListener(this);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes mSortGroups directly.
                Group group = mSortGroups.get(position).getBean();
                if (view.getId() == R.id.layout_group) {
                    if (!TextUtils.isEmpty(type)) {
                        ARouter.getInstance()
                                .build("/im/MucChatActivity")
                                .withString("userId", group.getjId())
                                .withString("type", type)
                                .withBoolean("isGroupChat",true)
                                .navigation();


                    } else {
                        ARouter.getInstance()
                                .build("/im/MucChatActivity")
                                .withString("userId", group.getjId())
                                .withBoolean("isGroupChat", true)
                                .navigation();
                    }
                    // The UI-update broadcast is also caught by mUpdateReceiver below, which
                    // rebinds this list.
                    AppBroadcast.broadcastMsgNumReset(getActivity());
                    AppBroadcast.broadcastMsgUiUpdate(getActivity());
                } else if (view.getId() == R.id.iv_avatar) {
                    // Returns early when UiUtil.isNormalClick rejects the tap.
                    if (!UiUtil.isNormalClick(view)) {
                        return;
                    }
                    // A group whose jId is "10000" opens no info screen.
                    if (!group.getjId().equals("10000")) {
                        ARouter.getInstance()
                                .build("/im/GroupInfoActivity")
                                .withString("userId", group.getjId())
                                .navigation();
                    }
                }
            }
        });
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Set before setAdapter, since RecyclerView rejects a stable-id change once the adapter
        // has observers.
        mAdapter.setHasStableIds(true);
        recyclerView.setAdapter(mAdapter);
    }


    /**
     * Each call cancels any pending hide and reschedules it. Rapid letter changes keep the popup
     * up, and it goes 100 ms after the last call.
     */
    private void showTextDialog(String str) {
        mTextDialog.setText(str);
        mTextDialog.setVisibility(View.VISIBLE);
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessageDelayed(0, 100);
    }

    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            // The only action registered in initView; it rebinds rows without reloading data.
            if (action.equals("com.evrinia.yueliao.module_base.action.msg_ui_update")) {
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_create_group) {
            ARouter.getInstance().build("/im/TabSelectContactsActivity").navigation();
        } else if (id == R.id.layout_tab_friend_search) {
            // Opens room search with an empty query.
            ARouter.getInstance()
                    .build("/im/SearchRoomsActivity")
                    .withString("search_user", "")
                    .navigation();
        }
    }

    @SuppressLint("CheckResult")
    private void updateRoom(int page, int pageSize) {
        ChatManager.getInstance().loadRoomList()
                .subscribe(result -> {
                    refreshLayout.finishRefresh();
                  // Turns the server result into Group objects through GroupDao.
                  List<Group> groups = GroupDao.getInstance().getGroups(result.getData());
                  loadData(groups);
                }, e -> {
                    loadData(null);
                    refreshLayout.finishRefresh();});

    }

    private List<BaseSortModel<Group>> mSortGroups = new ArrayList<>();

    // 无网络数据时读取本地数据库中的群组
    private void loadData(List<Group> groups) {
        List<Group> list = new ArrayList<>();
        if (groups != null && groups.size() > 0) {
            list.addAll(groups);
        } else {
            // A null or empty server list both read every room from the local database, so an
            // empty reply still shows stored rooms.
            list = BaseHttpManager.getDBDao(GroupDao.class).getAllRooms();
        }

        // Passed to SortHelper and then to the side bar through setExistMap.
        HashMap nameMap = new HashMap<>();
        if (sortedList != null) {
            // The previous sorted rows are cleared and the adapter notified before a new list
            // replaces them.
            sortedList.clear();
            mAdapter.notifyDataSetChanged();
        }
        sortedList = SortHelper.toSortedModelList(list, nameMap, Group::getRoomName);
        mSideBar.setVisibility(View.VISIBLE);
        mSideBar.setExistMap(nameMap);
        if (!ListUtil.isListEmpty(sortedList)) {
            // Highlights the first section letter so the side bar matches the top of the list.
            mSideBar.searchByFirstStr(sortedList.get(0).getFirstLetter());
        }
        // The empty tip shows only when neither the server nor the database gave any group.
        if (sortedList.size() == 0) {
            linearEmptyTips.setVisibility(View.VISIBLE);
        } else {
            linearEmptyTips.setVisibility(View.GONE);
        }
        // Clearing and refilling keeps the same list object the adapter was built with.
        if (mSortGroups.size() > 0) {
            mSortGroups.clear();
        }
        mSortGroups.addAll(sortedList);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Created without a Looper, so it posts to the thread that constructs the fragment. Message 0
     * is the only one sent, from showTextDialog.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // Fades the letter popup from opaque to transparent over 1000 ms, keeps the end
                // state, and marks it gone.
                AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                alphaAnimation.setDuration(1000);
                alphaAnimation.setFillAfter(true);
                mTextDialog.startAnimation(alphaAnimation);
                mTextDialog.setVisibility(View.GONE);
            }
            super.handleMessage(msg);
        }
    };

}
