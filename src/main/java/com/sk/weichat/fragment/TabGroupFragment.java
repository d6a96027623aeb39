/*
 * Shows the signed-in user's group chats in two collapsible sections, split on each room's isLook
 * flag: open groups when it is 0, common groups otherwise. A pull-to-refresh or a matching
 * RefreshEvent calls loadGroups, which fetches the room list, updates the user's role for each
 * room, stores the rooms through FriendDao, reads them back, sorts them by display name and fills
 * the two lists. For every common group it then calls loadRoom, whose applyRoomSettings saves that
 * room's settings to preferences and its members to the local database. The two lists are shared
 * with their adapters by reference, so they are cleared and refilled in place. initView must run
 * first, because it caches the user id and registers with EventBus; onDestroy unregisters.
 */
package com.sk.weichat.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.adapter.GroupListAdapter;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.RoomMember;
import com.sk.weichat.bean.message.MucRoom;
import com.sk.weichat.broadcast.BroadcastHelper;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.db.dao.OnCompletedListener;
import com.sk.weichat.db.dao.RoomMemberDao;
import com.sk.weichat.helper.ProgressDialogUtil;
import com.sk.weichat.sortlist.SortHelper;
import com.sk.weichat.sortlist.SortItem;
import com.sk.weichat.ui.base.BaseFragment;
import com.sk.weichat.ui.groupchat.TabSelectContactsActivity;
import com.sk.weichat.ui.message.MucChatActivity;
import com.sk.weichat.ui.message.TabFriendActivity;
import com.sk.weichat.ui.message.multi.RefreshEvent;
import com.sk.weichat.ui.message.search.NetSearchRoomsActivity;
import com.sk.weichat.util.AsyncLoader;
import com.sk.weichat.util.Constants;
import com.sk.weichat.util.PrefUtil;
import com.sk.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.callback.ListCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class TabGroupFragment extends BaseFragment {
    private SmartRefreshLayout refreshLayout;
    private String myUserId;
    private RecyclerView openGroupList;
    private RecyclerView commonGroupList;
    private TextView openGroupCountText;
    private TextView commonGroupCountText;
    private TextView createGroupButton;
    private LinearLayout openGroupLayout;
    private ImageView openGroupArrow;
    private LinearLayout commonGroupLayout;
    private ImageView commonGroupArrow;
    private RelativeLayout searchLayout;
    private View emptyTipsView;

    /**
     * Each list is the same instance passed to its adapter in initAdapters, so loadGroups must
     * clear and refill it rather than assign a new list, or the adapter would keep showing the old
     * rows.
     */
    private List<SortItem<Friend>> openGroupFriends = new ArrayList<>();
    private List<SortItem<Friend>> commonGroupFriends = new ArrayList<>();
    private GroupListAdapter openGroupAdapter;
    private GroupListAdapter commonGroupAdapter;
    /**
     * Passed to FriendDao.addRooms in loadGroups; the only message code it looks at is 0.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                alphaAnimation.setDuration(1000);
                alphaAnimation.setFillAfter(true);
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_group;
    }

    @Override
    public void finishRefresh() {
        refreshLayout.h();
    }

    @Override
    protected void initView() {
        // Cached once here and reused by loadGroups, both as the owner of stored rooms and for
        // role updates, so no load may start before initView.
        myUserId = accountSession.getSelf().getUserId();
        // Registered here and unregistered in onDestroy, so onRoomChanged receives events only
        // between these two points.
        EventBus.getDefault().register(this);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.h(0.4f);
        refreshLayout.g(false);
        refreshLayout.b(false);
        // Each pull on the refresh layout reloads the full room list from the server.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadGroups();
            }
        });
        searchLayout = (RelativeLayout) findViewById(R.id.layout_tab_friend_search);
        emptyTipsView = findViewById(R.id.linear_empty_tips);
        createGroupButton = (TextView) findViewById(R.id.tv_create_group);
        // Both views, and the two section headers below, route taps to this fragment's onClick.
        createGroupButton.setOnClickListener(this);
        searchLayout.setOnClickListener(this);

        openGroupLayout = (LinearLayout) findViewById(R.id.ll_open_group);
        openGroupArrow = (ImageView) findViewById(R.id.img_open_group);
        openGroupCountText = (TextView) findViewById(R.id.tv_open_group_count);
        openGroupList = (RecyclerView) findViewById(R.id.recy_open_group);
        openGroupList.setLayoutManager(new LinearLayoutManager(context));
        openGroupLayout.setOnClickListener(this);

        commonGroupLayout = (LinearLayout) findViewById(R.id.ll_common_group);
        commonGroupArrow = (ImageView) findViewById(R.id.img_common_group);
        commonGroupCountText = (TextView) findViewById(R.id.tv_common_group_count);
        commonGroupList = (RecyclerView) findViewById(R.id.recy_comment_group);
        commonGroupList.setLayoutManager(new LinearLayoutManager(context));
        commonGroupLayout.setOnClickListener(this);
        initAdapters();

    }

    private void initAdapters() {
        // 公开群聊
        openGroupAdapter = new GroupListAdapter(openGroupFriends);
        ((SimpleItemAnimator) openGroupList.getItemAnimator()).setSupportsChangeAnimations(false);
        openGroupAdapter.setHasStableIds(true);
        openGroupList.setAdapter(openGroupAdapter);
        openGroupAdapter.a(new BaseQuickAdapter.c() {
            @Override
            public void a(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes the same list the adapter was built on, so the Friend here
                // is the row that was tapped.
                Friend friend = openGroupFriends.get(position).getData();
                Intent intent = new Intent(getActivity(), MucChatActivity.class);
                intent.putExtra("userId", friend.getUserId());
                intent.putExtra("nickName", friend.getNickName());
                // The room is opened as a group chat, with the room's id passed under the "userId"
                // key.
                intent.putExtra("isGroupChat", true);
                startActivity(intent);
                // Broadcasts go out only when the room had unread messages, so other screens
                // recount after the chat opens; a room with 0 unread sends none.
                if (friend.getUnReadNum() > 0) {
                    BroadcastHelper.notifyUnreadChanged(getActivity());
                    BroadcastHelper.notifyMessageUiUpdate(getActivity());
                }
            }
        });
        // 普通群聊
        commonGroupAdapter = new GroupListAdapter(commonGroupFriends);
        commonGroupAdapter.a(new BaseQuickAdapter.c() {
            @Override
            public void a(BaseQuickAdapter adapter, View view, int position) {
                Friend friend = commonGroupFriends.get(position).getData();
                Intent intent = new Intent(getActivity(), MucChatActivity.class);
                intent.putExtra("userId", friend.getUserId());
                intent.putExtra("nickName", friend.getNickName());
                intent.putExtra("isGroupChat", true);
                startActivity(intent);
                if (friend.getUnReadNum() > 0) {
                    BroadcastHelper.notifyUnreadChanged(getActivity());
                    BroadcastHelper.notifyMessageUiUpdate(getActivity());
                }
            }
        });

        ((SimpleItemAnimator) commonGroupList.getItemAnimator()).setSupportsChangeAnimations(false);
        commonGroupAdapter.setHasStableIds(true);
        commonGroupList.setAdapter(commonGroupAdapter);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onRoomChanged(RefreshEvent event) {
        // All three codes are handled alike: reload the groups and ask the host to reload user
        // info. The cast means the host activity must be a TabFriendActivity, or a
        // ClassCastException follows.
        if (event.getCode() == 10002) {
            loadGroups();
            ((TabFriendActivity) getActivity()).loadUserInfo();
        } else if (event.getCode() == 111111) {
            loadGroups();
            ((TabFriendActivity) getActivity()).loadUserInfo();
        } else if (event.getCode() == 0) {
            loadGroups();
            ((TabFriendActivity) getActivity()).loadUserInfo();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_open_group: // 公开群聊
                // Each tap flips the list between visible and gone and swaps the arrow icon to
                // match; loadGroups later forces non-empty sections visible again.
                if (openGroupList.getVisibility() == View.VISIBLE) {
                    openGroupArrow.setBackgroundResource(R.mipmap.icon_group_arrow_close);
                    openGroupList.setVisibility(View.GONE);
                } else {
                    openGroupArrow.setBackgroundResource(R.mipmap.icon_group_arrow_open);
                    openGroupList.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ll_common_group: // 普通群聊
                if (commonGroupList.getVisibility() == View.VISIBLE) {
                    commonGroupArrow.setBackgroundResource(R.mipmap.icon_group_arrow_close);
                    commonGroupList.setVisibility(View.GONE);
                } else {
                    commonGroupArrow.setBackgroundResource(R.mipmap.icon_group_arrow_open);
                    commonGroupList.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_create_group: // 创建群聊
                startActivity(new Intent(getActivity(), TabSelectContactsActivity.class));
                break;
            case R.id.layout_tab_friend_search: // 搜索
                // The room search opens with an empty "search_user" extra.
                startActivity(new Intent(context, NetSearchRoomsActivity.class).putExtra("search_user", ""));
                break;
            default:
                break;
        }
    }

    /**
     * 查询群
     *
     * @param roomJid 群的 roomId
     */
    private void loadRoom(final String roomJid) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", accountSession.getSelfStatus().accessToken);
        params.put("roomId", roomJid);
        params.put("pageSize", Constants.ROOM_MEMBER_PAGE_SIZE);

        HttpUtils.get()
                .url(accountSession.getConfig().roomGetUrl)
                .params(params)
                .build()
                .execute(new BaseCallback<MucRoom>(MucRoom.class) {

                    @Override
                    public void onResponse(ObjectResult<MucRoom> result) {
                        // A showing progress dialog is dismissed on success, on failure and on
                        // network error alike, whoever opened it.
                        if (ProgressDialogUtil.isShowing()) {
                            ProgressDialogUtil.dismiss();
                        }
                        // Only result code 1 with non-null data counts as success; anything else
                        // shows the generic data-error toast and saves nothing.
                        if (result.getResultCode() == 1 && result.getData() != null) {
                            MucRoom mucRoom = result.getData();
                            applyRoomSettings(mucRoom);
                        } else {
                            ToastUtil.showErrorData(getContext());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        if (ProgressDialogUtil.isShowing()) {
                            ProgressDialogUtil.dismiss();
                        }
                        ToastUtil.showNetError(getContext());
                    }
                });
    }

    /**
     * Saves a room's settings and members locally. The flags go to MyApplication and to
     * preferences whose keys end with the room's jid, so each room keeps its own values; a server
     * value of 1 stores true and any other value stores false.
     */
    private void applyRoomSettings(MucRoom mucRoom) {
        // 特殊设置
        MyApplication.getInstance().saveGroupSettings(
                mucRoom.getJid(),
                mucRoom.getShowRead(),
                mucRoom.getAllowSendCard(),
                mucRoom.getAllowConference(),
                mucRoom.getAllowSpeakCourse(),
                mucRoom.getTalkTime()
        );
        // 是否需要群主同意  true需要  false不需要
        PrefUtil.putBoolean(MyApplication.getContext(), "is_need_owner_allow_normal_invite_friend" + mucRoom.getJid(),
                mucRoom.getIsNeedVerify() == 1 ? true : false);
        // 允许普通成员上传群文件
        PrefUtil.putBoolean(MyApplication.getContext(), "is_allow_normal_send_upload" + mucRoom.getJid(),
                mucRoom.getAllowUploadFile() == 1 ? true : false);

        // 群成员
        List<RoomMember> friend = new ArrayList<>();
        // A room without a member list still has its settings saved; only the member step is
        // skipped.
        if (mucRoom.getMembers() != null) {
            for (int i = 0; i < mucRoom.getMembers().size(); i++) {
                RoomMember roomMember = new RoomMember();
                roomMember.setRoomId(mucRoom.getId());
                roomMember.setUserId(mucRoom.getMembers().get(i).getUserId());
                roomMember.setUserName(mucRoom.getMembers().get(i).getNickName());
                // The card name falls back to the nickname when the remark name is empty, e.g.
                // remark "" and nickname "Ann" gives card "Ann"; remark "Boss" gives "Boss".
                if (TextUtils.isEmpty(mucRoom.getMembers().get(i).getRemarkName())) {
                    roomMember.setCardName(mucRoom.getMembers().get(i).getNickName());
                } else {
                    roomMember.setCardName(mucRoom.getMembers().get(i).getRemarkName());
                }
                roomMember.setRole(mucRoom.getMembers().get(i).getRole());
                roomMember.setCreateTime(mucRoom.getMembers().get(i).getCreateTime());
                friend.add(roomMember);
            }
        }

        // Members are built on the calling thread, then written one by one in the background under
        // the room's id rather than its jid.
        AsyncLoader.runInBackground(this, callback -> {
            // 将服务器返回的群成员保存到本地数据库
            for (int i = 0; i < friend.size(); i++) {
                RoomMemberDao.getInstance().saveSingleRoomMember(mucRoom.getId(), friend.get(i));
            }
        });
    }


    /**
     * Requests up to 1000 rooms in one page (index 0, type "0") and rebuilds both sections from
     * the rooms stored locally, not from the response list directly.
     */
    private void loadGroups() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", accountSession.getSelfStatus().accessToken);
        params.put("type", "0");
        params.put("pageIndex", "0");
        params.put("pageSize", "1000");

        HttpUtils.get()
                .url(accountSession.getConfig().roomListUrl)
                .params(params)
                .build()
                .execute(new ListCallback<MucRoom>(MucRoom.class) {

                    @Override
                    public void onListResponse(ArrayResult<MucRoom> result) {
                        if (result.getResultCode() == 1) {
                            // For each returned room, the user's role from that room's member
                            // entry is written to the local member table before the rooms
                            // themselves are stored.
                            for (int i = 0; i < result.getData().size(); i++) {
                                RoomMemberDao.getInstance().updateRoomMemberRole(result.getData().get(i).getId(),
                                        myUserId, result.getData().get(i).getMember().getRole());
                            }
                            // The screen is rebuilt only in the completion callback, after
                            // addRooms has finished storing the rooms.
                            FriendDao.getInstance().addRooms(handler, myUserId, result.getData(), new OnCompletedListener() {
                                @Override
                                public void onCompleted() {
                                    // If the session has logged out by the time storage completes,
                                    // nothing on screen changes and the refresh layout is left
                                    // untouched.
                                    if (accountSession.isLoggedIn()) {
                                        List<Friend> friends = FriendDao.getInstance().getAllRooms(myUserId);
                                        for (int j = 0; j < friends.size(); j++) {
                                            // Each stored room has its friend time reset to 0.
                                            accountSession.updateFriendTime(friends.get(j).getUserId(), 0L);
                                        }

                                        Map<String, Integer> indexOrderSP = new HashMap<>();
                                        // Rooms are sorted by getShowName; the order map starts
                                        // empty for each load.
                                        List<SortItem<Friend>> sortItemFriends = SortHelper.sort(friends,
                                                indexOrderSP, friend -> friend.getShowName());

                                        // The empty-state view is shown only when no rooms were
                                        // found.
                                        if (sortItemFriends != null && sortItemFriends.size() > 0) {
                                            emptyTipsView.setVisibility(View.GONE);
                                        } else {
                                            emptyTipsView.setVisibility(View.VISIBLE);
                                        }
                                        // Both lists are cleared in place so the adapters, which
                                        // hold these instances, see only the new rows.
                                        openGroupFriends.clear();
                                        commonGroupFriends.clear();

                                        for (int j = 0; j < sortItemFriends.size(); j++) {
                                            // isLook 0 puts a room in the open list and any other
                                            // value puts it in the common list; for example values
                                            // 0, 1, 0 give labels "公开群聊（2）" and "普通群聊（1）".
                                            if (sortItemFriends.get(j).getData().getIsLook() == 0) {
                                                openGroupFriends.add(sortItemFriends.get(j));
                                            } else {
                                                commonGroupFriends.add(sortItemFriends.get(j));
                                            }
                                        }
                                        openGroupCountText.setText("公开群聊（" + openGroupFriends.size() + "）");
                                        commonGroupCountText.setText("普通群聊（" + commonGroupFriends.size() + "）");

                                        openGroupAdapter.notifyDataSetChanged();
                                        commonGroupAdapter.notifyDataSetChanged();

                                        // An empty section hides both its header and its list; a
                                        // non-empty one shows both, which re-expands a list the
                                        // user had collapsed.
                                        if (openGroupFriends.size() == 0) {
                                            openGroupLayout.setVisibility(View.GONE);
                                            openGroupList.setVisibility(View.GONE);
                                        } else {
                                            openGroupLayout.setVisibility(View.VISIBLE);
                                            openGroupList.setVisibility(View.VISIBLE);
                                        }

                                        if (commonGroupFriends.size() == 0) {
                                            commonGroupLayout.setVisibility(View.GONE);
                                            commonGroupList.setVisibility(View.GONE);
                                        } else {
                                            commonGroupLayout.setVisibility(View.VISIBLE);
                                            commonGroupList.setVisibility(View.VISIBLE);
                                        }

                                        // The same refresh-layout call is made on failure and on
                                        // network error, so every outcome that rebuilds or gives
                                        // up ends the same way.
                                        refreshLayout.c();
                                        // One loadRoom request per common group; open groups are
                                        // not fetched. With 3 common groups, 3 requests go out and
                                        // their responses may arrive in any order.
                                        for (int i = 0; i < commonGroupFriends.size(); i++) {
                                            loadRoom(commonGroupFriends.get(i).getData().getRoomId());
                                        }
                                    }
                                }
                            });
                        } else {
                            // A non-1 result code shows the server's own message, and the previous
                            // lists stay on screen.
                            refreshLayout.c();
                            ToastUtil.showToast(getActivity(), result.getResultMsg());
                        }
                    }

                    @Override
                    public void onListError(Call call, Exception e) {
                        // On a network error both sections keep their previous contents.
                        refreshLayout.c();
                        ToastUtil.showNetError(getActivity());
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in initView, so a destroyed fragment gets no more
        // RefreshEvents.
        EventBus.getDefault().unregister(this);
    }
}
