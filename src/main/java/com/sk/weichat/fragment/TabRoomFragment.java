/*
 * Shows the signed-in user's group chats in a pull-to-refresh list with a letter side bar. A
 * server fetch (fetchRoomList) stores rooms through FriendDao, and its completion triggers
 * loadRooms, which reads the stored rooms on a background task, sorts them by show name and posts
 * showRooms to the UI thread. showRooms swaps the list data and starts fetchRoomInfo for each room
 * whose members are not yet stored locally. Reloads requested while the fragment is not resumed
 * are deferred through needRefresh until onResume. A broadcast receiver registered in initViews
 * also triggers refreshRooms.
 */
package com.sk.weichat.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sk.weichat.Logger;
import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.adapter.FriendListAdapter;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.RoomMember;
import com.sk.weichat.bean.message.MucRoom;
import com.sk.weichat.broadcast.BroadcastActions;
import com.sk.weichat.broadcast.BroadcastHelper;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.db.dao.OnCompletedListener;
import com.sk.weichat.db.dao.RoomMemberDao;
import com.sk.weichat.sortlist.FriendSortList;
import com.sk.weichat.sortlist.SideBar;
import com.sk.weichat.sortlist.SortHelper;
import com.sk.weichat.sortlist.SortItem;
import com.sk.weichat.ui.base.CoreManager;
import com.sk.weichat.ui.base.EasyFragment;
import com.sk.weichat.ui.groupchat.SelectContactsActivity;
import com.sk.weichat.ui.message.MucChatActivity;
import com.sk.weichat.util.AsyncLoader;
import com.sk.weichat.util.Constants;
import com.sk.weichat.util.PrefUtil;
import com.sk.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.callback.ListCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class TabRoomFragment extends EasyFragment {

    LinearLayout emptyLayout;
    /**
     * 用于展示群聊的List
     */
    private PullToRefreshListView roomListView;
    private FriendListAdapter roomAdapter;
    private SideBar sideBar;
    private TextView letterDialog;
    /**
     * First visible row index seen by the previous onScroll call, compared with the current one to
     * tell scroll direction.
     */
    private int lastScrollIndex;
    private String userId;
    private Handler uiHandler = new Handler();
    /**
     * Starts true so the first onResume after the views exist loads stored rooms; refreshRooms
     * sets it again when a reload arrives while the fragment is paused.
     */
    private boolean needRefresh = true;
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only this action reloads the list; any other action delivered through the registered
            // filter is ignored.
            if (action.equals("com.evrinia.yueliao.action.muc_group.update")) {
                refreshRooms();
            }

        }
    };
    /**
     * Message 0 fades the letter hint from full to zero opacity over 1000 ms; showLetterHint
     * schedules it.
     */
    private Handler hideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
                anim.setDuration(1000);
                anim.setFillAfter(true);
                letterDialog.startAnimation(anim);
                letterDialog.setVisibility(View.GONE);
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Backing list for row clicks; showRooms replaces it with each new sorted list and passes the
     * same list to the adapter, so click indexes and adapter rows stay aligned.
     */
    private List<SortItem<Friend>> friendList = new ArrayList<>();
    private FriendSortList<Friend> friendIndex = new FriendSortList<>();


    @Override
    protected void initData(Bundle savedInstanceState, boolean isUserVisibleHint) {
        // userId is set even when the fragment is not visible, but views are built only when it
        // is; until then roomListView stays null.
        userId = coreManager.getSelf().getUserId();
        if (!isUserVisibleHint) {
            return;
        }
        initViews();
    }

    /**
     * Loads at once when resumed, otherwise only marks needRefresh so the next onResume performs
     * the load.
     */
    public void refreshRooms() {
        // 刷新群列表
        if (isResumed()) {
            loadRooms();
        } else {
            needRefresh = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null list means initViews has not run, so there is nothing to fill yet and needRefresh
        // stays set.
        if (needRefresh && roomListView != null) {
            loadRooms();
            needRefresh = false;
        }
    }

    @Override
    public void onDestroy() {
        try {
            getActivity().unregisterReceiver(updateReceiver);
        } catch (IllegalArgumentException e) {
            // initViews never ran, so the receiver was not registered.
        }
        super.onDestroy();
    }

    private void initViews() {
        emptyLayout = (LinearLayout) findViewById(R.id.linear_empty_group);
        roomListView = (PullToRefreshListView) findViewById(R.id.refresh_room_layout);

        roomAdapter = new FriendListAdapter(getActivity(), friendList);

        // Only pulling down from the top triggers a refresh, and that refresh goes to the server,
        // not just the local store.
        roomListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        roomListView.getRefreshableView().setAdapter(roomAdapter);
        roomListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // 刷新群列表
                fetchRoomList();
            }
        });
        // A server fetch starts as soon as the views exist; when it completes, the list is
        // reloaded from the local store through loadRooms.
        fetchRoomList();
        roomListView.setOnItemClickListener((parent, view, position, id) -> onRoomClick(parent, view, position, id));
        sideBar = (SideBar) findViewById(R.id.sidebar);
        letterDialog = (TextView) findViewById(R.id.text_dialog);
        sideBar.setTextView(letterDialog);

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnLetterChangedListener() {
            @Override
            public void onLetterChanged(String s) {
                // The first character of the touched letter is looked up in the adapter; -1 means
                // no room starts with it, so neither the list nor the hint changes.
                int position = roomAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    ((ListView) roomListView.getRefreshableView()).setSelection(position);
                    showLetterHint(s);
                }
            }
        });

        roomListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 列表已滚到底部时不更新字母
                if (firstVisibleItem + visibleItemCount != totalItemCount) {
                    String sortLetter = roomAdapter.getLetterAt(firstVisibleItem);
                    if (sortLetter != null && !sortLetter.equals("")) {
                        sideBar.setSelectedLetter(sortLetter);


                        // Row 0 has no previous row to compare, so no hint is shown there; the
                        // side bar still gets its letter above.
                        if (firstVisibleItem != 0) {
                            String preSortLetter = roomAdapter.getLetterAt(firstVisibleItem - 1);
                            String nextSortLetter = roomAdapter.getLetterAt(firstVisibleItem + 1);

                            // Scrolling down from row 4 to row 5, the hint shows only if row 5's
                            // letter differs from row 4's; scrolling up from row 6 to row 5, it
                            // shows only if row 5's letter differs from row 6's.
                            if (lastScrollIndex < firstVisibleItem) {
                                // 向下滑动
                                if (!sortLetter.equals(preSortLetter)) {
                                    showLetterHint(sortLetter);
                                }

                            } else if (lastScrollIndex > firstVisibleItem) {
                                // 向上滑动
                                if (!sortLetter.equals(nextSortLetter)) {
                                    showLetterHint(sortLetter);
                                }
                            }
                        }
                    }
                }

                // Recorded after the checks so the next call compares against this position,
                // including calls made at the list bottom.
                lastScrollIndex = firstVisibleItem;
            }
        });

        findViewById(R.id.tv_create_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SelectContactsActivity.class));
            }
        });
        // The receiver is registered only here, so onDestroy has to tolerate it never having been
        // registered.
        getActivity().registerReceiver(updateReceiver, BroadcastActions.getFilter());
    }

    private void onRoomClick(AdapterView<?> parent, View view, int position, long id) {
        // The row id, not the position, is cast to an index into friendList.
        Friend room = friendList.get((int) id).getBean();

        Intent intent = new Intent(getActivity(), MucChatActivity.class);
        intent.putExtra("userId", room.getUserId());
        intent.putExtra("nickName", room.getNickName());
        intent.putExtra("isGroupChat", true);
        startActivity(intent);
        // Both broadcasts go out only if the room had unread messages at the moment it was
        // clicked.
        if (room.getUnReadNum() > 0) {
            BroadcastHelper.sendUnreadChanged(getActivity());
            BroadcastHelper.sendUiRefresh(getActivity());
        }
    }

    private void loadRooms() {
        // Error path: logs the failure and shows a toast on the UI thread; the list is left as it
        // was.
        AsyncLoader.doAsync(this, e -> {
            Logger.error("加载数据失败，", e);
            AsyncLoader.runOnUiThread(requireContext(), context -> {
                ToastUtil.showToast(context, R.string.data_exception);
            });
        }, callback -> {
            long start = System.currentTimeMillis();
            List<Friend> list = FriendDao.getInstance().getAllRooms(userId);
            Map<String, Integer> existMap = new HashMap<>();
            // SortHelper fills existMap while building the sorted list; the map is later handed to
            // the side bar.
            List<SortItem<Friend>> sortList = SortHelper.toSortList(list, existMap, Friend::getShowName);
            // The UI update is held until at least 200 ms after the load started: a 50 ms query
            // and sort gives a 150 ms delay, while 250 ms gives -50, which is clamped to 0.
            final int viewSwitchTimeGuide = 200;
            long delay = viewSwitchTimeGuide - (System.currentTimeMillis() - start);
            if (delay < 0) {
                delay = 0;
            }
            callback.postToUi((AsyncLoader.UiTask<TabRoomFragment>) fragment -> showRooms(existMap, sortList, fragment), delay);
        });
    }

    private void showRooms(Map<String, Integer> existMap, List<SortItem<Friend>> sortList, TabRoomFragment fragment) throws Exception {
        sideBar.setExistMap(existMap);
        // The field is replaced before setData so row clicks index the same list the adapter
        // shows.
        friendList = sortList;

        if (sortList != null && sortList.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            sideBar.setVisibility(View.VISIBLE);
            // The side bar highlights the first room's letter, since the sorted list starts at
            // that letter.
            sideBar.setSelectedLetter(sortList.get(0).getFirstLetter());
            roomListView.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            sideBar.setVisibility(View.GONE);
            roomListView.setVisibility(View.GONE);
        }
        // Stops the refresh spinner on both the empty and the non-empty path.
        roomListView.onRefreshComplete();
        roomAdapter.setData(sortList);
        // Each room without locally stored member IDs triggers its own room-info request, so n
        // such rooms cause n requests.
        for (int i = 0; i < friendList.size(); i++) {
            List<String> memberList = RoomMemberDao.getInstance().getMemberIds(friendList.get(i).getBean().getRoomId(), CoreManager.requireSelf(getActivity()).getUserId());
            if (memberList == null || memberList.size() < 1) {// 如果未保存到群组
                fetchRoomInfo(friendList.get(i).getBean().getRoomId());
            }
        }
    }

    /**
     * 获取群信息
     */
    private void fetchRoomInfo(String roomId) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("roomId", roomId);
        params.put("pageSize", Constants.MEMBER_PAGE_SIZE);
        HttpUtils.get().url(coreManager.getConfig().roomGetUrl)
                .params(params)
                .build()
                .execute(new BaseCallback<MucRoom>(MucRoom.class) {
                    @Override
                    public void onResponse(ObjectResult<MucRoom> result) {
                        // Success needs result code 1 and non-null data; anything else shows a
                        // data-error toast and stores nothing.
                        if (result.getResultCode() == 1 && result.getData() != null) {
                            MucRoom room = result.getData();
                            saveRoomSettings(room);
                        } else {
                            ToastUtil.showDataError(getContext());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showNetError(getContext());
                    }
                });
    }

    /**
     * 保存群属性
     */
    private void saveRoomSettings(final MucRoom room) {

        // Per-room flags are stored under the room's jid and saved before the member list is
        // built.
        MyApplication.getInstance().saveRoomFlags(room.getJid(), room.getShowRead(), room.getAllowSendCard(),
                room.getAllowConference(), room.getAllowSpeakCourse(), room.getTalkTime());

        // Each flag becomes true only when the server value equals 1; any other value stores
        // false.
        PrefUtil.putBoolean(MyApplication.getContext(), "is_need_owner_allow_normal_invite_friend" + room.getJid(),
                room.getIsNeedVerify() == 1);
        PrefUtil.putBoolean(MyApplication.getContext(), "is_allow_normal_send_upload" + room.getJid(), room.getAllowUploadFile() == 1);
        final List<RoomMember> roomMembers = new ArrayList<>();
        for (int i = 0; i < room.getMembers().size(); i++) {
            RoomMember cookie = new RoomMember();
            cookie.setRoomId(room.getId());
            cookie.setUserId(room.getMembers().get(i).getUserId());
            cookie.setUserName(room.getMembers().get(i).getNickName());
            // The card name uses the remark name and falls back to the nickname when the remark is
            // null or empty.
            if (TextUtils.isEmpty(room.getMembers().get(i).getRemarkName())) {
                cookie.setCardName(room.getMembers().get(i).getNickName());
            } else {
                cookie.setCardName(room.getMembers().get(i).getRemarkName());
            }
            cookie.setRole(room.getMembers().get(i).getRole());
            cookie.setCreateTime(room.getMembers().get(i).getCreateTime());
            roomMembers.add(cookie);
        }

        // Member rows are written on a background task, so the notifyDataSetChanged below can run
        // before they are saved.
        AsyncLoader.runAsync(this, callback -> saveRoomMembers(roomMembers, room, callback));

        roomAdapter.notifyDataSetChanged();

    }

    /**
     * Static, so it works only on its arguments; members are saved one at a time in list order
     * under the room's id.
     */
    private static void saveRoomMembers(List<RoomMember> roomMembers, MucRoom room, AsyncLoader.TaskCallback callback) throws Exception {
        for (int i = 0; i < roomMembers.size(); i++) {
            RoomMemberDao.getInstance().saveMember(room.getId(), roomMembers.get(i));
        }
    }

    private void showLetterHint(String s) {
        letterDialog.setText(s);
        letterDialog.setVisibility(View.VISIBLE);

        // Removing the pending message restarts the 100 ms timer, so rapid letter changes keep the
        // hint visible until 100 ms after the last one.
        hideHandler.removeMessages(0);
        hideHandler.sendEmptyMessageDelayed(0, 100);
    }

    /**
     * 获取群列表
     */
    private void fetchRoomList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        // A single request with pageIndex 0 and pageSize 1000 returns at most 1000 rooms, and no
        // further pages are requested.
        params.put("type", "0");
        params.put("pageIndex", "0");
        params.put("pageSize", "1000");

        HttpUtils.get().url(coreManager.getConfig().roomListUrl)
                .params(params)
                .build()
                .execute(new ListCallback<MucRoom>(MucRoom.class) {
                    @Override
                    public void onResponse(ArrayResult<MucRoom> result) {
                        if (result.getResultCode() == 1) {
                            // Stored rooms are written through FriendDao with the UI handler; the
                            // completion step runs only if the user is still logged in.
                            FriendDao.getInstance().addRooms(uiHandler, userId, result.getData(), new OnCompletedListener() {
                                @Override
                                public void onCompleted() {
                                    if (coreManager.isLogin()) {
                                        // 把群聊也记录时间戳
                                        List<Friend> friends = FriendDao.getInstance().getAllRooms(userId);
                                        for (int i = 0; i < friends.size(); i++) {
                                            // Each room's timeSend is recorded in coreManager
                                            // under the room's user id before the list is
                                            // reloaded.
                                            coreManager.saveTimeSend(friends.get(i).getUserId(), friends.get(i).getTimeSend());
                                        }
                                        loadRooms();
                                    }

                                }
                            });
                        } else {
                            // A result code other than 1 only stops the spinner; the stored rooms
                            // and the shown list stay unchanged.
                            roomListView.onRefreshComplete();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // On a network failure the spinner is stopped so the pull gesture can be
                        // retried.
                        ToastUtil.showNetError(getActivity());
                        roomListView.onRefreshComplete();
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        // This layout must contain every view id looked up in initViews, or those lookups return
        // null.
        return R.layout.fragment_group;
    }

}
