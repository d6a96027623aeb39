/*
 * Lets the user pick at least two contacts from a recent-conversation list, a friend list and a
 * name search, then creates a group chat with them on the server and opens it. The selection lives
 * in maps, keyed by user id, while each Friend row also carries its own check flag. Every toggle
 * updates both, copies the flag onto rows with the same id in the other list, rebuilds the
 * chosen-avatar strip from maps and posts the selected count on EventBus as a string. Recent
 * contacts arrive through the NearestContract callback, and friends come from a server request
 * that falls back to the local database. The host calls createGroups, which runs createGroup,
 * createGroupChat, createRoomSuccess and inviteFriend in that order before switching to the group
 * chat screen.
 */
package com.evrinia.yueliao.module_im.contacts.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.config.AppBroadcast;
import com.evrinia.yueliao.module_base.base.config.ConfigBean;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.bean.Group;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.db.dao.GroupDao;
import com.evrinia.yueliao.module_base.base.db.helper.InternationalizationHelper;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.DialogUtil;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.define.ClearEditText;
import com.evrinia.yueliao.module_base.base.view.fragment.EasyFragment;
import com.evrinia.yueliao.module_base.funtion.group.MucgroupUpdateUtil;
import com.evrinia.yueliao.module_base.funtion.message.bean.MultipleItemBean;
import com.evrinia.yueliao.module_base.funtion.other.sortlist.BaseSortModel;
import com.evrinia.yueliao.module_im.R;
import com.evrinia.yueliao.module_im.chat.groupchat.MucChatActivity;
import com.evrinia.yueliao.module_im.contacts.adapter.ChooseImageAdapter;
import com.evrinia.yueliao.module_im.contacts.adapter.FriendAdapter;
import com.evrinia.yueliao.module_im.contacts.adapter.NearestAdapter;
import com.evrinia.yueliao.module_im.contacts.adapter.SearchAdapter;
import com.evrinia.yueliao.module_im.contacts.contract.NearestContract;
import com.evrinia.yueliao.module_im.contacts.presenter.NearestPresenter;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectPersonFragment extends EasyFragment implements View.OnClickListener, NearestContract {

    ClearEditText mEditText;
    RecyclerView recyclerView_nearest, recyclerView_friend,recyclerView_search;
    RelativeLayout show_hide_nearnet, show_hide_friend;
    private RecyclerView recyclerView_show_check;
    //对布局进行操作
    private LinearLayoutManager centerLayoutManager;
    private NearestPresenter nearestPresenter;
    //最近适配器
    private NearestAdapter nearestAdapter;
    private FriendAdapter friendAdapter;
    private ChooseImageAdapter chooseImageAdapter;
    private SearchAdapter searchAdapter;
    /**
     * True while the matching section is collapsed; onClick flips each flag together with its
     * list's visibility and arrow icon.
     */
    private boolean isHide_nearnet = false;
    private boolean isHide_friend = false;
    private ConfigBean bean;
    private ImageView show_arrow, show_arrow_friend;
    private String mLoginUserId;
    /**
     * The friend list request asks for page 0 with up to 1000 entries in one call; no further
     * pages are requested here.
     */
    private int page = 0;
    private int pageSize = 1000;
    /**
     * Recent-conversation contacts from onNearestList, without null friends and without user ids
     * 10000 and 1000; it backs nearestAdapter, so positions in its click handler index this list.
     */
    private List<Friend> nearestFriend = new ArrayList<>();
    /**
     * Friends shown in the friend section, from the server response or the database fallback;
     * positions in friendAdapter's click handler index this list, and the search scans it first.
     */
    private List<Friend> friends = new ArrayList<>();
    /**
     * The full converted server friend list, before ids 10000 and 1000 are filtered out into
     * friends.
     */
    private List<Friend> friends_choose = new ArrayList<>();
    /**
     * Current selection keyed by user id, so picking the same person from two sections counts
     * once; its size is the count posted on EventBus, and createGroups needs at least 2 entries.
     * It is cleared and set to null in onDestroy.
     */
    private Map<String, Friend> maps = new HashMap<>();
    /**
     * Snapshot of the selected friends taken by createGroups; createGroup may append the user's
     * own entry, and the later steps read it for the group name, the member count and the invite
     * ids.
     */
    private List<Friend> myFriends = new ArrayList<>();
    /**
     * Backing list of the horizontal chosen strip, rebuilt from maps after each change, so its
     * order follows HashMap iteration rather than the order of picking.
     */
    private List<Friend> images = new ArrayList<>();
    /**
     * Current search hits; they are the same Friend objects held in friends or nearestFriend, so
     * toggling a hit changes that row's flag too.
     */
    private List<Friend> searchFriend = new ArrayList<>();
    /**
     * Ids already added to the search hits from friends, used to skip the same person when
     * nearestFriend is scanned.
     */
    private Map<String, String> stringMap = new HashMap<>();
    private List<BaseSortModel<Friend>> sortedList;
    private TextView tv_nothing;
    private LinearLayout show_nothing;
    /**
     * Id of the chat partner passed by the starting screen; when set, that person is pre-checked
     * in the lists they appear in, and is put in maps from the recent list.
     */
    private String mQuicklyId;
    /**
     * Quick-create mode from the intent: the user's own entry is added to the members, and a
     * finish broadcast is sent once the group is created.
     */
    private boolean mQuicklyCreate;
    private String mQuicklyName;
    private int ReplyStatus;


    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_select_person;
    }

    /**
     * Reads the launch options from the host intent, then builds the views and adapters before
     * either data load starts, because both the friend request callback and onNearestList write
     * into adapters that initView creates.
     */
    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean viewCreated) {
        nearestPresenter = new NearestPresenter(this);
        mLoginUserId = CoreManager.requireSelf(ModuleBase.getContext()).getUserId();
        mQuicklyCreate = getActivity().getIntent().getBooleanExtra("QuicklyCreateGroup", false);
        mQuicklyId = getActivity().getIntent().getStringExtra("ChatObjectId");
        mQuicklyName = getActivity().getIntent().getStringExtra("ChatObjectName");
        ReplyStatus = getActivity().getIntent().getIntExtra("ReplyStatus", -1);

        initView();
        initDate();


        nearestPresenter.loadNearestList();

    }

    /**
     * Plain factory; the fragment reads its options from the host activity's intent, not from
     * arguments.
     */
    public static SelectPersonFragment getInstance() {
        return new SelectPersonFragment();
    }

    /**
     * Looks up the views, wires the search box and creates one adapter per list; the three
     * vertical lists share the nearest_item layout, and each click handler toggles the tapped
     * person and keeps the other views in step.
     */
    private void initView() {
        recyclerView_nearest = (RecyclerView) findViewById(R.id.recyclerView_nearest);
        recyclerView_friend = (RecyclerView) findViewById(R.id.recyclerView_friend);

        recyclerView_search = (RecyclerView) findViewById(R.id.recyclerView_search);

        show_hide_nearnet = (RelativeLayout) findViewById(R.id.show_hide_nearnet);
        show_hide_friend = (RelativeLayout) findViewById(R.id.show_hide_friend);

        mEditText = (ClearEditText) findViewById(R.id.search_et);
        tv_nothing = (TextView) findViewById(R.id.tv_nothing);

        show_nothing = (LinearLayout) findViewById(R.id.show_nothing);
        show_nothing.setOnClickListener(this);

        bean = CoreManager.readConfigBean();

        show_hide_nearnet.setOnClickListener(this);
        show_hide_friend.setOnClickListener(this);

        mEditText.setHint("请输入昵称或备注名");
        // 设置输入的长度
        mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(24)});

        // The search runs on every edit, over the in-memory lists only; no request is made.
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the box hides the no-result panel at once; afterTextChanged then hides
                // the result list.
                if (TextUtils.isEmpty(s)) {
                    show_nothing.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = mEditText.getText().toString();

                // Match rule: a case-sensitive substring of the nickname, or of the remark name
                // when one is set. For input an, nickname Dan matches, but nickname Bob with
                // remark Anna does not, since Anna has a capital A. Each nickname must be
                // non-null, as contains is called on it directly.
                if (!TextUtils.isEmpty(content)) {
                    if (searchFriend != null && searchFriend.size() > 0) {
                        searchFriend.clear();
                    }
                    // Friends are scanned before recent contacts, so a person in both lists
                    // appears once, as the friends entry.
                    for (int i = 0; i < friends.size(); i++) {
                        if (friends != null) {

                            if (TextUtils.isEmpty(friends.get(i).getRemarkName())) {

                                if (friends.get(i).getNickName().contains(content)) {
                                    // Ids 10000 and 1000 never reach the search results.
                                    if (!friends.get(i).getUserId().equals("10000") && !friends.get(i).getUserId().equals("1000")) {
                                        searchFriend.add(friends.get(i));
                                        stringMap.put(friends.get(i).getUserId(), friends.get(i).getUserId());
                                    }
                                }

                            } else {
                                if ((friends.get(i).getNickName().contains(content) || friends.get(i).getRemarkName().contains(content))) {
                                    if (!friends.get(i).getUserId().equals("10000") && !friends.get(i).getUserId().equals("1000")) {
                                        searchFriend.add(friends.get(i));
                                        stringMap.put(friends.get(i).getUserId(), friends.get(i).getUserId());
                                    }
                                }

                            }
                        }
                    }
                    for (int i = 0; i < nearestFriend.size(); i++) {
                        if (nearestFriend != null) {

                            if (TextUtils.isEmpty(nearestFriend.get(i).getRemarkName())) {

                                if (nearestFriend.get(i).getNickName().contains(content)) {
                                    if (!nearestFriend.get(i).getUserId().equals("10000") && !nearestFriend.get(i).getUserId().equals("1000")) {
                                        // Skips a recent contact whose id was already taken from
                                        // friends.
                                        if(!stringMap.containsKey(nearestFriend.get(i).getUserId())){
                                            searchFriend.add(nearestFriend.get(i));
                                        }
                                    }
                                }

                            } else {
                                if ((nearestFriend.get(i).getNickName().contains(content) || nearestFriend.get(i).getRemarkName().contains(content))) {
                                    if (!nearestFriend.get(i).getUserId().equals("10000") && !nearestFriend.get(i).getUserId().equals("1000")) {
                                        if(!stringMap.containsKey(nearestFriend.get(i).getUserId())){
                                            searchFriend.add(nearestFriend.get(i));
                                        }
                                    }
                                }

                            }
                        }
                    }
                    // With hits, the result list replaces the no-result panel; with none, the
                    // panel shows the typed text in its message.
                    if(searchFriend.size()>0){
                        recyclerView_search.setVisibility(View.VISIBLE);
                        show_nothing.setVisibility(View.GONE);
                    }else{
                        recyclerView_search.setVisibility(View.GONE);
                        show_nothing.setVisibility(View.VISIBLE);
                        tv_nothing.setText("无 \"" + mEditText.getText().toString() + "\" 联系人");
                    }
                    if(TextUtils.isEmpty(mEditText.getText())){
                        show_nothing.setVisibility(View.GONE);
                    }

                } else {
                    // For empty input searchFriend keeps its last hits; the result list is only
                    // hidden.
                    recyclerView_search.setVisibility(View.GONE);
                }
                searchAdapter.setNewData(searchFriend);
                searchAdapter.notifyDataSetChanged();
            }
        });


        // Scrolling is turned off in this manager, as in the friend and search managers below.
        nearestAdapter = new NearestAdapter(R.layout.nearest_item, getActivity());
        centerLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }  //禁止滑动
        };
        recyclerView_nearest.setLayoutManager(centerLayoutManager);
        recyclerView_nearest.setAdapter(nearestAdapter);
        // Tapping a recent contact flips its flag and adds or removes it in maps, then copies the
        // new flag onto any friends row with the same id, so both sections show the same state.
        nearestAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (nearestFriend.get(position).isCheck()) {
                    nearestFriend.get(position).setCheck(false);
                    maps.remove(nearestFriend.get(position).getUserId());
                } else {
                    nearestFriend.get(position).setCheck(true);
                    maps.put(nearestFriend.get(position).getUserId(), nearestFriend.get(position));
                }
                updateFriend(nearestFriend.get(position).getUserId(), nearestFriend.get(position).isCheck());
                updateImagwe();

                // Posts the selection size as a string, for example "3" after three people are
                // picked.
                EventBus.getDefault().post(maps.size() + "");
            }
        });

        friendAdapter = new FriendAdapter(R.layout.nearest_item, getActivity());
        centerLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }  //禁止滑动
        };
        recyclerView_friend.setLayoutManager(centerLayoutManager);
        recyclerView_friend.setAdapter(friendAdapter);
        // Mirror of the recent-list handler: the friend row is toggled, and updateNearest copies
        // the flag onto the recent row with that id.
        friendAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (friends.get(position).isCheck()) {
                    friends.get(position).setCheck(false);

                    maps.remove(friends.get(position).getUserId());
                } else {
                    friends.get(position).setCheck(true);
                    maps.put(friends.get(position).getUserId(), friends.get(position));
                }
                updateNearest(friends.get(position).getUserId(), friends.get(position).isCheck());
                updateImagwe();

                EventBus.getDefault().post(maps.size() + "");

            }
        });


        searchAdapter = new SearchAdapter(R.layout.nearest_item, getActivity());
        centerLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }  //禁止滑动
        };
        recyclerView_search.setLayoutManager(centerLayoutManager);
        recyclerView_search.setAdapter(searchAdapter);

        // The hit is the same object as a friends or nearestFriend entry, so its flag change
        // already reaches that row; updateNearest also covers a recent entry that is a separate
        // object with the same id.
        searchAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (searchFriend.get(position).isCheck()) {
                    searchFriend.get(position).setCheck(false);
                    maps.remove(searchFriend.get(position).getUserId());
                } else {
                    searchFriend.get(position).setCheck(true);
                    maps.put(searchFriend.get(position).getUserId(), searchFriend.get(position));
                }
                searchAdapter.notifyDataSetChanged();

                updateNearest(searchFriend.get(position).getUserId(), searchFriend.get(position).isCheck());
                updateImagwe();
                EventBus.getDefault().post(maps.size() + "");

            }
        });

        recyclerView_show_check = (RecyclerView) findViewById(R.id.recyclerView_show_check);

        show_arrow = (ImageView) findViewById(R.id.show_arrow);
        show_arrow_friend = (ImageView) findViewById(R.id.show_arrow_friend);

        chooseImageAdapter = new ChooseImageAdapter(R.layout.choose_image_item, getActivity());
        // Horizontal manager for the chosen strip; this last assignment is the one
        // centerLayoutManager keeps.
        centerLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView_show_check.setLayoutManager(centerLayoutManager);
        recyclerView_show_check.setAdapter(chooseImageAdapter);

        // Tapping an avatar in the strip deselects that person: they leave maps first, then
        // updateChecked rebuilds the strip and clears the flag in both lists.
        chooseImageAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                maps.remove(images.get(position).getUserId());
                updateChecked(images.get(position).getUserId());
            }
        });

        // Both sections start expanded, which the down arrow marks, matching the false collapse
        // flags.
        show_arrow.setBackground(getActivity().getResources().getDrawable(R.drawable.arrow_down));
        show_arrow_friend.setBackground(getActivity().getResources().getDrawable(R.drawable.arrow_down));

    }

    /**
     * 解决选中刷新
     */
    private void updateFriend(String id, boolean isSelect) {
        // Copies a new flag onto every friends entry with the given id, then refreshes both
        // vertical lists, since either may show that person.
        for (int i = 0; i < friends.size(); i++) {
            if (friends.get(i).getUserId().equals(id)) {
                friends.get(i).setCheck(isSelect);
            }
        }
        nearestAdapter.notifyDataSetChanged();
        friendAdapter.notifyDataSetChanged();


    }

    /**
     * 解决选中刷新
     */
    private void updateNearest(String id, boolean isSelect) {
        // Counterpart of updateFriend for nearestFriend: every recent entry with the id gets the
        // flag, and both vertical lists are refreshed.
        for (int i = 0; i < nearestFriend.size(); i++) {
            if (nearestFriend.get(i).getUserId().equals(id)) {
                nearestFriend.get(i).setCheck(isSelect);
            }
        }

        friendAdapter.notifyDataSetChanged();
        nearestAdapter.notifyDataSetChanged();

    }

    /**
     * Replaces the strip's contents with the current maps values; clearing first keeps a removed
     * person from lingering.
     */
    private void updateImagwe() {

        if (images != null && images.size() > 0) {
            images.clear();
        }

        images.addAll(maps.values());
        chooseImageAdapter.setNewData(images);
        chooseImageAdapter.notifyDataSetChanged();
    }

    /**
     * Called after a removal from maps: rebuilds the strip, clears the flag on every row with that
     * id in both lists and posts the new count. It only ever sets flags to false, so it fits
     * removals only.
     */
    private void updateChecked(String id) {
        if (images != null && images.size() > 0) {
            images.clear();
        }

        images.addAll(maps.values());
        chooseImageAdapter.setNewData(images);
        chooseImageAdapter.notifyDataSetChanged();

        for (int i = 0; i < friends.size(); i++) {
            if (friends.get(i).getUserId().equals(id)) {
                friends.get(i).setCheck(false);
            }
        }
        for (int i = 0; i < nearestFriend.size(); i++) {
            if (nearestFriend.get(i).getUserId().equals(id)) {
                nearestFriend.get(i).setCheck(false);
            }
        }

        friendAdapter.notifyDataSetChanged();
        nearestAdapter.notifyDataSetChanged();

        EventBus.getDefault().post(maps.size() + "");

    }


    /**
     * Receives the recent-conversation list from the presenter. Entries without a Friend and ids
     * 10000 and 1000 are dropped, and the rest are appended to nearestFriend without clearing it
     * first.
     */
    @Override
    public void onNearestList(List<MultipleItemBean> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getFriend() != null) {
                if (!list.get(i).getFriend().getUserId().equals("10000") && !list.get(i).getFriend().getUserId().equals("1000")) {
                    nearestFriend.add(list.get(i).getFriend());
                }

            }

        }
        // With a chat partner id set, the partner's recent row is checked and put in maps, and the
        // count is posted, so the partner counts toward the two-person minimum without a tap.
        if (!TextUtils.isEmpty(mQuicklyId)) {
            if (list != null && list.size() > 0) {
                for (int i = 0; i < nearestFriend.size(); i++) {
                    if (nearestFriend.get(i).getUserId().equals(mQuicklyId)) {
                        nearestFriend.get(i).setCheck(true);
                        maps.put(mQuicklyId, nearestFriend.get(i));
                    }
                }
                EventBus.getDefault().post(maps.size() + "");

            }
        }
        nearestAdapter.setNewData(nearestFriend);
        nearestAdapter.notifyDataSetChanged();

    }

    /**
     * Loads the friend list from the server. On success with data, the converted entries are saved
     * to the database, the partner's flag is set (maps is not touched here), and ids 10000 and
     * 1000 are left out. An empty conversion or a request error goes to loadData, and a
     * non-success code only shows the server message.
     */
    @SuppressLint("CheckResult")
    private void initDate() {
        //查询自己的好友列表
        BaseHttpManager.loadUserFriendList(page, pageSize, 2).subscribe(result -> {
            if (result.getResultCode() == Result.CODE_SUCCESS && result.getData() != null) {
                friends_choose = FriendDao.getInstance().getFrindList(result.getData());
                if (friends_choose != null && friends_choose.size() > 0) {
                    FriendDao.getInstance().saveFriendList(friends_choose);
                    for (int i = 0; i < friends_choose.size(); i++) {
                        if (!TextUtils.isEmpty(mQuicklyId)) {
                            if (friends_choose.get(i).getUserId().equals(mQuicklyId)) {
                                friends_choose.get(i).setCheck(true);
                            }
                        }

                        if (!friends_choose.get(i).getUserId().equals("10000") && !friends_choose.get(i).getUserId().equals("1000")) {
                            friends.add(friends_choose.get(i));
                        }
                    }
                    friendAdapter.setNewData(friends);
                    friendAdapter.notifyDataSetChanged();
                } else {
                    loadData(friends);
                }
            } else {
                ToastUtil.showToast(mActivity, result.getResultMsg());
            }

        }, throwable -> loadData(null));

    }

    /**
     * Adds data to friends when it has entries; otherwise replaces friends with every friend
     * stored in the database. Either way the chat partner is checked and the list goes to
     * friendAdapter. The database path keeps the entries as returned, with no id filtering.
     */
    private void loadData(List<Friend> data) {
        if (data != null && data.size() > 0) {
            friends.addAll(data);
        } else {
            friends = BaseHttpManager.getDBDao(FriendDao.class).getAllFriends();

        }

        for (int i = 0; i < friends.size(); i++) {
            if (!TextUtils.isEmpty(mQuicklyId)) {
                if (friends.get(i).getUserId().equals(mQuicklyId)) {
                    friends.get(i).setCheck(true);
                }
            }
        }
        friendAdapter.setNewData(friends);
        friendAdapter.notifyDataSetChanged();

    }

    /**
     * 创建群聊
     */
    private void createGroup() {
        // Both branches require at least two members in myFriends. The group name joins nicknames
        // with 、: in quick mode the user's own entry goes last, so A and B give A、B、Me; otherwise
        // the user's nickname leads, giving Me、A、B. The last argument is myFriends.size(), which
        // in quick mode counts the added self entry.
        if (mQuicklyCreate) {
            if (myFriends.size() < 2) {
                ToastUtil.showToast(getActivity(), getString(R.string.tip_create_group_at_lease_one_friend));
                return;
            }
            // 快速创建时把自己加入成员
            if (mQuicklyCreate) {
                Friend friend = new Friend();
                friend.setUserId(mLoginUserId);
                friend.setNickName(CoreManager.requireSelf(ModuleBase.getContext()).getNickName());
                myFriends.add(friend);
            }
            String name = "";
            for (int i = 0; i < myFriends.size(); i++) {
                String smallName = myFriends.get(i).getNickName();
                if (i == myFriends.size() - 1) {
                    name = name + smallName;
                } else {
                    name = name + smallName + "、";
                }
            }
            // Passes an empty description and the fixed values 0, 1, 0, 1, 1 for the server
            // settings.
            createGroupChat(name, "", 0, 1, 0, 1, 1, myFriends.size());
        } else {
            if (myFriends.size() < 2) {
                ToastUtil.showToast(getActivity(), getString(R.string.tip_create_group_at_lease_one_friend));
                return;
            }
            String name = CoreManager.requireSelf(ModuleBase.getContext()).getNickName() + "、";
            for (int i = 0; i < myFriends.size(); i++) {
                String smallName = myFriends.get(i).getNickName();
                if (i == myFriends.size() - 1) {
                    name = name + smallName;
                } else {
                    name = name + smallName + "、";
                }
            }
            createGroupChat(name, "", 0, 1, 0, 1, 1, myFriends.size());
        }

    }

    /**
     * 创建群聊App服务器添加群记录
     */
    @SuppressLint("CheckResult")
    private void createGroupChat(String name, String desc, int isShowRead, int memberCount, int talkTime, int maxUserCount, int allowSendCard, int size) {
        // Creates the room on the server, with a progress dialog shown on subscribe. On success it
        // sends the quick-create finish broadcast when needed, stores two per-room flags keyed by
        // the room jid and continues in createRoomSuccess. Otherwise it shows the server message,
        // a generic server error when that message is empty, or a network error when the request
        // throws.
        BaseHttpManager.createGroupChat(name, desc, isShowRead, memberCount, talkTime, maxUserCount, allowSendCard)
                .doOnSubscribe(disposable -> {
                    showDefaultMessageProgressDialog();
                })
                .subscribe(result -> {
                    // The user may have left the screen before the answer came; then there is no host.
                    if (getActivity() == null) return;
                    dismissProgressDialog();
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        // 快速创建时通知关闭相关界面
                        if (mQuicklyCreate) {
                            getActivity().sendBroadcast(new Intent("com.evrinia.yueliao.module_baseQC_FINISH"));
                        }
                        String roomJid = result.getData().getJid();
                        String roomId = result.getData().getId();
                        // With the values createGroup passes, isShowRead is 0 and allowSendCard is
                        // 1, so is_show_read is stored as false and is_send_card as true.
                        SPUtils.putBoolean(getActivity(), "is_show_read" + roomJid, isShowRead == 1);
                        SPUtils.putBoolean(getActivity(), "is_send_card" + roomJid, allowSendCard == 1);
                        createRoomSuccess(roomId, roomJid, name, desc, size);
                    } else if (!TextUtils.isEmpty(result.getResultMsg())) {
                        ToastUtil.showToast(getActivity(), result.getResultMsg());
                    } else {
                        ToastUtil.showToast(getActivity(), com.evrinia.yueliao.module_base.R.string.tip_server_error);
                    }
                }, throwable -> {
                    if (getActivity() == null) return;
                    dismissProgressDialog();
                    ToastUtil.showErrorNet(getActivity());
                });

    }

    /**
     * Records the new group locally, then moves on to inviting. The member count saved is size +
     * 1: outside quick mode, two picked friends give size 2 and a stored count of 3.
     */
    private void createRoomSuccess(String roomId, String roomJid, String name, String desc, int size) {
        //创建群
        Group group = new Group();
        group.setjId(roomJid);
        group.setRoomId(roomId);
        group.setRoomName(name);
        group.setDescribe(desc);
        group.setGroupMemberNum(size+1);
        group.setStatus(0);
        BaseHttpManager.getDBDao(GroupDao.class).createOrUpdateFriend(group);
        MucgroupUpdateUtil.broadcastUpdateUi(getActivity());
        BaseHttpManager.getDBDao(GroupDao.class).getGroup(group.getjId());

        // Saves a type 10 message with localized text into the room's conversation; the message
        // list refresh is broadcast only when the save reports success.
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setType(10);
        chatMessage.setFromUserId(mLoginUserId);
        chatMessage.setFromUserName(CoreManager.requireSelf(ModuleBase.getContext()).getNickName());
        chatMessage.setToUserId(roomJid);
        chatMessage.setContent(InternationalizationHelper.getString("NEW_FRIEND_CHAT"));
        chatMessage.setPacketId(CoreManager.requireSelf(ModuleBase.getContext()).getNickName());
        chatMessage.setTimeSend(TimeUtil.sk_time_current_time());
        chatMessage.setGroup(true);

        if (ChatMessageDao.getInstance().saveNewSingleChatMessage(roomJid, chatMessage)) {
            AppBroadcast.broadcastMsgUiUpdate(getActivity());
        }

        String[] users = new String[myFriends.size()];
        // The invite list holds the picked user ids without the user's own id, which quick mode
        // added; fastjson serializes it as a JSON array such as ["a","b"].
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < myFriends.size(); i++) {
            // 过滤自己
            String userId = myFriends.get(i).getUserId();
            if (!userId.equals(mLoginUserId)) {
                ids.add(userId);
            }
        }

        String ids_json = com.alibaba.fastjson.JSON.toJSONString(ids);
        inviteFriend(ids_json, roomId, roomJid, name, users);
    }

    /**
     * Sends the invite for the collected ids, then sets RESULT_OK on the host, posts a group
     * status event, opens the group chat with the room jid and name and finishes the host. With an
     * empty myFriends it opens the chat with no request, but createGroups' minimum of two means
     * the request path is the one taken from there.
     */
    @SuppressLint("CheckResult")
    private void inviteFriend(String users, String roomId, String roomJid, String name, String[] nicks) {
        if (myFriends.size() > 0) {
            BaseHttpManager.agreeInviteRoom(roomId, users,null,null)
                    .doOnSubscribe(disposable -> {
                        showDefaultMessageProgressDialog();
                    }).subscribe(result -> {
                // As in createGroupChat, no host means no dialog to dismiss and no screen to open.
                if (getActivity() == null) return;
                dismissProgressDialog();
                getActivity().setResult(Activity.RESULT_OK);
                EventBus.getDefault().post(new EventMessageObj.EventGroupStatus(111111,0));
                Intent intent = new Intent(getActivity(), MucChatActivity.class);
                intent.putExtra("userId", roomJid);
                intent.putExtra("nickName", name);
                intent.putExtra("isGroupChat", true);
                intent.putExtra("group_join_notice", nicks);
                startActivity(intent);
                getActivity().finish();
            }, throwable -> {
                if (getActivity() == null) return;
                dismissProgressDialog();
                ToastUtil.showErrorNet(getActivity());
            });
        } else {
            Intent intent = new Intent(getActivity(), MucChatActivity.class);
            intent.putExtra("userId", roomJid);
            intent.putExtra("nickName", name);
            intent.putExtra("isGroupChat", true);
            startActivity(intent);
            getActivity().finish();
        }
    }

    /**
     * Both dialog helpers act on the host activity, so they need an attached fragment; the
     * response handlers check getActivity() before dismissing.
     */
    public void showDefaultMessageProgressDialog() {
        DialogUtil.showDefaulteMessageProgressDialog(getActivity());
    }

    public void dismissProgressDialog() {
        DialogUtil.dismissProgressDialog(getActivity().getSupportFragmentManager());
    }

    /**
     * Drops the selection; maps is null afterwards, so nothing may reach maps after this point, or
     * it throws NullPointerException.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        maps.clear();
        maps = null;
    }

    /**
     * Collapses or expands the recent or friend section and swaps its arrow between down and
     * right. show_nothing also uses this listener but matches neither id, so its clicks change
     * nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.show_hide_nearnet) {
            if (isHide_nearnet) {
                recyclerView_nearest.setVisibility(View.VISIBLE);
                isHide_nearnet = false;
                show_arrow.setBackground(getActivity().getResources().getDrawable(R.drawable.arrow_down));

            } else {
                recyclerView_nearest.setVisibility(View.GONE);
                isHide_nearnet = true;
                show_arrow.setBackground(getActivity().getResources().getDrawable(R.drawable.arrow_right));

            }
        } else if (v.getId() == R.id.show_hide_friend) {
            if (isHide_friend) {
                recyclerView_friend.setVisibility(View.VISIBLE);
                isHide_friend = false;
                show_arrow_friend.setBackground(getActivity().getResources().getDrawable(R.drawable.arrow_down));

            } else {
                recyclerView_friend.setVisibility(View.GONE);
                isHide_friend = true;
                show_arrow_friend.setBackground(getActivity().getResources().getDrawable(R.drawable.arrow_right));

            }
        }
    }

    /**
     * Entry point for the host to start creation. It requires at least two selected people, which
     * may include a partner added by onNearestList; it then snapshots maps into myFriends,
     * replacing any earlier snapshot, and calls createGroup.
     */
    public void createGroups() {
        if (maps.size() < 2) {
            ToastUtil.showToast(getActivity(), getString(R.string.tip_create_group_at_lease_one_friend));
            return;
        } else {
            myFriends.clear();
            myFriends.addAll(maps.values());
            createGroup();
        }

    }
}
