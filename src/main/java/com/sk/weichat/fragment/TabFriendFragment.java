/*
 * Shows the signed-in user's friends as an alphabetically sectioned list, with a letter side bar,
 * a header of entry points, and pull-to-refresh paging. A refresh or load-more calls
 * requestFriends, which fetches one page of friends from the server. On success, the users are
 * saved through FriendDao in a background task. When saving completes, loadFriendsAsync re-reads
 * every stored friend of userId, sorts them with SortHelper, and copies them into friendList on
 * the UI thread before notifying the adapter. friendList is the one list shared by the adapter,
 * the side bar listener and the scroll listener. initViews must run before any request, because
 * the callbacks use refreshLayout, sideBar and friendAdapter.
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
import android.support.v7.widget.SimpleItemAnimator;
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
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sk.weichat.Logger;
import com.sk.weichat.R;
import com.sk.weichat.adapter.BaseFriendAdapter;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.User;
import com.sk.weichat.helper.AvatarLoader;
import com.sk.weichat.helper.ProgressDialogUtil;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.db.dao.FriendDaoListener;
import com.sk.weichat.sortlist.SideBar;
import com.sk.weichat.sortlist.SortHelper;
import com.sk.weichat.sortlist.SortItem;
import com.sk.weichat.ui.base.BaseFragment;
import com.sk.weichat.ui.contacts.NewContactsActivity;
import com.sk.weichat.ui.contacts.label.LabelActivity2;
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

public class TabFriendFragment extends BaseFragment {

    /**
     * Large letter overlay shown while the side bar is touched or a section boundary is scrolled
     * past; initViews links it to the side bar, and hideHandler hides it again.
     */
    private TextView dialogText;
    private BaseFriendAdapter friendAdapter;
    private String userId;
    /**
     * friendList index of the first visible data row from the previous onScrolled call (adapter
     * position minus one). It starts at 0 and is compared with the new value to tell the scroll
     * direction.
     */
    private int lastPosition;
    private SideBar sideBar;
    /**
     * Zero-based page sent to the server. It is reset to 0 on refresh and reload and incremented
     * on load-more. onError decrements it again when a later page fails, so the next load-more
     * asks for the same page.
     */
    private int pageIndex = 0;
    /**
     * Rows asked for per page. A response with exactly this many users is treated as possibly
     * followed by another page.
     */
    private int pageSize = 1000;
    private NameChangeReceiver nameChangeReceiver;
    private RecyclerView recyclerView;

    @Override
    public void loadData() {
        refreshLayout.h();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initViews, using the same mContext, so the
        // receiver stops getting name-change broadcasts once the fragment is destroyed.
        mContext.unregisterReceiver(nameChangeReceiver);
    }
                    /**
                     * Shared by the listeners set in initViews and by the response and error
                     * callbacks, which pick their calls on it by the current pageIndex.
                     */
                    private SmartRefreshLayout refreshLayout;
                @Override
                protected void initViews() {
                    // Read once here; queryFriends later uses it to choose which stored friends to
                    // load, so it must be set before any database load starts.
                    userId = coreManager.getSelf().getUserId();
                    recyclerView = (RecyclerView) findViewById(R.id.pull_refresh_list);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
                    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    recyclerView.setLayoutManager(layoutManager);
                    initAdapter();
                    refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_friend_layout);
                    refreshLayout.h(0.4f);
                    refreshLayout.g(false);
                    refreshLayout.b(false);
                    // Pull-to-refresh restarts paging at page 0 before asking the server.
                    refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                        @Override
                        public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                            pageIndex = 0;
                            requestFriends();
                        }
                    });
                    // Load-more asks for the next page; if that request fails, onError rolls
                    // pageIndex back.
                    refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                        @Override
                        public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                            pageIndex++;
                            requestFriends();
                        }
                    });
            
                    sideBar = (SideBar) findViewById(R.id.sidebar);
                    dialogText = (TextView) findViewById(R.id.text_dialog);
                    sideBar.setTextView(dialogText);
            
                    //设置右侧触摸监听
                    sideBar.setOnTouchingLetterChangedListener(new SideBar.OnLetterChangedListener() {
                
                        @Override
                        public void onTouchingLetterChanged(String s) {
                            //该字母首次出现的位置
                            int position = ListUtils.getPositionForSection(friendList, s.charAt(0));
                            if (position != -1) {
                                layoutManager.scrollToPositionWithOffset(position + 1, 0);
                                showLetterOverlay(s);
                            }
                    
                        }
                    });
                    // Keeps the side bar selection in step with the list while scrolling, and
                    // flashes the overlay when a new section reaches the top.
                    recyclerView.a(new RecyclerView.OnScrollListener() {
                
                        @Override
                        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                    
                        }
                
                        @Override
                        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                            int visibleItemCount = layoutManager.getChildCount();
                            int totalItemCount = layoutManager.getItemCount();
                            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    
                            // Skips the update while the header or the first data row is on top
                            // (firstVisibleItem 0 or 1), which keeps index firstVisibleItem - 2
                            // from going negative. It also skips it when the visible rows reach
                            // the end of the list.
                            if (firstVisibleItem > 1 && visibleItemCount + firstVisibleItem < totalItemCount) {
                                // Adapter position p maps to friendList index p - 1 because of the
                                // header. For example, firstVisibleItem 5 gives lastLetterIndex 4,
                                // whose letter is compared with the rows at indices 3 and 5.
                                int lastLetterIndex = firstVisibleItem - 1;
                                String currentLetter = ListUtils.getLetterForPosition(friendList, lastLetterIndex);
                                sideBar.setSelectedLetter(currentLetter);
                        
                                String lastLetter = ListUtils.getLetterForPosition(friendList, firstVisibleItem - 2);
                        
                                String nextLetter = ListUtils.getLetterForPosition(friendList, firstVisibleItem);
                        
                                // When scrolling down (the old index is smaller), the overlay
                                // shows only if the row above has another letter, meaning a new
                                // section just arrived at the top. When scrolling up, it shows
                                // only if the row below has another letter.
                                if (lastPosition < lastLetterIndex) {
                                    if (!currentLetter.equals(lastLetter)) {
                                        showLetterOverlay(currentLetter);
                                    }
                            
                                } else if (lastPosition > lastLetterIndex) {
                                    if (!currentLetter.equals(nextLetter)) {
                                        showLetterOverlay(currentLetter);
                                    }
                            
                                }
                        
                            }
                    
                            //当前第一条数据的位置赋值给lastPosition
                            lastPosition = firstVisibleItem - 1;
                    
                        }
                    });
            
                    // Registered on every initViews call and unregistered once in onDestroy, so
                    // this setup expects initViews to run once per fragment instance.
                    nameChangeReceiver = new NameChangeReceiver();
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("com.example.messengerNAME_CHANGE");// 改名广播
                    mContext.registerReceiver(nameChangeReceiver, intentFilter);
                }
            
                private void initAdapter() {
                    // bindItem receives adapter positions that count the header row, so the data
                    // index is one less.
                    friendAdapter = new BaseFriendAdapter(R.layout.row_sort_friend, friendList) {
                        @Override
                        public void bindItem(BaseViewHolder helper, int pos) {
                            final int position = pos - 1;//减去头部布局占用的一个位置

                            TextView tvCatalog = helper.getView(R.id.catagory_title);
                            ImageView mAvatarImg = helper.getView(R.id.avatar_img);
                            TextView mNickName = helper.getView(R.id.nick_name_tv);
                            // The letter title appears only on the first row of its section. For
                            // example, with Amy, Ann and Bob, index 0 shows "A", index 2 shows
                            // "B", and index 1 hides the title.
                            int section = ListUtils.getSectionForPosition(friendList, position);
                            if (position == ListUtils.getPositionForSection(friendList, section)) {
                                tvCatalog.setVisibility(View.VISIBLE);
                                tvCatalog.setText(friendList.get(position).getFirstLetter());
                            } else {
                                tvCatalog.setVisibility(View.GONE);
                            }
                            final Friend friend = friendList.get(position).getBean();

                            // 用户ID为10000时显示应用图标
                            if (friend.getUserId().equals("10000")) {
                                mAvatarImg.setImageResource(R.mipmap.icon);
                            } else {
                                AvatarLoader.getInstance().displayAvatar(friend.getUserId(), mAvatarImg, true);
                            }
                            // 有备注名时显示备注名，否则显示昵称
                            mNickName.setText(TextUtils.isEmpty(friend.getRemarkName()) ? friend.getNickName() : friend.getRemarkName());
                            // The listener captures the list index computed above and reads
                            // friendList again when tapped, then opens the profile of the friend
                            // stored there with that friend's userId as an extra.
                            mAvatarImg.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    // 打开好友的个人资料
                                    Friend friend = friendList.get(position).getBean();
                                    Intent intent = new Intent(TabFriendFragment.this.mContext, PersonalCenterActivity.class);
                                    intent.putExtra("userId", friend.getUserId());
                                    TabFriendFragment.this.mContext.startActivity(intent);
                                }
                            });
                        }
                    };
                    // 点击进入聊天
                    friendAdapter.a(new BaseQuickAdapter.c() {
                        @Override
                        public void a(BaseQuickAdapter adapter, View view, int position) {
                            // The tapped Friend object and its unread count go to ChatActivity as
                            // extras.
                            Friend friend = friendList.get(position).getBean();
                    
                            Intent intent = new Intent(requireActivity(), ChatActivity.class);
                            intent.putExtra("friend", friend);
                            intent.putExtra("new_msg_number", friend.getUnReadNum());
                            requireActivity().startActivity(intent);
                        }
                    });
                    // Inflated with recyclerView only for layout parameters, not attached. Its
                    // three entries send their clicks to this fragment's onClick.
                    View headView = LayoutInflater.from(mContext).inflate(R.layout.tab_fragment_head, recyclerView, false);
                    friendAdapter.b(headView);
                    headView.findViewById(R.id.layout_tab_friend_search).setOnClickListener(this);
                    headView.findViewById(R.id.layout_tab_label).setOnClickListener(this);
                    headView.findViewById(R.id.layout_tab_contact).setOnClickListener(this);
                    ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                    // Must be set before setAdapter, because RecyclerView rejects changing stable
                    // ids once the adapter has observers.
                    friendAdapter.setHasStableIds(true);
                    recyclerView.setAdapter(friendAdapter);
                }
            
                /**
                 * Removing the pending message first means rapid letter changes keep only the
                 * latest 100 ms timer, so the overlay stays up while letters keep changing.
                 */
                private void showLetterOverlay(String letter) {
                    dialogText.setText(letter);
                    dialogText.setVisibility(View.VISIBLE);
                    hideHandler.removeMessages(0);
                    hideHandler.sendEmptyMessageDelayed(0, 100);
                }
            
                /**
                 * Handles only message 0. It starts a one-second alpha fade on the overlay and
                 * marks it GONE in the same step.
                 */
                private Handler hideHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what == 0) {
                            AlphaAnimation alp = new AlphaAnimation(1.0f, 0.0f);
                            alp.setDuration(1000);
                            alp.setFillAfter(true);
                            dialogText.startAnimation(alp);
                            dialogText.setVisibility(View.GONE);
                        }
                        super.handleMessage(msg);
                    }
                };
            
                /**
                 * The adapter's backing list. The object itself is never replaced;
                 * updateFriendsView only empties and refills it, so the adapter keeps pointing at
                 * the current rows.
                 */
                private List<SortItem<Friend>> friendList = new ArrayList<>();
            
                /*
                 * 处理头部各入口的点击
                 *
                 * @param v
                 */
                @Override
                public void onClick(View v) {
                    // Routes header clicks by view id to the new-contacts, search or label
                    // screens. Any other id is ignored.
                    switch (v.getId()) {
                        case R.id.layout_tab_contact:
                            Intent newfriendIntent = new Intent(getActivity(), NewContactsActivity.class);
                            getActivity().startActivity(newfriendIntent);
                            break;
                        case R.id.layout_tab_friend_search:
                            Intent intent = new Intent(getActivity(), SearchActivity.class);
                            getActivity().startActivity(intent);
                            break;
                        case R.id.layout_tab_label:
                            startActivity(new Intent(getActivity(), LabelActivity2.class));
                            break;
                    }
                }
            
            
                /**
                 * Public entry that restarts paging at page 0 and asks the server again, without
                 * going through the refresh listener.
                 */
                public void reload() {
                    pageIndex = 0;
                    requestFriends();
                }
            
                /**
                 * Last sorted result built by queryFriends; it is replaced on the UI thread after
                 * each database load.
                 */
                private List<SortItem<Friend>> sortedFriends;
            
                /**
                 * Runs queryFriends off the UI thread, with this fragment given to AsyncLoader as
                 * the owner. Any throwable goes to onLoadError.
                 */
                private void loadFriendsAsync() {
                    AsyncLoader.doInBackground(this, TabFriendFragment.this::onLoadError,
                            TabFriendFragment.this::queryFriends);
                }
            
                /**
                 * Logs the failure, then hops to the UI thread to dismiss the progress dialog and
                 * show the data-error toast.
                 */
                private void onLoadError(Throwable e) throws Exception {
                    Logger.error("加载数据失败，", e);
                    AsyncLoader.runOnUiThread(requireContext(), TabFriendFragment::showDataError);
                }
            
            
                /**
                 * Static and given only a Context, so it keeps no reference to the fragment while
                 * it waits for the UI thread.
                 */
                private static void showDataError(Context context) throws Exception {
                    ProgressDialogUtil.dismiss();
                    ToastUtil.showToast(context, R.string.data_exception);
                }
            
                /**
                 * Background step: it reads every stored friend of userId and sorts them by
                 * getShowName. The same existMap given to SortHelper is later handed to the side
                 * bar on the UI thread.
                 */
                private void queryFriends(AsyncLoader.TaskCallback<TabFriendFragment> callback) throws Exception {
            
                    List<Friend> friends = FriendDao.getInstance().getAllFriends(userId);
                    Map<String, Integer> existMap = new HashMap<>();
                    List<SortItem<Friend>> sorted = SortHelper.toSortedList(friends, existMap, Friend::getShowName);
            
                    callback.uiThread(fragment -> {
                        // Clears the previous sorted list before replacing it. friendList got its
                        // own copies of the references through addAll, so the rows on screen are
                        // not affected.
                        if (sortedFriends != null) {
                            sortedFriends.clear();
                        }
                        sortedFriends = sorted;
                        updateFriendsView(existMap);
                    });
                }
            
                /**
                 * UI-thread step that dismisses the progress dialog, shows the side bar with the
                 * letters in existMap, and swaps in the new rows.
                 */
                private void updateFriendsView(Map<String, Integer> existMap) throws Exception {
                    ProgressDialogUtil.dismiss();
            
                    sideBar.setVisibility(View.VISIBLE);
                    sideBar.setExistMap(existMap);
                    // With no friends, the side bar is still shown, but no letter is preselected.
                    if (!ListUtils.isEmpty(sortedFriends)) {
                        sideBar.setSelectedLetter(sortedFriends.get(0).getFirstLetter());
                    }
            
                    // Empties friendList in place, then refills it from sortedFriends, so the
                    // adapter's list reference stays valid.
                    friendList.removeAll(friendList);
                    friendList.addAll(sortedFriends);
                    friendAdapter.notifyDataSetChanged();
                }
            
            
                /**
                 * 请求服务器获取好友列表
                 */
                private void requestFriends() {
                    // The request carries the access token, the current page, the page size and a
                    // fixed status value of "2".
                    Map<String, String> params = new HashMap<>();
                    params.put("access_token", coreManager.getSelfStatus().accessToken);
                    params.put("pageIndex", pageIndex + "");
                    params.put("pageSize", pageSize + "");
                    params.put("status", "2");
                    com.xuan.xuanhttplibrary.okhttp.HttpUtils.get().url(coreManager.getConfig().friendListUrl)
                            .params(params)
                            .build()
                            .execute(new com.xuan.xuanhttplibrary.okhttp.callback.ListCallback<User>(User.class) {
            
                                @Override
                                public void onResponse(ArrayResult<User> result) {
                                    // pageIndex 0 means the request came from refresh or reload; a
                                    // larger value means load-more. The call made on refreshLayout
                                    // is chosen by this.
                                    if (pageIndex == 0) {
                                        refreshLayout.c();
                                    } else {
                                        refreshLayout.d();
                                    }
                                    // Only result code 1 saves the users, in a background task
                                    // owned by this fragment; any other code shows the server's
                                    // message as a toast.
                                    if (result.getResultCode() == 1) {
                                        // 保存好友到数据库并更新到集合
                                        AsyncLoader.doInBackground(TabFriendFragment.this,
                                                this::onSaveError,
                                                callback -> this.saveFriends(result, callback));
                                    } else {
                                        ToastUtil.showToast(mContext, result.getResultMsg());
                                    }
                                }
            
                                // Logs the save failure and shows the data-error toast on the UI
                                // thread; the list is not reloaded in this case.
                                private void onSaveError(Throwable e) throws Exception {
                                    Logger.error("保存好友失败，", e);
                                    AsyncLoader.runOnUiThread(requireContext(), context -> ToastUtil.showToast(context, R.string.data_exception));
                                }
            
                                // Runs in the background. FriendDao stores the page for the
                                // current user, and its onCompleted listener schedules
                                // onFriendsSaved on the UI thread. Exceptions from that scheduling
                                // are swallowed there.
                                private void saveFriends(ArrayResult<User> result, AsyncLoader.TaskCallback<TabFriendFragment> callback) throws Exception {
            
                                    FriendDao.getInstance().saveFriends(coreManager.getSelf().getUserId(), result.getData(),
                                            new FriendDaoListener() {
            
                                                @Override
                                                public void onCompleted() {
                                                    try {
                                                        callback.uiThread(fragment -> onFriendsSaved(fragment));
                                                    } catch (Exception e) {
                                                        // ignore
                                                    }
                                                }

                                                @Override
                                                public void onProgress(int progress, int total) {
                                                }
                                            });
            
                                    // Scheduled right after saveFriends is called, without waiting
                                    // for onCompleted. A page of exactly pageSize users (1000)
                                    // takes the first branch, since more may follow. A shorter
                                    // page, for example 37, takes the second.
                                    callback.uiThread(fragment -> {
                                        if (result.getData().size() == pageSize) {
                                            refreshLayout.b(true);
                                            refreshLayout.f(true);
                                        } else {
                                            refreshLayout.b(false);
                                        }
                                    });
                                }
            
                                // After the database write finishes, it reloads the list from the
                                // database and asks the host activity to reload user info. The
                                // cast assumes the host is a TabFriendActivity.
                                private void onFriendsSaved(TabFriendFragment fragment) throws Exception {
                                    fragment.loadFriendsAsync();
            
                                    if (getActivity() != null) {
                                        ((TabFriendActivity) getActivity()).loadUserInfo();
                                    }
                                }
            
            
                                @Override
                                public void onError(Call call, Exception e) {
                                    // When a page after the first fails, pageIndex drops back by
                                    // one. For example, a failed page 2 leaves pageIndex at 1, so
                                    // the next load-more asks for page 2 again.
                                    if (pageIndex == 0) {
                                        refreshLayout.c();
                                    } else {
                                        refreshLayout.d();
                                        pageIndex--;
                                    }
                                    ToastUtil.showNetError(TabFriendFragment.this.getActivity());
                                }
                            });
            
                }
            
                /**
                 * Receives the name-change broadcast and asks the server again without resetting
                 * pageIndex, so it fetches the page pageIndex currently points to.
                 */
                private class NameChangeReceiver extends BroadcastReceiver {
            
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (intent.getAction().equals("com.example.messengerNAME_CHANGE")) {
                            // 备注名改变了，直接刷新页面
                            requestFriends();
                        }
                    }
                }
            
                @Override
                protected int getLayoutId() {
                    return R.layout.fragment_tab_friend;
                }
            }
