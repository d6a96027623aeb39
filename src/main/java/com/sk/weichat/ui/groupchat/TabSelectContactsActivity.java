/*
 * Lets the user pick contacts from two tabbed pages (recent chats and friends) and then, on
 * confirm, either returns the picked friends as cards, creates a new group, or invites them into
 * an existing room. The picked ids live in selectedIds, which only onSelectedChanged changes,
 * driven by FriendStatusEvent posts from the avatar strip and any other poster. The avatar strip
 * adapter and the public getters expose that shared state. The path taken on confirm depends on
 * launch extras: sendCard first, then whether existIds is null (new group) or not (invite), then
 * quicklyCreateGroup.
 */
package com.sk.weichat.ui.groupchat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.jakewharton.rxbinding2.a.o;
import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.adapter.FriendStatusEvent;
import com.sk.weichat.adapter.TabFragmentPagerAdapter;
import com.sk.weichat.bean.Area;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.bean.message.MucRoom;
import com.sk.weichat.broadcast.BroadcastActions;
import com.sk.weichat.broadcast.BroadcastHelper;
import com.sk.weichat.helper.AvatarLoader;
import com.sk.weichat.helper.ProgressDialogUtil;
import com.sk.weichat.db.LocalizedStrings;
import com.sk.weichat.db.dao.ChatMessageDao;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.ui.base.EditBaseActivity;
import com.sk.weichat.ui.message.ChatActivity;
import com.sk.weichat.ui.message.MucChatActivity;
import com.sk.weichat.ui.message.multi.RefreshEvent;
import com.sk.weichat.util.AppInstallUtil;
import com.sk.weichat.util.LocationUtil;
import com.sk.weichat.util.PrefUtil;
import com.sk.weichat.util.RegexUtil;
import com.sk.weichat.util.StatusBarUtil;
import com.sk.weichat.util.TimeUtil;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.view.CircleImageView;
import com.sk.weichat.view.HorizontalListView;
import com.sk.weichat.view.ScaleTransitionPagerTitleView;
import com.sk.weichat.view.VerifyDialog;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
import com.xuan.xuanhttplibrary.okhttp.result.Result;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import io.reactivex.functions.Consumer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import okhttp3.Call;

/**
 * 成员选择界面
 */
public class TabSelectContactsActivity extends EditBaseActivity implements View.OnClickListener {
    /**
     * Order must match the fragments added in onCreate: index 0 is the recent page, index 1 the
     * friends page, and the tabPosition extra picks one of these indexes.
     */
    private static final String[] tabTitles = new String[]{"最近", "好友"};
    private List<String> tabList = Arrays.asList(tabTitles);
    private TextView titleTextView;
    private Button rightButton;
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments;
    private TabFragmentPagerAdapter pagerAdapter;
    private int tabPosition;
    private RelativeLayout addedLayout;
    private HorizontalListView horizontalListView;
    private SelectedAvatarAdapter selectedAdapter;
    /**
     * Ordered list of picked user ids; its order is the order of the avatar strip and of the
     * generated group name, and onSelectedChanged keeps each id in it once.
     */
    private List<String> selectedIds;
    /**
     * Replaced in onCreate by the parsed exist_ids extra; createGroup treats null as "create a new
     * group" and any non-null set as "invite into the existing room".
     */
    private Set<String> existIds = new HashSet<>();
    private String currentUserId;

    /**
     * Stays null when the manager_ids extra is empty; createGroup then treats the current user as
     * a non-manager.
     */
    private List<String> managerIds;
    private String roomId;
    private String roomJid;
    private String roomDes;
    private String roomName;
    private String roomCreator;
    private VerifyDialog verifyDialog;  // 加群验证
    // 是否是快速建群
    private boolean quicklyCreateGroup;
    private String chatObjectId;  // 单聊对象Id
    private String chatObjectName;
    /**
     * Read with default -1; a non-zero value puts the own nickname and chatObjectName at the front
     * of a quick group's name and adds chatObjectId to the join notice ids.
     */
    private int replyStatus;
    // 是否是转发名片
    private boolean sendCard;
    // 是否是群聊中
    private boolean isRoom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_contacts_tab_layout);
        StatusBarUtil.setStatusBar(this);
        // Defaults to 0, so the recent page opens unless the caller asks for the friends page.
        tabPosition = getIntent().getIntExtra("tabPosition", 0);
        if (getIntent() != null) {
            roomId = getIntent().getStringExtra("roomId");
            roomJid = getIntent().getStringExtra("roomJid");
            roomDes = getIntent().getStringExtra("roomDes");
            roomName = getIntent().getStringExtra("roomName");
            String roomMembers = getIntent().getStringExtra("exist_ids");
            String roomManagers = getIntent().getStringExtra("manager_ids");
            if (!TextUtils.isEmpty(roomManagers)) {
                managerIds = RegexUtil.toStringList(roomManagers);
            }
            // The set is parsed from a JSON array string of member ids, such as ["a","b"] becoming
            // {a, b}.
            existIds = JSON.parseObject(roomMembers, new TypeReference<Set<String>>() {
            }.getType());
            roomCreator = getIntent().getStringExtra("roomCreator");
            quicklyCreateGroup = getIntent().getBooleanExtra("QuicklyCreateGroup", false);
            chatObjectId = getIntent().getStringExtra("ChatObjectId");
            chatObjectName = getIntent().getStringExtra("ChatObjectName");
            replyStatus = getIntent().getIntExtra("ReplyStatus", -1);
            Log.e("SelectContacts", "ReplyStatus:" + replyStatus);
            sendCard = getIntent().getBooleanExtra("SendCard", false);
            isRoom = getIntent().getBooleanExtra("isRoom", false);
        }
        // Used for every own-id comparison below and as the owner key for FriendDao and
        // ChatMessageDao lookups.
        currentUserId = coreManager.getSelf().getUserId();
        initTitleBar();
        viewPager = findViewById(R.id.view_pager);
        fragments = new ArrayList<>();
        fragments.add(RecentContactsFragment.newInstance());  //最近联系人
        fragments.add(SelectContactsFragment.newInstance()); //选择联系人
        pagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // With two pages a limit of 2 keeps both fragments retained while the user swipes between
        // tabs.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        // The indicator is bound to the pager only after the adapter is set, and the initial page
        // is chosen afterwards so the indicator follows it.
        initMagicIndicator();
        viewPager.setCurrentItem(tabPosition);
        // Must exist before the adapter below is created, because SelectedAvatarAdapter.getCount
        // reads it.
        selectedIds = new ArrayList<>();
        selectedAdapter = new SelectedAvatarAdapter();
        addedLayout = findViewById(R.id.added_layout);
        horizontalListView = findViewById(R.id.horizontal_list_view);
        horizontalListView.setAdapter(selectedAdapter);
        // Needed for onSelectedChanged to receive FriendStatusEvent; the matching unregister is in
        // onDestroy.
        EventBus.getDefault().register(this);
        // Tapping an avatar does not edit selectedIds directly; it posts an unchecked event so
        // onSelectedChanged removes the id and other subscribers see the same change.
        horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The own id and the single-chat partner can't be removed; for example with
                // selectedIds [me, c, x] only a tap on x posts an event.
                if (selectedIds.get(i).equals(currentUserId)) {
                    ToastUtil.showToast(TabSelectContactsActivity.this, "快速建群，不能移除自己");
                    return;
                }
                if (selectedIds.get(i).equals(chatObjectId)) {
                    ToastUtil.showToast(TabSelectContactsActivity.this, " 快速建群，不能移除" + chatObjectName);
                    return;
                }
                FriendStatusEvent friendStatusEvent = new FriendStatusEvent();
                friendStatusEvent.setUserId(selectedIds.get(i));
                friendStatusEvent.setChecked(false);
                EventBus.getDefault().post(friendStatusEvent);
            }
        });
    }

    /**
     * Replaces the action bar with the layout's own title views and wires the back arrow and the
     * confirm button.
     */
    private void initTitleBar() {
        getSupportActionBar().hide();
        titleTextView = findViewById(R.id.tv_title_center);
        titleTextView.setText("请选择好友");
        rightButton = findViewById(R.id.btn_title_right);
        rightButton.setTextColor(getResources().getColor(R.color.deep_purple));
        rightButton.setBackgroundColor(getResources().getColor(R.color.white));
        rightButton.setText(getString(R.string.add_chat_ok_btn));
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        // The first consumer handles each confirm tap and the second only logs an error from the
        // click stream.
        o.d(rightButton).m(3, TimeUnit.SECONDS)
                .b(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Any exception from the branches below is caught and logged here, so it
                        // does not leave this consumer.
                        try {
                        // 转发名片不需要验群，只把好友列表返回给Chat页面
                        if (sendCard) {
                            // Card forwarding returns one FriendDao record per picked id, in
                            // selection order, without any group checks.
                            List<Friend> friends = new ArrayList<>();
                            for (String userId : selectedIds) {
                                friends.add(FriendDao.getInstance().getFriend(currentUserId, userId));
                            }
                            // The intent is only delivered back to the caller through setResult;
                            // the class set on it follows whether the caller is a group chat.
                            Intent intent = new Intent();
                            if (isRoom) {
                                intent.setClass(TabSelectContactsActivity.this, MucChatActivity.class);
                            } else {
                                intent.setClass(TabSelectContactsActivity.this, ChatActivity.class);
                            }
                            intent.putExtra("FriendCardList", (Serializable) friends);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else {
                            createGroup();
                        }
                        } catch (Exception e) {
                            Log.e("TabSelectContacts", "confirm click failed", e);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("TabSelectContacts", "confirm click stream failed", throwable);
                    }
                });
    }

    /**
     * Builds one title per tabList entry; tapping a title switches the pager, and ViewPagerHelper
     * keeps the indicator in step with swipes.
     */
    private void initMagicIndicator() {
        MagicIndicator magicIndicator = findViewById(R.id.magic_indicator);
        magicIndicator.setBackgroundColor(Color.WHITE);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                // tabList is built from the fixed title array, so this gives 2.
                return tabList == null ? 0 : tabList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                // Normal and selected colours are the same, so the selected tab is shown only by
                // the indicator line.
                SimplePagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                simplePagerTitleView.setText(tabList.get(position));
                simplePagerTitleView.setTextSize(20);
                simplePagerTitleView.setNormalColor(ContextCompat.getColor(TabSelectContactsActivity.this, R.color.text_color_main));
                simplePagerTitleView.setSelectedColor(ContextCompat.getColor(TabSelectContactsActivity.this, R.color.text_color_main));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(position);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // An 8dp line in MODE_EXACTLY mode under the selected title.
                indicator.setLineHeight(UIUtil.dip2px(context, 8));
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setColors(Color.parseColor("#40c4ff"));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Returns the live set held by this activity, so callers share the same state.
     */
    public Set<String> getExistIds() {
        return existIds;
    }

    /**
     * Returns the live list; a caller that changes it bypasses onSelectedChanged, so the strip and
     * the button count are not refreshed.
     */
    public List<String> getSelectedIds() {
        return selectedIds;
    }

    public boolean isQuicklyCreateGroup() {
        return quicklyCreateGroup;
    }

    public String getChatObjectId() {
        return chatObjectId;
    }

    public String getChatObjectName() {
        return chatObjectName;
    }

    /**
     * Only the back arrow is registered with this listener; it closes the screen without a result.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
        }
    }

    /**
     * Requires the chat service to be ready. With existIds null it builds a group name from the
     * picked contacts and calls createRoom; otherwise it filters the picked ids to stored friends
     * and invites them. Name example with replyStatus 0 and picks x, y, z named X, Y, Z: "X、Y、Z";
     * with a non-zero replyStatus, own nickname A and partner B, the quick mode name is
     * "A、B、X、Y、Z".
     */
    private void createGroup() {
        if (!coreManager.isServiceReady()) {
            ToastUtil.showToast(mContext, R.string.service_start_failed);
            return;
        }
        String roomName = null;
        Set<String> existIds = getExistIds();
        if (existIds == null) {
            List<Friend> friends;
            if (quicklyCreateGroup) {
                // Quick mode needs at least 3 picked ids, while the normal mode below needs at
                // least 2.
                if (selectedIds.size() < 3) {
                    ToastUtil.showToast(mContext, getString(R.string.tip_create_group_at_lease_one_friend));
                    return;
                }
                // The own entry is put at index 0 so that an own id among the picks resolves to
                // the own nickname.
                friends = FriendDao.getInstance().getAllFriends(currentUserId);
                // Add myself
                if (quicklyCreateGroup) {
                    Friend myself = new Friend();
                    myself.setUserId(currentUserId);
                    myself.setNickName(coreManager.getSelf().getNickName());
                    friends.add(0, myself);
                }
                roomName = replyStatus != 0 ? coreManager.getSelf().getNickName() + "、" + chatObjectName + "、": "";
                // For each picked id the remark name wins over the nickname, and the last matching
                // friend wins; an id with no match adds an empty name but still gets a separator,
                // so [x, unknown, z] gives "X、、Z".
                for (int i = 0; i < selectedIds.size(); i++) {
                    String nickName = "";
                    for (int j = 0; j < friends.size(); j++) {
                        if (friends.get(j).getUserId().equals(selectedIds.get(i))) {
                            if (!TextUtils.isEmpty(friends.get(j).getRemarkName())) {
                                nickName = friends.get(j).getRemarkName();
                            } else {
                                nickName = friends.get(j).getNickName();
                            }
                        }
                    }
                    // Only the last name is left without a trailing separator.
                    if (i == selectedIds.size() - 1) {
                        roomName = roomName + nickName;
                    } else {
                        roomName = roomName + nickName + "、";
                    }
                }
                // Arguments map to showRead 0, isLook 1, isNeedVerify 0, showMember 1 and
                // allowSendCard 1 in createRoom.
                createRoom(roomName, "", 0, 1, 0, 1, 1);
            } else {
                if (selectedIds.size() < 2) {
                    ToastUtil.showToast(mContext, getString(R.string.tip_create_group_at_lease_one_friend));
                    return;
                }
                friends = FriendDao.getInstance().getAllFriends(currentUserId);
                // Normal mode always starts the name with the own nickname, so picks x and y named
                // X and Y give "A、X、Y" for own nickname A.
                roomName = coreManager.getSelf().getNickName() + "、";
                for (int i = 0; i < selectedIds.size(); i++) {
                    String nickName = "";
                    for (int j = 0; j < friends.size(); j++) {
                        if (friends.get(j).getUserId().equals(selectedIds.get(i))) {
                            if (!TextUtils.isEmpty(friends.get(j).getRemarkName())) {
                                nickName = friends.get(j).getRemarkName();
                            } else {
                                nickName = friends.get(j).getNickName();
                            }
                        }
                    }
                    if (i == selectedIds.size() - 1) {
                        roomName = roomName + nickName;
                    } else {
                        roomName = roomName + nickName + "、";
                    }
                }
                createRoom(roomName, "", 0, 1, 0, 1, 1);
            }

        } else {
            // Inviting needs at least one pick.
            if (selectedIds.size() <= 0) {
                Toast.makeText(this, R.string.tip_select_at_lease_one_member, Toast.LENGTH_SHORT).show();
                return;
            }
            // Stays true only when no picked id is found in FriendDao; ids not found there are
            // dropped from the invite, and if none remain the method returns without a message.
            boolean hasInvalidFriend = true;
            List<String> object = new ArrayList<>();
            List<String> invalidFriends = new ArrayList<>();
            for (String id : selectedIds) {
                Friend friend = FriendDao.getInstance().getFriend(currentUserId, id);
                if (friend != null) {
                    object.add(id);
                    invalidFriends.add(friend.getNickName());
                    hasInvalidFriend = false;
                }
            }

            if (hasInvalidFriend) {
                return;
            }
            // 邀请好友
            String userIds = AppInstallUtil.listToString(object);
            // The flag is stored per room jid; when it is set only a manager invites directly, and
            // everyone else goes through InviteJoinRoomActivity with request code 100, which
            // onActivityResult handles.
            if (PrefUtil.getBoolean(mContext, "is_need_owner_allow_normal_invite_friend" + roomJid, false)) {
                boolean isAdmin = false;
                if (managerIds != null) {
                    for (String managerId : managerIds) {
                        if (currentUserId.equals(managerId)) {
                            isAdmin = true;
                        }
                    }
                }
                if (isAdmin) {  //直接邀请
                    inviteMembers(userIds);
                } else {
                    startActivityForResult(new Intent(this, InviteJoinRoomActivity.class)
                            .putExtra("roomId", roomId)
                            .putExtra("userIds", userIds), 100);
                }
            } else {
                inviteMembers(userIds);
            }
        }
    }

    /**
     * Runs on the main thread, so it can touch the views below. A checked event removes a matching
     * entry and then appends the id, which keeps it once and moves it to the end; an unchecked
     * event only removes it. Example: [a, b] checked c gives [a, b, c] and the button shows a
     * count of 3; then unchecked a gives [b, c].
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onSelectedChanged(FriendStatusEvent event) {
        if (event.isChecked()) {
            for (int i = 0; i < selectedIds.size(); i++) {
                String selected = selectedIds.get(i);
                if (event.getUserId().equals(selected)) {
                    selectedIds.remove(i);
                }
            }
            // Update selected bar
            if (addedLayout.getVisibility() == View.GONE) {
                addedLayout.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
            }
            selectedIds.add(event.getUserId());
            selectedAdapter.notifyDataSetChanged();
            rightButton.setText(getString(R.string.add_chat_ok_btn, "" + selectedIds.size()));
        } else {
            for (int i = 0; i < selectedIds.size(); i++) {
                String selected = selectedIds.get(i);
                if (event.getUserId().equals(selected)) {
                    selectedIds.remove(i);
                }
            }
            // Update selected bar
            if (selectedIds.size() == 0) {
                addedLayout.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
            }
            selectedAdapter.notifyDataSetInvalidated();
            rightButton.setText(getString(R.string.add_chat_ok_btn, "" + selectedIds.size()));
        }
    }

    /**
     * Creates the room jid locally first and aborts with a toast when none comes back, then posts
     * the room settings to the server. MyApplication.creatingRoomJid marks the jid while the
     * request runs and is reset on any failure. The showRead and allowSendCard choices are also
     * saved to preferences under keys ending in the jid, before the server answers.
     */
    private void createRoom(String roomName, String description, int showRead, int allowCommitFlag, final int verifyFlag, final int allowInviteFriend, final int allowSendCard) {
        final String jid = coreManager.createMucRoom(roomName);
        if (TextUtils.isEmpty(jid)) {
            ToastUtil.showToast(mContext,getString(R.string.create_room_failed));
            return;
        }
        // 标记正在创建的群组，创建失败时还原为“compatible”
        MyApplication.creatingRoomJid = jid;

        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("jid", jid);
        params.put("name", roomName);
        params.put("desc", description);
        // Country is always sent; province, city and district below are sent only when a default
        // exists, and district depends on the city being present.
        params.put("countryId", String.valueOf(Area.getDefaultCountyId()));
        params.put("showRead", showRead + "");
        PrefUtil.putBoolean(mContext, "is_show_read" + jid, showRead == 1);
        params.put("isLook", allowCommitFlag + "");
        params.put("isNeedVerify", verifyFlag + "");
        params.put("showMember", allowInviteFriend + "");
        params.put("allowSendCard", allowSendCard + "");
        params.put("allowInviteFriend", "1");
        params.put("allowUploadFile", "1");
        params.put("allowConference", "1");
        params.put("allowSpeakCourse", "1");
        PrefUtil.putBoolean(mContext, "is_send_card" + jid, allowSendCard == 1);

        Area defaultProvince = Area.getDefaultProvince();
        if (defaultProvince != null) {
            params.put("provinceId", String.valueOf(defaultProvince.getId()));
        }
        Area defaultCity = Area.getDefaultCity();
        if (defaultCity != null) {
            params.put("cityId", String.valueOf(defaultCity.getId()));
            Area defaultArea = Area.getDefaultDistrict(defaultCity.getId());
            if (defaultArea != null) {
                params.put("areaId", String.valueOf(defaultArea.getId()));
            }
        }
        // A coordinate of exactly 0 is treated as unknown and left out of the request.
        double latitude = MyApplication.getInstance().getLocationHelper().getLatitude();
        double longitude = MyApplication.getInstance().getLocationHelper().getLongitude();
        if (latitude != 0) {
            params.put("latitude", String.valueOf(latitude));
        }
        if (longitude != 0) {
            params.put("longitude", String.valueOf(longitude));
        }

        // Every path of the callback below dismisses this dialog first.
        ProgressDialogUtil.show(this);

        HttpUtils.newRequest().url(coreManager.getConfig().ROOM_CREATE)
                .params(params)
                .build()
                .execute(new BaseCallback<MucRoom>(MucRoom.class) {
                    @Override
                    public void onResponse(ObjectResult<MucRoom> result) {
                        ProgressDialogUtil.dismiss();
                        // Result code 1 means the server created the room; its server id, not the
                        // jid, becomes the roomId passed on.
                        if (result.getResultCode() == 1) {
                            // Quick mode sends a fixed broadcast action so that any listening
                            // screen can finish before the new room opens.
                            if (quicklyCreateGroup) {
                                Intent intent = new Intent("com.evrinia.yueliaoQC_FINISH");
                                sendBroadcast(intent);
                            }
                            saveRoomAndInvite(result.getData().getId(), jid, roomName, description);
                        } else {
                            MyApplication.creatingRoomJid = "compatible";
                            if (!TextUtils.isEmpty(result.getResultMsg())) {
                                ToastUtil.showToast(mContext, result.getResultMsg());
                            } else {
                                ToastUtil.showToast(mContext, R.string.tip_server_error);
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ProgressDialogUtil.dismiss();
                        MyApplication.creatingRoomJid = "compatible";
                        ToastUtil.showNetworkError(mContext);
                    }
                });
    }

    /**
     * Stores the new room locally as a Friend record with roomFlag 1 and status 2, owned and
     * created by the current user. It then saves a type 10 welcome message and starts the join
     * notice. The notice array keeps every picked id, while the id list sent to the server drops
     * the own id. Example: picks [me, x], quick mode, non-zero replyStatus and partner c give
     * notice [me, x] and ids ["x","c"].
     */
    private void saveRoomAndInvite(String roomId, String jid, String roomName, String description) {
        // 保存房间
        Friend room = new Friend();
        room.setOwnerId(this.currentUserId);
        room.setUserId(jid);
        room.setNickName(roomName);
        room.setDescription(description);
        room.setRoomFlag(1);
        room.setRoomId(roomId);
        room.setRoomCreateUserId(this.currentUserId);
        room.setTimeSend(TimeUtil.currentTime());
        room.setStatus(2);
        FriendDao.getInstance().saveFriend(room);

        // Tells friend-list screens that a new record exists.
        BroadcastActions.broadcastFriendUpdate(this);

        ChatMessage message = new ChatMessage();
        // 显示欢迎加入房间的信息
        message.setType(10);
        message.setFromUserId(this.currentUserId);
        message.setFromUserName(coreManager.getSelf().getNickName());
        message.setToUserId(jid);
        message.setContent(LocalizedStrings.getString("NEW_FRIEND_CHAT"));
        message.setPacketId(coreManager.getSelf().getNickName());
        message.setTimeSend(TimeUtil.currentTime());
        // 新加一条消息
        if (ChatMessageDao.getInstance().saveMessage(this.currentUserId, jid, message)) {
            BroadcastHelper.broadcastMessageUpdate(this);
        }
        String[] group_join_notice = new String[selectedIds.size()];
        List<String> selectedIdsNew = new ArrayList<>();
        for (int i = 0; i < selectedIds.size(); i++) {
            group_join_notice[i] = selectedIds.get(i);
            // 去除自己
            if (!selectedIds.get(i).equals( this.currentUserId)) {
                selectedIdsNew.add(selectedIds.get(i));
            }
        }
        if (quicklyCreateGroup && replyStatus != 0) {
            selectedIdsNew.add(chatObjectId);
        }
        // 将选中成员的Id发送到群组
        sendJoinNoticeAndOpenRoom(JSON.toJSONString(selectedIdsNew), roomId, jid, roomName, group_join_notice);
    }

    /**
     * The parameter holds the joined user id string built in createGroup. On success it posts a
     * refresh event, returns RESULT_OK and closes; result code 1040320 reopens the same ids in
     * InviteJoinRoomActivity with request code 100; any other result shows the server message and
     * keeps the screen open.
     */
    private void inviteMembers(String verifyInvitation) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("roomId", roomId);
        params.put("userIds", verifyInvitation);
        ProgressDialogUtil.show(this);
        HttpUtils.newRequest().url(coreManager.getConfig().ROOM_INVITE)
                .params(params)
                .build()
                .execute(new BaseCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        ProgressDialogUtil.dismiss();
                        if (Result.checkSuccess(TabSelectContactsActivity.this, result)) {
                            ToastUtil.showToast(mContext, getString(R.string.invite_success));
                            EventBus.getDefault().post(new RefreshEvent(111111, 0));
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else if (result.getResultCode() == 1040320) { // 弹出验证弹窗
                            startActivityForResult(new Intent(TabSelectContactsActivity.this, InviteJoinRoomActivity.class).putExtra("roomId", roomId).putExtra("userIds", verifyInvitation), 100);
                        } else {
                            ToastUtil.showToast(TabSelectContactsActivity.this, result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ProgressDialogUtil.dismiss();
                        ToastUtil.showRequestError(mContext);
                    }
                });
    }

    /**
     * With no picks it opens the new group chat directly. Otherwise it sends the JSON id list as
     * the notice text and, on any response regardless of result code, returns RESULT_OK, posts a
     * refresh event and opens the group chat with the picked ids as group_join_notice. A network
     * error only shows a toast and leaves this screen open.
     */
    private void sendJoinNoticeAndOpenRoom(String ids, String roomId, String jid, String roomName, String[] group_join_notice) {
        if (selectedIds.size() <= 0) {
            Intent intent = new Intent(this, MucChatActivity.class);
            intent.putExtra("userId", jid);
            intent.putExtra("nickName", roomName);
            intent.putExtra("isGroupChat", true);
            startActivity(intent);
            finish();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("roomId", roomId);
        params.put("text", ids);
        ProgressDialogUtil.show(this);
        HttpUtils.newRequest().url(coreManager.getConfig().ROOM_JOIN_NOTICE)
                .params(params)
                .build()
                .execute(new BaseCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        ProgressDialogUtil.dismiss();
                        setResult(Activity.RESULT_OK);
                        EventBus.getDefault().post(new RefreshEvent(111111, 0));
                        Intent intent = new Intent(TabSelectContactsActivity.this, MucChatActivity.class);
                        intent.putExtra("userId", jid);
                        intent.putExtra("nickName", roomName);
                        intent.putExtra("isGroupChat", true);
                        intent.putExtra("group_join_notice", group_join_notice);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ProgressDialogUtil.dismiss();
                        ToastUtil.showNetworkError(mContext);
                    }
                });
    }

    /**
     * Shows one round avatar per entry of selectedIds, in list order; it has no copy of its own,
     * so notify calls in onSelectedChanged are what refresh it.
     */
    private class SelectedAvatarAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return selectedIds.size();
        }

        @Override
        public Object getItem(int position) {
            return selectedIds.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // New views are 37dp square CircleImageViews; recycled views are reused as they are
            // and only get a new avatar.
            if (convertView == null) {
                imageView = new CircleImageView(TabSelectContactsActivity.this.mContext);
                int size = LocationUtil.dp2px(TabSelectContactsActivity.this.mContext, 37);
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(size, size);
                imageView.setLayoutParams(layoutParams);
            } else {
                imageView = (ImageView) convertView;
            }
            String userId = selectedIds.get(position);
            AvatarLoader.getInstance().displayAvatar(userId, imageView, true);
            return imageView;
        }
    }

    /**
     * Unregisters the subscription made in onCreate so the bus no longer holds this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Request code 100 comes from both InviteJoinRoomActivity launches; only RESULT_OK closes this
     * screen, and any other result leaves the selection open for another try.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 100) {
            finish();
        }
    }


}
