/*
 * Shows the user's group chats in a RecyclerView as a search row followed by two collapsible
 * sections, filled from a room-list request and the local friend database. A pull to refresh, or a
 * RefreshEvent of type 10002, 111111 or 0, calls loadGroups. That method sends the request,
 * records the user's role in each room and saves the rooms through FriendDao, then reads them
 * back, sorts them and splits them by getIsLook into publicFriends (value 0) and privateFriends.
 * Each list drives a GroupListAdapter placed under a SectionHeaderAdapter; the headers share
 * SectionState objects with the fragment, and tapping one header expands it while collapsing the
 * other. For every room in publicFriends, loadRoomInfo fetches details and applyRoomSettings
 * stores its settings and members, which the row adapter later reads when it counts members and
 * picks a role badge.
 */
package com.sk.weichat.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.a.k;
import com.alibaba.android.vlayout.a.r;
import com.alibaba.android.vlayout.a.t;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.RoomMember;
import com.sk.weichat.bean.message.MucRoom;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.db.dao.OnCompleteListener;
import com.sk.weichat.db.dao.RoomMemberDao;
import com.sk.weichat.ui.base.BaseFragment;
import com.sk.weichat.ui.base.BaseActivity2;
import com.sk.weichat.ui.groupchat.TabSelectContactsActivity;
import com.sk.weichat.ui.message.MucChatActivity;
import com.sk.weichat.ui.message.TabFriendActivity;
import com.sk.weichat.ui.message.multi.RoomInfoActivity;
import com.sk.weichat.ui.message.search.NetSearchRoomsActivity;
import com.sk.weichat.util.ImageLoadUtil;
import com.sk.weichat.util.PrefUtil;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.util.ClickUtil;
import com.sk.weichat.util.AsyncLoader;
import com.sk.weichat.util.Constants;
import com.sk.weichat.sortlist.SortHelper;
import com.sk.weichat.sortlist.SortItem;
import com.sk.weichat.broadcast.BroadcastHelper;
import com.sk.weichat.helper.AvatarLoader;
import com.sk.weichat.db.LocalizedStrings;
import com.sk.weichat.ui.message.multi.RefreshEvent;
import com.sk.weichat.ui.mucfile.adapter.DividerAdapter;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.ListCallback;
import com.xuan.xuanhttplibrary.okhttp.callback.ObjectCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 群组
 */
public class TabGroupFragment2 extends BaseFragment implements View.OnClickListener {
    private RecyclerView recyclerView;
    /**
     * Hosts every section adapter in the order held by the adapters list; it is built around the
     * VirtualLayoutManager in initViews.
     */
    private DelegateAdapter delegateAdapter;

    /**
     * Expanded flag and title of each section. The matching SectionHeaderAdapter holds these same
     * objects and reads them on every bind, so the fragment changes their fields and then notifies
     * the header; it never replaces the objects.
     */
    private SectionState publicSection;
    private SectionState privateSection;

    /**
     * Sorted rooms with getIsLook() == 0 and all other rooms. Both lists are rebuilt from the
     * database on each completed load, and a header tap uses them to refill a collapsed section.
     */
    private List<SortItem<Friend>> publicFriends = new ArrayList<>();
    private List<SortItem<Friend>> privateFriends = new ArrayList<>();

    /**
     * Each section pairs a one-row header with a row list; the header's click listener is set
     * again on every load in which that section has rooms.
     */
    private SectionHeaderAdapter publicHeaderAdapter;
    private GroupListAdapter publicAdapter;

    private SectionHeaderAdapter privateHeaderAdapter;
    private GroupListAdapter privateAdapter;

    private SmartRefreshLayout refreshLayout;

    /**
     * Adapters shown by delegateAdapter, in order: the search row first, then each section's
     * header, rows and divider. A section's three adapters are appended once, when it first has
     * rooms, so the on-screen order of the sections follows the order in which they first became
     * non-empty.
     */
    LinkedList<DelegateAdapter.Adapter> adapters = new LinkedList<>();

    /**
     * Passed to FriendDao.saveFriends together with the completion listener in loadGroups.
     */
    Handler handler = new Handler();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the views are set up so the SectionState objects exist when initViews hands
        // them to the header adapters, which keep those exact references.
        initSections();
    }

    private void initSections() {
        publicSection = new SectionState();
        privateSection = new SectionState();
    }

    @Override
    protected void initViews() {
        // Registered here and unregistered in onDestroy, so onMessageEvent can trigger reloads for
        // as long as the fragment lives.
        EventBus.getDefault().register(this);
        refreshLayout = (SmartRefreshLayout) findView(R.id.refresh_layout);
        refreshLayout.h(0.4f);
        refreshLayout.b(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Uses the same arguments as every event-driven reload: one request for page 0
                // with up to 1000 rooms.
                loadGroups(0, 1000);
            }
        });
        recyclerView = (RecyclerView) findView(R.id.recyclerview);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        VirtualLayoutManager layoutManager = new VirtualLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        delegateAdapter = new DelegateAdapter(layoutManager, false);
        recyclerView.setAdapter(delegateAdapter);
        // Only the search row is attached now. The section adapters are created here but attached
        // later in loadGroups, once their list has rooms, so an empty section shows no header at
        // first.
        SearchHeadAdapter searchHeadAdapter = new SearchHeadAdapter(getActivity());
        publicHeaderAdapter = new SectionHeaderAdapter(getActivity(), publicSection);
        privateHeaderAdapter = new SectionHeaderAdapter(getActivity(), privateSection);

        publicAdapter = new GroupListAdapter(getActivity());
        privateAdapter = new GroupListAdapter(getActivity());
        adapters.add(searchHeadAdapter);
        delegateAdapter.b(adapters);
        delegateAdapter.notifyDataSetChanged();
        // The create-group button opens contact selection in TabSelectContactsActivity.
        findView(R.id.tv_create_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), TabSelectContactsActivity.class));
            }
        });
    }

    @Override
    public void finishRefresh() {
        refreshLayout.h();
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_group2;
    }

    /**
     * Requests one room's details with the session token and a page size. When the result code is
     * 1 and data is present, the room goes to applyRoomSettings; otherwise a result-error toast is
     * shown, and a failed request shows a network-error toast. loadGroups calls this once per
     * public room, so 5 public rooms mean 5 requests.
     */
    private void loadRoomInfo(String roomJid) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", BaseActivity2.getSelfStatus(getActivity()).accessToken);
        params.put("roomId", roomJid);
        params.put("pageSize", Constants.PAGE_SIZE);
        HttpUtils.get().url(BaseActivity2.getConfig(getActivity()).roomGetUrl).params(params).build()
                .execute(new ObjectCallback<MucRoom>(MucRoom.class) {
                    @Override
                    public void onResponse(ObjectResult<MucRoom> result) {
                        if (result.getResultCode() == 1 && result.getData() != null) {
                            MucRoom mucRoom = result.getData();
                            applyRoomSettings(mucRoom);

                        } else {
                            ToastUtil.showResultError(getContext());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e1) {
                        ToastUtil.showNetworkError(getContext());
                    }
                });
    }

    private void applyRoomSettings(MucRoom room) {
        // Stores the room's read, card, conference, course and talk-time settings in
        // MyApplication, keyed by the room jid.
        MyApplication.getInstance().saveRoomSettings(room.getJid(), room.getShowRead(), room.getAllowSendCard(),
                room.getAllowConference(), room.getAllowSpeakCourse(), room.getTalkTime());

        // Both preference keys are a fixed prefix followed by the jid. Each flag is true only when
        // the server value is exactly 1, so a value of 0 or 2 stores false.
        PrefUtil.putBoolean(MyApplication.getContext(), "is_need_owner_allow_normal_invite_friend"
                        + room.getJid(),
                room.getIsNeedVerify() == 1);
        PrefUtil.putBoolean(MyApplication.getContext(), "is_allow_normal_send_upload"
                + room.getJid(), room.getAllowUploadFile() == 1);

        // Copies each server member into a RoomMember tagged with the room id. When the remark
        // name is null or empty, the card name falls back to the nickname. If getMembers() is
        // null, the list stays empty and nothing is saved.
        List<RoomMember> mList = new ArrayList<RoomMember>();
        if (room.getMembers() != null) {
            for (int i = 0; i < room.getMembers().size(); i++) {
                RoomMember member = new RoomMember();
                member.setRoomId(room.getId());
                member.setUserId(room.getMembers().get(i).getUserId());
                member.setUserName(room.getMembers().get(i).getNickName());
                if (TextUtils.isEmpty(room.getMembers().get(i).getRemarkName())) {
                    member.setCardName(room.getMembers().get(i).getNickName());
                } else {
                    member.setCardName(room.getMembers().get(i).getRemarkName());
                }
                member.setRole(room.getMembers().get(i).getRole());
                member.setCreateTime(room.getMembers().get(i).getCreateTime());
                mList.add(member);
            }
        }

        // The saves are handed to AsyncLoader.execute with this fragment. mList is fully built
        // before this call and is not changed afterwards.
        AsyncLoader.execute(this, ref -> {
            for (int i = 0; i < mList.size(); i++) {
                RoomMemberDao.getInstance().save(room.getId(), mList.get(i));
            }
        });
    }

    /**
     * Fetches one page of rooms with type "0". On result code 1 it updates roles, saves the rooms
     * and rebuilds both sections in the completion listener. For any other code or a request error
     * it only signals the refresh layout (and shows a toast on error), so the sections keep their
     * previous contents.
     */
    private void loadGroups(int pageIndex, int pageSize) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", BaseActivity2.getSelfStatus(getActivity()).accessToken);
        params.put("type", "0");
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(pageSize));
        HttpUtils.get().url(BaseActivity2.getConfig(getActivity()).roomListUrl)
                .params(params)
                .build()
                .execute(new ListCallback<MucRoom>(MucRoom.class) {
                    @Override
                    public void onListResult(ArrayResult<MucRoom> result) {
                        if (result.getResultCode() == 1) {
                            // Records the signed-in user's role in each returned room, taken from
                            // the room's getMember(), before the rooms are saved.
                            for (int i = 0; i < result.getData().size(); i++) {
                                RoomMemberDao.getInstance().updateRole(result.getData().get(i).getId(), userInfo.get().getUserId(), result.getData().get(i).getMember().getRole());
                            }
                            // The sections are rebuilt only after saveFriends reports completion,
                            // because the lists are read back from FriendDao rather than taken
                            // from the response.
                            FriendDao.getInstance().saveFriends(handler, userInfo.get().getUserId(), result.getData(), new OnCompleteListener() {
                                @Override
                                public void onCompleted() {
                                    // When the user is not logged in, nothing below is rebuilt and
                                    // the lists keep their old contents, which the empty-tips
                                    // check then uses.
                                    if (userInfo.isLoggedIn()) {
                                        List<Friend> friends = FriendDao.getInstance().findFriends(userInfo.get().getUserId());
                                        for (int i = 0; i < friends.size(); i++) {
                                            // Every stored room's state is reset to 0L through
                                            // userInfo before the lists are built.
                                            userInfo.updateFriendState(friends.get(i).getUserId(), 0L);
                                        }

                                        // SortHelper orders the rooms by getShowName, and the
                                        // split below keeps that order within each section.
                                        List<SortItem<Friend>> sortItemList = SortHelper.sort(friends, new HashMap<>(), Friend::getShowName);

                                        publicFriends.clear();
                                        privateFriends.clear();
                                        for (int i = 0; i < sortItemList.size(); i++) {
                                            // A value of 0 goes to the public list and any other
                                            // value to the private one. For example, rooms with
                                            // values 0, 1, 0 give 2 public and 1 private.
                                            if (sortItemList.get(i).getBean().getIsLook() == 0) {
                                                publicFriends.add(sortItemList.get(i));
                                            } else {
                                                privateFriends.add(sortItemList.get(i));
                                            }
                                        }
                                        // A load that finds public rooms always opens the public
                                        // section, refills its rows and puts the count in the
                                        // title; for example, 3 rooms give "公开群聊 (3)".
                                        if (publicFriends.size() > 0) {
                                            publicSection.expanded = true;
                                            publicSection.title = "公开群聊 (" + publicFriends.size() + ")";
                                            // A header tap toggles the section. Collapsing empties
                                            // the rows. Expanding refills them from publicFriends
                                            // and collapses the private section, so at most one
                                            // section shows rows after any tap.
                                            publicHeaderAdapter.setClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    if (publicSection.expanded) {
                                                        publicSection.expanded = false;
                                                        // 收起
                                                        publicAdapter.items.clear();
                                                    } else {
                                                        publicSection.expanded = true;

                                                        // The rows were cleared on collapse, so adding them
                                                        // back here does not duplicate entries.
                                                        publicAdapter.items.addAll(publicFriends);
                                                        if (privateSection.expanded) {
                                                            privateSection.expanded = false;
                                                            privateAdapter.items.clear();
                                                            privateAdapter.notifyDataSetChanged();
                                                        }
                                                    }
                                                    publicAdapter.notifyDataSetChanged();
                                                    publicHeaderAdapter.notifyDataSetChanged();
                                                }
                                            });
                                            // The contains check stops the header, rows and
                                            // divider from being appended again on later loads.
                                            // They are never removed, so a section that later has
                                            // no rooms remains as a header showing count 0.
                                            if (!adapters.contains(publicHeaderAdapter)) {
                                                adapters.add(publicHeaderAdapter);
                                                adapters.add(publicAdapter);
                                                adapters.add(new DividerAdapter(getActivity()));
                                                delegateAdapter.b(adapters);
                                                delegateAdapter.notifyDataSetChanged();
                                            }
                                            publicHeaderAdapter.notifyDataSetChanged();
                                            // The rows are replaced rather than appended, so
                                            // repeated loads do not duplicate rooms.
                                            publicAdapter.items.clear();
                                            publicAdapter.items.addAll(publicFriends);
                                            publicAdapter.notifyDataSetChanged();
                                        } else {
                                            // With no public rooms the section is closed and
                                            // emptied, but its header, if already attached, stays
                                            // and shows a count of 0.
                                            publicSection.expanded = false;
                                            publicSection.title = "公开群聊 (0)";
                                            publicAdapter.items.clear();
                                            publicAdapter.notifyDataSetChanged();
                                            publicHeaderAdapter.notifyDataSetChanged();
                                        }

                                        if (privateFriends.size() > 0) {
                                            // Marked expanded here, but switched off again below
                                            // whenever the public section has rooms.
                                            privateSection.expanded = true;
                                            privateSection.title = "普通群聊 (" + privateFriends.size() + ")";
                                            privateHeaderAdapter.setClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    if (privateSection.expanded) {
                                                        privateSection.expanded = false;
                                                        // 收起
                                                        privateAdapter.items.clear();
                                                    } else {
                                                        privateSection.expanded = true;

                                                        privateAdapter.items.addAll(privateFriends);
                                                        if (publicSection.expanded) {
                                                            publicSection.expanded = false;
                                                            publicAdapter.items.clear();
                                                            publicAdapter.notifyDataSetChanged();
                                                        }
                                                    }
                                                    privateAdapter.notifyDataSetChanged();
                                                    privateHeaderAdapter.notifyDataSetChanged();
                                                }
                                            });
                                            if (!adapters.contains(privateHeaderAdapter)) {
                                                adapters.add(privateHeaderAdapter);
                                                adapters.add(privateAdapter);
                                                adapters.add(new DividerAdapter(getActivity()));
                                                delegateAdapter.b(adapters);
                                                delegateAdapter.notifyDataSetChanged();
                                            }
                                            // The private section starts collapsed whenever public
                                            // rooms exist, because the public section was just
                                            // opened. Only when there are no public rooms are the
                                            // private rows shown straight away.
                                            privateAdapter.items.clear();
                                            if (publicFriends.size() > 0) {
                                                privateSection.expanded = false;
                                                privateHeaderAdapter.notifyDataSetChanged();
                                            } else {
                                                privateAdapter.items.addAll(privateFriends);
                                            }
                                            privateAdapter.notifyDataSetChanged();
                                        } else {
                                            privateSection.expanded = false;
                                            privateSection.title = "普通群聊 (0)";
                                            privateAdapter.items.clear();
                                            privateAdapter.notifyDataSetChanged();
                                        }
                                        // Notified in both branches so the header shows the new
                                        // title and arrow state even when the private list is
                                        // empty.
                                        privateHeaderAdapter.notifyDataSetChanged();
                                        // Room details are fetched only for public rooms; private
                                        // rooms keep whatever member data is already stored
                                        // locally.
                                        for (int i = 0; i < publicFriends.size(); i++) {
                                            loadRoomInfo(publicFriends.get(i).getBean().getRoomId());
                                        }
                                    }
                                    refreshLayout.c();
                                    // The empty tips appear only when both lists are empty, and
                                    // this check also runs after a load made while logged out.
                                    if (publicFriends.size() == 0 && privateFriends.size() == 0) {
                                        findView(R.id.linear_empty_tips).setVisibility(View.VISIBLE);
                                    } else {
                                        findView(R.id.linear_empty_tips).setVisibility(View.GONE);
                                    }
                                }
                            });
                        } else {
                            refreshLayout.c();
                        }
                    }

                    @Override
                    public void onRequestError(Call call, Exception e1) {
                        refreshLayout.c();
                        ToastUtil.showNetworkError(getActivity());
                    }
                });
    }

    /**
     * Event types 10002, 111111 and 0 all do the same work: a full reload, and a loadUserInfo call
     * on the host activity, which must be a TabFriendActivity for the cast to succeed. Any other
     * type is ignored. The subscription runs on the main thread.
     */
    @de.greenrobot.event.Subscribe(threadMode = ThreadMode.MainThread)
    public void onMessageEvent(RefreshEvent event) {
        if (event.getType() == 10002) {
            loadGroups(0, 1000);
            ((TabFriendActivity) getActivity()).loadUserInfo();
        } else if (event.getType() == 111111) {
            loadGroups(0, 1000);
            ((TabFriendActivity) getActivity()).loadUserInfo();
        } else if (event.getType() == 0) {
            loadGroups(0, 1000);
            ((TabFriendActivity) getActivity()).loadUserInfo();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * A single static row that opens NetSearchRoomsActivity with an empty "search_user" extra. It
     * binds no data, so onBindViewHolder is empty and getItemCount is fixed at 1.
     */
    class SearchHeadAdapter extends DelegateAdapter.Adapter {

        Context context;

        public SearchHeadAdapter(Context context) {
            this.context = context;
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return new r();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.tab_fragment_head_search, null);
            view.setLayoutParams(new VirtualLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(hostContext, NetSearchRoomsActivity.class)
                            .putExtra("search_user", ""));
                }
            });
            return new SearchHeadViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        }

        @Override
        public int getItemCount() {
            return 1;
        }

        class SearchHeadViewHolder extends RecyclerView.ViewHolder {

            public SearchHeadViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Renders one room per row from items. The fragment clears and refills this public list
     * directly and then notifies the adapter, which keeps no copy of its own.
     */
    class GroupListAdapter extends DelegateAdapter.Adapter {
        Context context;
        public List<SortItem<Friend>> items = new ArrayList<>();

        public GroupListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return new k();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(context).inflate(R.layout.item_group, null, false);
            inflate.setLayoutParams(new VirtualLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new TabGroupFragment2.GroupListAdapter.GroupViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Only GroupViewHolder instances created by this adapter are bound; any other holder
            // is left as it is.
            if (!(holder instanceof TabGroupFragment2.GroupListAdapter.GroupViewHolder)) {
                return;
            }
            TabGroupFragment2.GroupListAdapter.GroupViewHolder viewHolder = (TabGroupFragment2.GroupListAdapter.GroupViewHolder) holder;
            Friend friend = items.get(position).bean;

            // The avatar is first loaded from the URL built from the room's user id. Only if that
            // load fails does AvatarLoader build a room avatar from the room id, the room user id
            // and the signed-in user. That avatar is sized to the view's measured width and height
            // and set as a bitmap.
            ImageLoadUtil.loadImage(viewHolder.avatar,
                    AvatarLoader.getAvatarUrl(friend.getUserId(), false),
                    new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFailure(String id, Throwable throwable) {
                            super.onFailure(id, throwable);
                            AvatarLoader.getInstance().loadRoomAvatar(viewHolder.avatar.getContext(), friend.getRoomId(),
                                    friend.getUserId(), userInfo.get().getUserId(),
                                    viewHolder.avatar.getMeasuredWidth(), viewHolder.avatar.getMeasuredHeight(),
                                    new AvatarLoader.AvatarCallback() {
                                        @Override
                                        public void onSuccess(Bitmap bitmap) {
                                            viewHolder.avatar.setImageBitmap(bitmap);
                                        }

                                        @Override
                                        public void onFailed() {
                                            Log.e("dev", "onFailed");
                                        }
                                    });
                        }
                    });
            viewHolder.descText.setText(TextUtils.isEmpty(friend.getDescribe()) ? " " : friend.getDescribe());
            // The viewer's own member row in this room, read from RoomMemberDao where
            // applyRoomSettings saved it, decides both the counting rule below and the role badge.
            RoomMember member = RoomMemberDao.getInstance().find(friend.getRoomId(), BaseActivity2.getSelf(getActivity()).getUserId());
            List<RoomMember> memberList = RoomMemberDao.getInstance().findAll(friend.getRoomId());
            int size;
            // 群主或管理员统计全部成员，其他人不计角色为 4 的成员（自己除外）
            if (member != null && (member.getRole() == 1 || member.getRole() == 2)) {
                size = memberList.size();
            } else {
                int count = 0;
                for (int i = 0; i < memberList.size(); i++) {
                    if (memberList.get(i).getRole() != 4) {
                        count += 1;
                    } else {
                        if (memberList.get(i).getUserId().equals(BaseActivity2.getSelf(getActivity()).getUserId())) {
                            count += 1;
                        }
                    }
                }
                size = count;
            }

            String name;
            if (TextUtils.isEmpty(friend.getRemarkName())) {
                name = friend.getNickName();
            } else {
                name = friend.getRemarkName();
            }
            // Names longer than 12 characters are cut; for example, a 15-character name shows its
            // first 12 characters followed by "...".
            if (name.length() > 12) {
                name = name.substring(0, 12) + "...";
            }
            // A count of 0 means no members are stored locally for this room yet, so the server's
            // getGroupMemberNum() is shown instead.
            if (size == 0) {
                viewHolder.nameText.setText(name + " (" + friend.getGroupMemberNum() + ")");
            } else {
                viewHolder.nameText.setText(name + " (" + size + ")");
            }

            // Role 1 gets the owner badge on bg_role1 and role 2 the admin badge on bg_role5.
            // Every other case hides the badge explicitly, because a recycled holder may still
            // show a badge from an earlier row.
            if (member != null) {
                if (member.getRole() == 1) {
                    viewHolder.roleText.setVisibility(View.VISIBLE);
                    viewHolder.roleText.setBackgroundResource(R.drawable.bg_role1);
                    viewHolder.roleText.setText(LocalizedStrings.getString("JXGroup_Owner"));
                } else if (member.getRole() == 2) {
                    viewHolder.roleText.setVisibility(View.VISIBLE);
                    viewHolder.roleText.setBackgroundResource(R.drawable.bg_role5);
                    viewHolder.roleText.setText(LocalizedStrings.getString("JXGroup_Admin"));
                } else {
                    viewHolder.roleText.setVisibility(View.GONE);
                }
            } else {
                viewHolder.roleText.setVisibility(View.GONE);
            }

            // A row tap opens the group chat with the room's user id and nickname. If the room has
            // unread messages, BroadcastHelper's notifyUnread and then clearUnread are called with
            // the activity.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), MucChatActivity.class);
                    intent.putExtra("userId", friend.getUserId());
                    intent.putExtra("nickName", friend.getNickName());
                    intent.putExtra("isGroupChat", true);
                    startActivity(intent);
                    if (friend.getUnReadNum() > 0) {
                        BroadcastHelper.notifyUnread(getActivity());
                        BroadcastHelper.clearUnread(getActivity());
                    }
                }
            });
            viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps that ClickUtil.isNormalClick rejects do nothing. A room whose user id
                    // is "10000" opens no info screen.
                    if (!ClickUtil.isNormalClick(v)) {
                        return;
                    }
                    if (!friend.getUserId().equals("10000")) {
                        Intent intent = new Intent(getActivity(), RoomInfoActivity.class);
                        intent.putExtra("userId", friend.getUserId());
                        startActivity(intent);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return items == null ? 0 : items.size();
        }

        /**
         * Looks up the four row views once per holder, so binding only sets their contents.
         */
        class GroupViewHolder extends RecyclerView.ViewHolder {
            public SimpleDraweeView avatar;
            public TextView descText;
            public TextView nameText;
            public TextView roleText;

            public GroupViewHolder(@NonNull View itemView) {
                super(itemView);
                descText = itemView.findViewById(R.id.tv_desc);
                nameText = itemView.findViewById(R.id.tv_name);
                roleText = itemView.findViewById(R.id.tv_role);
                avatar = itemView.findViewById(R.id.iv_avatar);
            }
        }
    }

    /**
     * A one-row header whose title, arrow and divider come from the SectionState it shares with
     * the fragment. Because it keeps no copy of that state, a notify after the fragment changes
     * the state is enough to redraw it.
     */
    class SectionHeaderAdapter extends DelegateAdapter.Adapter {
        SectionState section;
        Context context;
        View.OnClickListener clickListener;

        /**
         * May be called on every load. The row reads this field at tap time, so the newest
         * listener takes effect without recreating the view.
         */
        public void setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public SectionHeaderAdapter(Context context, SectionState section) {
            this.context = context;
            this.section = section;
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return new t();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(context).inflate(R.layout.item_group_title, null, false);
            inflate.setLayoutParams(new VirtualLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            inflate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps made before any listener is set are ignored.
                    if (clickListener != null) {
                        clickListener.onClick(v);
                    }
                }
            });
            return new SectionHeaderViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (!(holder instanceof SectionHeaderViewHolder)) {
                return;
            }
            SectionHeaderViewHolder viewHolder = (SectionHeaderViewHolder) holder;
            viewHolder.titleText.setText(section.title);
            // Expanded turns the arrow 180 degrees and shows the divider. Collapsed resets both
            // values, which a recycled view needs.
            if (section.expanded) {
                viewHolder.arrowIcon.setRotation(180f);
                viewHolder.divider.setVisibility(View.VISIBLE);
            } else {
                viewHolder.arrowIcon.setRotation(0f);
                viewHolder.divider.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return 1;
        }

        class SectionHeaderViewHolder extends RecyclerView.ViewHolder {
            ImageView arrowIcon;
            TextView titleText;
            View divider;

            public SectionHeaderViewHolder(@NonNull View itemView) {
                super(itemView);
                titleText = itemView.findViewById(R.id.tv_title);
                arrowIcon = itemView.findViewById(R.id.iv_arrow);
                divider = itemView.findViewById(R.id.view);
            }
        }
    }

    /**
     * Mutable state for one section, shared by reference between the fragment and its header
     * adapter. The title stays empty and expanded stays false until the first completed load sets
     * them.
     */
    public static final class SectionState {
        // 二级标题
        public boolean expanded;
        public String title = "";
    }
}
