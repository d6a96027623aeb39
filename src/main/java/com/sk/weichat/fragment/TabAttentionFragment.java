/*
 * Shows the users the current account follows as a letter-grouped list. A refresh or load-more
 * requests one page of followed users (status 1), a worker thread saves it through FriendDao, and
 * on completion every friend of the account is reread from the database, sorted by display name
 * and copied into friendList on the UI thread. friendList is shared by the adapter, the side bar
 * letter handler and the scroll listener, and each friendList index i appears at adapter position
 * i + 1 because a search header sits at position 0. A receiver registered in initView and
 * unregistered in onDestroy refetches on the name-change broadcast.
 */
package com.sk.weichat.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ao;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.sk.weichat.Logger;
import com.sk.weichat.R;
import com.sk.weichat.adapter.BaseFriendAdapter;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.User;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.db.dao.FriendDaoListener;
import com.sk.weichat.helper.AvatarLoader;
import com.sk.weichat.helper.ProgressDialogUtil;
import com.sk.weichat.sortlist.FriendSortList;
import com.sk.weichat.sortlist.SideBar;
import com.sk.weichat.sortlist.SortHelper;
import com.sk.weichat.sortlist.SortItem;
import com.sk.weichat.ui.base.BaseFragment;
import com.sk.weichat.ui.me.PersonalCenterActivity;
import com.sk.weichat.ui.message.ChatActivity;
import com.sk.weichat.ui.message.TabFriendActivity;
import com.sk.weichat.ui.message.search.SearchActivity;
import com.sk.weichat.util.AsyncLoader;
import com.sk.weichat.util.ListUtils;
import com.sk.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 关注Fragment
 */
public class TabAttentionFragment extends BaseFragment {
    /**
     * Message code that hideHandler turns into a fade-out of dialogText; showLetterHint removes
     * any pending one before posting a new one, so only the latest timer fires.
     */
    private static final int HIDE_LETTER_HINT = 0;

    /**
     * Latest sorted result of the database load, written only on the UI thread in
     * loadFriendsFromDb's callback. applyFriendList copies its items into friendList, so clearing
     * the old list before replacing it leaves friendList's rows untouched.
     */
    List<SortItem<Friend>> sortedFriends;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Zero-based page sent to the server; refresh sets it to 0, load-more adds one, and onError
     * steps it back after a failed later page so the next load-more asks for the same page again.
     */
    private int pageIndex = 0;
    /**
     * Sent with each request and compared with the size of each returned page in saveFriendsToDb
     * to pick which refresh-layout settings to apply.
     */
    private int pageSize = 1000;
    private BaseFriendAdapter adapter;
    /**
     * The adapter's backing list, changed in place only by applyFriendList; index i here is shown
     * at adapter position i + 1 because of the header.
     */
    private List<SortItem<Friend>> friendList = new ArrayList<SortItem<Friend>>();
    private SideBar sideBar;
    private TextView dialogText;
    /**
     * First visible friendList index from the previous scroll callback (adapter position minus the
     * header), compared with the new one to tell which way the list moved.
     */
    private int lastFirstVisiblePosition;
    private String userId;
    private NameChangeReceiver receiver;
    private FriendSortList<Friend> friendSorter = new FriendSortList<>();

    @Override
    public void stopRefreshing() {
        refreshLayout.h();
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        mActivity.unregisterReceiver(receiver);
    }


    @Override
    protected void initView() {
        // Read once; loadFriendsFromDb queries the local friends of this id on a worker thread.
        userId = accountSession.getSelf().getUserId();
        // 初始化 Recyclerview
        recyclerView = (RecyclerView) findViewById(R.id.pull_refresh_list);
        //          设置布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // initAdapter inflates the header against recyclerView and reads its item animator, so
        // recyclerView has to be found first.
        initAdapter();

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_friend_layout);
        refreshLayout.h(0.4f);
//          初始化下拉刷新
        refreshLayout.g(false);
        refreshLayout.b(false);
        // Pull-to-refresh restarts at page 0; the response handlers use pageIndex == 0 to tell a
        // refresh from a load-more.
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                pageIndex = 0;
                loadAttentionFriends();
            }
        });

        // 设置上拉加载
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // Load-more advances the page before requesting, so with a page size of 1000 page
                // 1 asks for the second thousand followed users.
                pageIndex++;
                loadAttentionFriends();
            }
        });

        sideBar = (SideBar) findViewById(R.id.sidebar);
        dialogText = (TextView) findViewById(R.id.text_dialog);
        sideBar.setTextView(dialogText);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnLetterChangedListener() {
            @Override
            public void onLetterChanged(String s) {
                // The result is the friendList index of the touched letter's section, or -1 when
                // no friend has that letter; if it is 4, adapter position 5 is placed at the top
                // with zero offset.
                int position = ListUtils.getPositionForSection(friendList, s.charAt(0));
                if (position != -1) {
                    // 列表有header需要＋1
                    layoutManager.scrollToPositionWithOffset(position + 1, 0);
                    showLetterHint(s);
                }
            }
        });

        // Keeps the side bar's selected letter in step with scrolling and flashes the letter hint
        // when a new section reaches the top.
        recyclerView.a(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visible = layoutManager.getChildCount();
                int total = layoutManager.getItemCount();
                int oldTopVisiblePosition = layoutManager.findFirstVisibleItemPosition();

                // Runs only when the first visible adapter position is above 1 and the visible
                // rows stop short of the end; e.g. 10 visible, first at 3 and 100 items gives 10 +
                // 3 < 100, so friendList index 2 supplies the letter.
                if (oldTopVisiblePosition > 1 && visible + oldTopVisiblePosition < total) {
                    int newTopVisiblePosition = oldTopVisiblePosition - 1;
                    // topVisibleLetter才是可视的第一个item的字母
                    String topVisibleLetter = ListUtils.getLetter(friendList, newTopVisiblePosition);
                    sideBar.setSelectedLetter(topVisibleLetter);

                    // 前一项和后一项的字母，用于判断是否进入了新的分类
                    String secondVisibleLetter = ListUtils.getLetter(friendList, oldTopVisiblePosition - 2);
                    String currentFirstLetter = ListUtils.getLetter(friendList, oldTopVisiblePosition);
                    // A smaller previous index means the list moved toward later items, a larger
                    // one toward earlier items; an equal index shows no hint.
                    if (lastFirstVisiblePosition < newTopVisiblePosition) {
                        if (!topVisibleLetter.equals(secondVisibleLetter)) {
                            showLetterHint(topVisibleLetter);
                        }
                    } else if (lastFirstVisiblePosition > newTopVisiblePosition) {
                        if (!topVisibleLetter.equals(currentFirstLetter)) {
                            showLetterHint(topVisibleLetter);
                        }
                    }
                }

                // 记录去掉header后的第一个可见位置
                lastFirstVisiblePosition = oldTopVisiblePosition - 1;
            }
        });

        // The receiver refetches at the current pageIndex whenever the name-change action is
        // broadcast to the activity.
        receiver = new NameChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evrinia.yueliaoNAME_CHANGE");
        mActivity.registerReceiver(receiver, filter);

    }

    /**
     * Builds the adapter over friendList with a search header ahead of the friend rows, wires row
     * and avatar clicks, and attaches it to recyclerView.
     */
    private void initAdapter() {
        adapter = new BaseFriendAdapter(R.layout.row_sort_friend, friendList) {
            @Override
            public void bindItem(BaseViewHolder helper, int position) {
                // 减去header的位置
                final int index = position - 1;
                TextView name = helper.getView(R.id.catagory_title);
                ImageView avatarImg = helper.getView(R.id.avatar_img);
                TextView nickname = helper.getView(R.id.nick_name_tv);

                // The category title shows only on the first row of a section: this index's
                // section is mapped back to that section's first index, so with A friends at 0–2,
                // index 0 shows A while 1 and 2 hide it.
                int sectionForPosition = ListUtils.getSectionForPosition(friendList, index);
                int positionForSection = ListUtils.getPositionForSection(friendList, sectionForPosition);
                if (index == positionForSection) {// 当前为分类列表第一项
                    name.setVisibility(View.VISIBLE);
                    name.setText(friendList.get(index).getFirstLetter());
                } else {
                    name.setVisibility(View.GONE);
                }

                Friend friend = friendList.get(index).getBean();
                // The avatar view's tag holds the user id it last showed, so rebinding the same
                // user skips reloading the image; the tag is set only after a load.
                if (!friend.getUserId().equals(avatarImg.getTag(R.id.avatar_img))) {
                    // This one fixed id gets the bundled app icon instead of a loaded avatar.
                    if (friend.getUserId().equals("10000")) {
                        avatarImg.setImageResource(R.mipmap.icon);
                    } else {
                        AvatarLoader.getInstance().displayAvatar(friend.getUserId(), avatarImg, true);
                    }
                    avatarImg.setTag(R.id.avatar_img, friend.getUserId());
                }
                // Falls back to the nickname when the remark name is null or empty.
                nickname.setText(!TextUtils.isEmpty(friend.getRemarkName()) ? friend.getRemarkName() : friend.getNickName());

                // The listener keeps the index from this bind and rereads friendList on click to
                // open that user's personal page.
                avatarImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Friend friend = friendList.get(index).getBean();
                        Intent intent = new Intent(mActivity, PersonalCenterActivity.class);
                        intent.putExtra("userId", friend.getUserId());
                        mActivity.startActivity(intent);
                    }
                });
            }
        };
        // The handler reads friendList at the position it is given and opens ChatActivity with
        // that Friend and its unread count.
        adapter.a(new BaseQuickAdapter.c() {
            @Override
            public void a(BaseQuickAdapter adapter, View view, int position) {
                Friend message = friendList.get(position).getBean();

                Intent intent = new Intent(requireActivity(), ChatActivity.class);
                intent.putExtra("friend", message);
                intent.putExtra("new_msg_number", message.getUnReadNum());
                requireActivity().startActivity(intent);
            }
        });
        // 添加Header
        View header = LayoutInflater.from(mActivity).inflate(R.layout.tab_fragment_head_search, recyclerView, false);
        adapter.b(header);

        // 设置头部文件【搜索】点击事件
        header.findViewById(R.id.layout_tab_friend_search).setOnClickListener(this);

        // 防止Item闪烁
        ((ao) recyclerView.getItemAnimator()).a(false);
        // Stable ids let RecyclerView match rows across the full notifyDataSetChanged done on
        // every reload.
        adapter.setHasStableIds(true);

        // 设置RecyclerView的适配器
        recyclerView.setAdapter(adapter);
    }

    /**
     * Built with no Looper argument, so it posts to the looper of the thread creating the
     * fragment; on HIDE_LETTER_HINT it fades dialogText from alpha 1 to 0 over 1000 ms and marks
     * it GONE.
     */
    private Handler hideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HIDE_LETTER_HINT:
                    AlphaAnimation aa = new AlphaAnimation(1, 0);
                    aa.setDuration(1000);
                    aa.setFillAfter(true);
                    dialogText.startAnimation(aa);
                    dialogText.setVisibility(View.GONE);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Each call replaces the text, shows the hint and moves the hide to 100 ms from now, so a
     * quick run of letter changes keeps it up until 100 ms after the last one.
     */
    private void showLetterHint(String s) {
        dialogText.setText(s);
        dialogText.setVisibility(View.VISIBLE);
        hideHandler.removeMessages(HIDE_LETTER_HINT);
        hideHandler.sendEmptyMessageDelayed(HIDE_LETTER_HINT, 100);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_tab_friend_search:
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                getActivity().startActivity(intent);
                break;

            default:
                break;
        }

    }


    /**
     * Reads and sorts on a worker thread; a failure goes to onLoadError, and the sorted result
     * returns through the callback's uiThread.
     */
    private void loadFriendsAsync() {
        AsyncLoader.doInBackground(TabAttentionFragment.this, e -> {
            onLoadError(e);
        }, callback -> {
            loadFriendsFromDb(callback);
        });
    }

    /**
     * requireContext throws once the fragment is detached, so the error toast needs the fragment
     * still attached.
     */
    private void onLoadError(Throwable throwable) throws Exception {
        Logger.error("加载数据失败，", throwable);
        AsyncLoader.runOnUiThread(requireContext(), context -> showDataError(context));
    }

    /**
     * Also dismisses a progress dialog left open by ProgressDialogUtil before the toast.
     */
    private static void showDataError(Context context) throws Exception {
        ProgressDialogUtil.dismiss();
        ToastUtil.showToast(context, R.string.data_exception);
    }

    // 工作线程
    private void loadFriendsFromDb(AsyncLoader.TaskCallback callback) throws Exception {
        // Reads the account's whole local friend set, not only the page just fetched.
        List<Friend> friends = FriendDao.getInstance().getAllFriends(userId);
        // The same map goes to SortHelper with the friends and later to the side bar's
        // setExistMap.
        Map xingFirends = new HashMap<>();

        // 按显示名称排序
        List<SortItem<Friend>> sorted = SortHelper.toSortedList(friends, xingFirends, Friend::getShowName);

        // The sorted list crosses to the UI thread here; sortedFriends is replaced there and
        // friendList is then rebuilt from it.
        callback.uiThread((TabAttentionFragment fragment) -> {
            if (sortedFriends != null)
                sortedFriends.clear();
            sortedFriends = sorted;
            applyFriendList(xingFirends, fragment);
        });
    }

    // 主线程
    private void applyFriendList(Map xingFirends, TabAttentionFragment fragment) throws Exception {
        sideBar.setVisibility(View.VISIBLE);
        sideBar.setExistMap(xingFirends);
        // With a non-empty result the first item's letter is preselected in the side bar.
        if (!ListUtils.isEmpty(sortedFriends)) {
            sideBar.setSelectedLetter(sortedFriends.get(0).getFirstLetter());
        }

        // Empties and refills friendList in place, since the adapter was built over this same list
        // object and would not see a new list.
        friendList.removeAll(friendList);
        friendList.addAll(sortedFriends);
        adapter.notifyDataSetChanged();//强制动态刷新数据
    }


    /**
     * Requests one page of followed users (status 1) at the current pageIndex and pageSize; on
     * result code 1 the page is saved on a worker thread, and finishing that save triggers a full
     * reload from the database.
     */
    private void loadAttentionFriends() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", accountSession.getSelfStatus().accessToken);
        params.put("pageIndex", pageIndex + "");
        params.put("pageSize", pageSize + "");
        params.put("status", "1");
        // status 1关注的人 5我的粉丝
        com.xuan.xuanhttplibrary.okhttp.HttpUtils.get()
                .url(accountSession.getConfig().attentionListUrl)
                .params(params)
                .build()
                .execute(new com.xuan.xuanhttplibrary.okhttp.callback.ListCallback<User>(User.class) {
                    @Override
                    public void onResponse(ArrayResult<User> result) {
                        // pageIndex == 0 marks a refresh, any other value a load-more; each gets
                        // its own finishing call on the refresh layout.
                        if (pageIndex == 0) {
                            refreshLayout.c();
                        } else {
                            refreshLayout.d();
                        }
                        // Only result code 1 counts as success; any other code shows the server's
                        // message and saves nothing.
                        if (result.getResultCode() == 1) {
                            AsyncLoader.doInBackground(TabAttentionFragment.this, e -> {
                                onSaveError(e);
                            }, callback -> {
                                saveFriendsToDb(result, callback);
                            });
                        } else {
                            ToastUtil.showToast(mActivity, result.getResultMsg());
                        }
                    }

                    private void onSaveError(Throwable throwable) throws Exception {
                        Logger.error("保存好友失败，", throwable);
                        AsyncLoader.runOnUiThread(requireContext(), context -> showDataError(context));
                    }

                    private void showDataError(Context context) throws Exception {
                        ToastUtil.showToast(context, R.string.data_exception);
                    }

                    // 工作线程
                    private void saveFriendsToDb(ArrayResult result, AsyncLoader.TaskCallback callback) throws Exception {
                        // The listener's onCompleted posts reloadFragment to the UI thread and
                        // drops any exception from that post.
                        FriendDao.getInstance().saveAttentionUsers(accountSession.getSelf().getUserId(), result.getData(), new FriendDaoListener() {
                            @Override
                            public void onCompleted() {
                                try {
                                    callback.uiThread((TabAttentionFragment fragment) -> {
                                        reloadFragment(fragment);
                                    });
                                } catch (Exception ignored) {
                                }
                            }

                            @Override
                            public void onProgress(int result, int errCode) {
                            }

                            // Rereads every friend from the database, then asks the host, cast to
                            // TabFriendActivity, to reload user info when the fragment still has
                            // an activity.
                            private void reloadFragment(TabAttentionFragment fragment) throws Exception {
                                fragment.loadFriendsAsync();
                                if (getActivity() != null) {
                                    ((TabFriendActivity) getActivity()).loadUserInfo();
                                }
                            }
                        });
                        callback.uiThread((TabAttentionFragment fragment) -> {
                            // A page of exactly pageSize (1000) users takes the first branch; a
                            // shorter page, e.g. 400 users, takes the second.
                            if (result.getData().size() == pageSize) {
                                refreshLayout.b(true);
                                refreshLayout.f(true);
                            } else {
                                refreshLayout.b(false);
                            }
                        });
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // A failed load-more steps pageIndex back so the next attempt requests the
                        // same page; a failed refresh leaves it at 0.
                        if (pageIndex == 0) {
                            refreshLayout.c();
                        } else {
                            refreshLayout.d();
                            pageIndex--;
                        }
                        ToastUtil.showNetError(getActivity());
                    }
                });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_friend;
    }


    private class NameChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Matches the one action registered in initView and refetches with the current
            // pageIndex.
            if (intent.getAction().equals("com.evrinia.yueliaoNAME_CHANGE")) {
                loadAttentionFriends();
            }
        }
    }
}
