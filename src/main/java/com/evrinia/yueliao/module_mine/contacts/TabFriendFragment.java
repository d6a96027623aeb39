/*
 * Shows the user's friends as an alphabetically grouped list with a letter side bar, a header of
 * three shortcut entries and pull-to-refresh paging. A refresh or load-more sets page and calls
 * upDataFriend, which fetches a page from the server, joins it with the friends already listed
 * when paging forward, and hands the result to loadData. On a request error, or when loadData gets
 * a null or empty list, it falls back to the friends stored in the local database. loadData sorts
 * the friends, tells the side bar which letters exist and refills mSortFriends, the list read by
 * the adapter, the side bar listener and the scroll listener. Two broadcasts registered in
 * initView trigger a server reload or a local redraw, and onDestroy undoes the registration and
 * cancels pending requests.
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
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.util.ListUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.fragment.BaseFragment;
import com.evrinia.yueliao.module_base.funtion.other.sortlist.BaseSortModel;
import com.evrinia.yueliao.module_base.funtion.other.sortlist.SideBar;
import com.evrinia.yueliao.module_base.funtion.other.sortlist.SortHelper;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * desc   :通讯录好友列表
 */
public class TabFriendFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private CommonRecyclerAdapter mAdapter;
    private SmartRefreshLayout refreshLayout;
    private SideBar mSideBar;
    private TextView mTextDialog;
    /**
     * Zero-based page index: reset to 0 on refresh and on the name-change broadcast, incremented
     * on load-more, and stepped back when a load-more request errors so a retry asks for the same
     * page.
     */
    private int page = 0;
    /**
     * A server result of exactly this many friends is taken to mean more pages may follow, which
     * is what turns load-more on.
     */
    private int pageSize = 1000;
    /**
     * Last list built by loadData; mSortFriends holds the copy the adapter actually reads.
     */
    private List<BaseSortModel<Friend>> sortedList;
    /**
     * List index (adapter position minus one) of the first visible row at the previous scroll
     * callback, compared with the current one to tell the scroll direction.
     */
    private int lvScrollPosition;
    private RefreshReceiver mRefreshBroadcastReceiver;
    /**
     * Handles message 0, posted by showTextDialog, to hide the floating letter; other message
     * codes do nothing.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Fades the letter from opaque to transparent over 1000 ms; fillAfter keeps
                    // the end state once the animation finishes.
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0f);
                    alphaAnimation.setDuration(1000);
                    alphaAnimation.setFillAfter(true);
                    mTextDialog.startAnimation(alphaAnimation);
                    mTextDialog.setVisibility(View.GONE);
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Backing list given to the adapter at construction; loadData empties and refills this same
     * instance instead of replacing it, so the adapter keeps seeing current data.
     */
    private List<BaseSortModel<Friend>> mSortFriends = new ArrayList<>();
    /**
     * Collects the network subscriptions from upDataFriend so onDestroy can cancel them and no
     * callback touches views after the fragment is gone.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_tab_friend;
    }

    @Override
    public void loadingData() {
        // autoRefresh fires the OnRefreshListener set in initView, so the first load runs through
        // the page-0 path.
        refreshLayout.autoRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration at the end of initView, which is done on the host activity.
        mActivity.unregisterReceiver(mRefreshBroadcastReceiver);
        mDisposables.dispose();
    }

    @Override
    protected void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.pull_refresh_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        initListAdapter();
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_friend_layout);
        refreshLayout.setDragRate(1.0f);
        refreshLayout.setEnableOverScrollBounce(false);
        // Load-more stays off until upDataFriend sees a full page.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                page = 0;
                upDataFriend();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                page++;
                upDataFriend();
            }
        });

        mSideBar = (SideBar) findViewById(R.id.sidebar);
        mTextDialog = (TextView) findViewById(R.id.text_dialog);
        mSideBar.setTextView(mTextDialog);
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = ListUtil.getPositionForSection( mSortFriends, s.charAt(0));
                // -1 means no friend starts with the touched letter, so the list stays where it is
                // and no letter pops up.
                if (position != -1) {
                    // Adds one for the header view: if the first friend under the touched letter
                    // is at list index 4, the list scrolls to adapter position 5 and puts it at
                    // the top.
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
                int visibleCount = layoutManager.getChildCount();//可见item数目
                int totalCount = layoutManager.getItemCount();//所有item总数
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();//第一个可见item的position
                // Runs only when the first visible row is past the header and first friend and the
                // end of the list is not on screen; with 20 items, 8 visible and the first at 5, 8
                // + 5 = 13 < 20, so the side bar is synced.
                if (firstVisibleItem > 1 && visibleCount + firstVisibleItem < totalCount) {//不在列表的开头和末尾
                    // Subtracting one turns the adapter position into an index in mSortFriends.
                    String firstShowingChar = ListUtil.getFirstStr( mSortFriends, firstVisibleItem - 1);
                    mSideBar.searchByFirstStr(firstShowingChar);//同步SideBar选中的字母
                    String lastElementFirst = ListUtil.getFirstStr( mSortFriends, firstVisibleItem - 2);
                    String firstElementFirst = ListUtil.getFirstStr( mSortFriends, firstVisibleItem);
                    // The letter pops up only when a group boundary passes the top: scrolling
                    // down, when the top row's letter differs from the row above it; scrolling up,
                    // when it differs from the row below it.
                    if (lvScrollPosition < firstVisibleItem - 1) {//滚向后面的条目
                        if (!firstShowingChar.equals(lastElementFirst) ) {
                            showTextDialog(firstShowingChar);
                        }
                    } else if (lvScrollPosition > firstVisibleItem - 1) {//滚向前面的条目
                        if (!firstShowingChar.equals(firstElementFirst) ) {
                            showTextDialog(firstShowingChar);
                        }
                    }
                }
                // Saved even when the sync was skipped, so the next callback compares against the
                // latest position.
                lvScrollPosition = firstVisibleItem - 1;
            }
        });

        mRefreshBroadcastReceiver = new RefreshReceiver();
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.evrinia.yueliao.module_baseNAME_CHANGE");
        mIntentFilter.addAction("com.evrinia.yueliao.module_basecontacts_refresh");
        // Registered on the host activity for both actions handled by RefreshReceiver.
        mActivity.registerReceiver(mRefreshBroadcastReceiver, mIntentFilter);
    }

    private void initListAdapter() {
        mAdapter = new CommonRecyclerAdapter<BaseSortModel<Friend>>(R.layout.row_sort_friend, mSortFriends) {
            @Override
            public void convert(BaseViewHolder holder, final int pos) {
                // The code treats pos as one ahead of the index in mSortFriends, because the
                // header view sits before the friend rows, and uses the shifted value for every
                // lookup below.
                int position = pos - 1;
                final TextView tvLetter = (TextView) holder.getView(R.id.catagory_title);
                final ImageView avatarImg = (ImageView) holder.getView(R.id.avatar_img);
                TextView tvTitle = (TextView) holder.getView(R.id.nick_name_tv);
                //section(首字母)位置
                int section = ListUtil.getSectionForPosition( mSortFriends, position);
                //同首字母的第一个条目的位置
                int nextSectionPosition = ListUtil.getPositionForSection( mSortFriends, section);
                // True only on the first friend of a letter group: section is this row's letter
                // and getPositionForSection returns the first index with that letter, so only that
                // row shows the letter title.
                if (position == nextSectionPosition) {
                    tvLetter.setVisibility(View.VISIBLE);
                    tvLetter.setText( mSortFriends.get(position).getFirstLetter());
                } else {
                    tvLetter.setVisibility(View.GONE);
                }
                Friend friend = mSortFriends.get(position).getBean();
                AvatarHelper.getInstance().displayPersonalAvatar( mSortFriends.get(position).getBean().getUserId(), avatarImg, false);
                // Shows the remark name when one is set, otherwise the nickname.
                tvTitle.setText(TextUtils.isEmpty( mSortFriends.get(position).getBean().getRemarkName()) ? friend.getNickName() : friend.getRemarkName());
                // Tapping the avatar opens the friend's profile page, while tapping elsewhere on
                // the row opens a chat through the item listener below.
                avatarImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Friend friendVo =  mSortFriends.get(position).getBean();
                        ARouter.getInstance().build("/dynamic/PersonalCenterActivityWithDy")
                                .withString("userId", friendVo.getUserId())
                                .withString("KEY_FROM_ADD_NEW_TYPE", "16")
                                .withString("KEY_FROM_ADD_TYPE", "6")
                                .navigation();
                    }
                });
            }
        };
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ARouter.getInstance().build("/im/ChatActivity").withString("userId",  mSortFriends.get(position).getBean().getUserId()).navigation();
            }
        });
        // Inflated against recyclerView without attaching, so it gets list layout params, then
        // added as the adapter header; its three entries route to this fragment's onClick.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.tab_fragment_head, recyclerView, false);
        mAdapter.addHeaderView(view);
        view.findViewById(R.id.layout_tab_friend_search).setOnClickListener(this);
        view.findViewById(R.id.layout_tab_label).setOnClickListener(this);
        view.findViewById(R.id.layout_tab_contact).setOnClickListener(this);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mAdapter.setHasStableIds(true);
        recyclerView.setAdapter(mAdapter);
    }

    private void showTextDialog(String s) {
        mTextDialog.setText(s);
        mTextDialog.setVisibility(View.VISIBLE);
        // Removing the pending message first restarts the timer, so rapid calls hide the letter
        // only 100 ms after the last one, and then the 1000 ms fade runs.
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessageDelayed(0, 100);
    }

    @Override
    public void onClick(View v) {
        // Dispatches the three header entries by view id; other views do nothing.
        int i = v.getId();
        if (i == R.id.layout_tab_friend_search) {
            ARouter.getInstance().build("/im/SearchActivity").navigation();
        } else if (i == R.id.layout_tab_label) {
            startActivity(new Intent(getActivity(), LabelActivity.class));
        } else if (i == R.id.layout_tab_contact) {
            Intent intent = new Intent(getActivity(), NewContactsActivity.class);
            getActivity().startActivity(intent);
        }
    }

    /**
     * A null or empty argument falls back to every friend in the local database, so an error or an
     * empty server page still shows cached friends.
     */
    private void loadData(List<Friend> friendVos) {
        List<Friend> data = new ArrayList<>();
        if (friendVos != null && friendVos.size() > 0) {
            data.addAll(friendVos);
        } else {
            data = BaseHttpManager.getDBDao(FriendDao.class).getAllFriends();
        }
        // Filled by SortHelper while sorting with the letters that occur, then handed to the side
        // bar.
        Map<String, Boolean> existMap = new HashMap<String, Boolean>();
        if (sortedList != null) {
            sortedList.clear();
            mAdapter.notifyDataSetChanged();
        }
        sortedList = SortHelper.toSortedModelList(data, existMap, Friend::getShowName);
        mSideBar.setVisibility(View.VISIBLE);
        mSideBar.setExistMap(existMap);
        // Highlights the first friend's letter; skipped for an empty list, where get(0) would
        // throw.
        if (!ListUtil.isListEmpty(sortedList)) {
            mSideBar.searchByFirstStr(sortedList.get(0).getFirstLetter());
        }
         // removeAll on itself empties the list in place, keeping the instance the adapter holds.
         mSortFriends.removeAll( mSortFriends);
         mSortFriends.addAll(sortedList);
        mAdapter.notifyDataSetChanged();
    }

    @SuppressLint("CheckResult")
    private void upDataFriend() {
        mDisposables.add(BaseHttpManager
                .loadUserFriendList(page, pageSize, 2)
                .subscribe(result -> {
                    // The indicator for the current request is finished before the result is
                    // checked, so it stops on both success and a failing result code.
                    if (page == 0) {
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                    if (result.getResultCode() == Result.CODE_SUCCESS && result.getData() != null) {
                        //转换为通讯录好友
                        List<Friend> friendVos = FriendDao.getInstance().getFrindList(result.getData());
                        // The saved friends are the page just fetched; a load-more page is shown
                        // together with the friends already listed. The cast
                        // below requires this fragment to be hosted by ContactsTabActivity.
                        List<Friend> shownFriends = new ArrayList<>();
                        // For example, with 1000 friends listed and 300 fetched on page 1,
                        // loadData gets 1300 friends while only the 300 new ones are saved below.
                        if (page > 0) {
                            for (BaseSortModel<Friend> model : mSortFriends) {
                                shownFriends.add(model.getBean());
                            }
                        }
                        shownFriends.addAll(friendVos);
                        loadData(shownFriends);
                        //保存好友
                        FriendDao.getInstance().saveFriendList(friendVos);
                        if (getActivity() != null) {
                            ((ContactsTabActivity) getActivity()).downloadUserInfo();
                        }
                        //是否还有更多数据
                        if (result.getData().size() == pageSize) {
                            refreshLayout.setEnableLoadMore(true);
                            refreshLayout.setEnableAutoLoadMore(true);
                        } else {
                            refreshLayout.setEnableLoadMore(false);
                        }
                    } else {
                        // On a failing result code the server message is shown and the list is
                        // left as it was.
                        ToastUtil.showToast(mActivity,result.getResultMsg());
                    }
                }, throwable -> {
                    if (page == 0) {
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadMore();
                        // Undoes the increment from onLoadMore so the failed page is requested
                        // again next time.
                        page--;
                    }
                    // Redraws from the local database so the list still shows cached friends after
                    // a request error.
                    loadData(null);
                }));

    }
    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A name change fetches the list again from the server from page 0.
            if (action.equals("com.evrinia.yueliao.module_baseNAME_CHANGE")) {
                page = 0;
                upDataFriend();
            } else if (action.equals("com.evrinia.yueliao.module_basecontacts_refresh")) {  //采用本地数据刷新UI
                // Redraws from the local database without a server request, then asks the host
                // activity to download user info.
                loadData(null);
                ((ContactsTabActivity) getActivity()).downloadUserInfo();
            }
        }
    }

}
