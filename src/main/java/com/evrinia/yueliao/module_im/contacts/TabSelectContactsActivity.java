/*
 * Lets the user pick contacts from two pager tabs, recent and friends. It then returns the picks
 * to the caller, creates a new group from them, or invites them into an existing room. Selection
 * changes travel as SelectContactsBean events into helloEventBus, which keeps mSelectPositions,
 * the avatar strip and the confirm button count in step. The launching Intent sets the mode in
 * onCreate: SendCard and AltFriends return results, a null exist_ids set means group creation, and
 * any other case invites into the room given by roomId and roomJid. createGroupChat calls
 * createRoomSuccess only on a success result code, and createRoomSuccess stores the room locally
 * and then hands the member ids to inviteFriend.
 */
package com.evrinia.yueliao.module_im.contacts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.evrinia.yueliao.module_base.EventBusHelper;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.adapter.TabFragmentPagerAdapter;
import com.evrinia.yueliao.module_base.base.config.AppBroadcast;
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
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;
import com.evrinia.yueliao.module_base.base.util.tools.AppUtil;
import com.evrinia.yueliao.module_base.base.util.tools.DisplayUtil;
import com.evrinia.yueliao.module_base.base.util.tools.StringUtil;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.EditBaseActivity;
import com.evrinia.yueliao.module_base.base.view.define.CircleImageView;
import com.evrinia.yueliao.module_base.base.view.define.ScaleTransitionPagerTitleView;
import com.evrinia.yueliao.module_base.base.view.listview.HorizontalListView;
import com.evrinia.yueliao.module_base.funtion.contact.bean.SelectContactsBean;
import com.evrinia.yueliao.module_base.funtion.group.MucgroupUpdateUtil;
import com.evrinia.yueliao.module_base.funtion.message.bean.MucRoomBean;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.evrinia.yueliao.module_im.chat.groupchat.InviteJoinRoomActivity;
import com.evrinia.yueliao.module_im.chat.groupchat.MucChatActivity;
import com.evrinia.yueliao.module_im.chat.singlechat.ChatActivity;
import com.evrinia.yueliao.module_im.xmpp2.utils.XChatHelper;
import com.jakewharton.rxbinding2.view.RxView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import io.reactivex.functions.Consumer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

@Route(path = "/im/TabSelectContactsActivity")
public class TabSelectContactsActivity extends EditBaseActivity implements View.OnClickListener {
    /**
     * Tab titles in pager order: index 0 pairs with RecentContactsFragment and index 1 with
     * SelectContactsFragment, as added in onCreate.
     */
    private static final String[] CHANNELS = new String[]{"最近", "好友"};
    /**
     * Fixed-size list view over CHANNELS; its size is the tab count the navigator adapter reports.
     */
    private List<String> mDataList = Arrays.asList(CHANNELS);
    private ViewPager mViewPager;
    private RelativeLayout added_layout;
    private HorizontalListView mHorizontalListView;
    private TextView mTvTitle;
    private HorListViewAdapter mHorAdapter;
    private ArrayList<Fragment> mFragmentList;
    private TabFragmentPagerAdapter mExamplePagerAdapter;
    /**
     * Index of the tab shown first, read from the "tabPosition" extra with 0 as the default.
     */
    private int mTabPosition;
    /**
     * Selected user ids in selection order. The avatar strip adapter reads this list directly, so
     * a change must be followed by a notify call on mHorAdapter for the strip to match.
     */
    private List<String> mSelectPositions;
    private String mLoginUserId;
    /**
     * Ids already in the room, parsed from the "exist_ids" extra; when that parse gives null,
     * clickBtnRight creates a new group instead of inviting.
     */
    private Set<String> mExistIds = new HashSet<String>();
    /**
     * Set by the QuicklyCreateGroup extra. In this mode mQuicklyId and mQuicklyName name the chat
     * partner from ChatObjectId and ChatObjectName, whom the avatar strip refuses to remove.
     */
    private boolean mQuicklyCreate;
    private String mQuicklyId;
    private String mQuicklyName;
    /**
     * From the ReplyStatus extra, -1 when absent; createRoomSuccess appends mQuicklyId to the
     * invite list in quick-create mode unless this is 0.
     */
    private int ReplyStatus;
    private boolean mSendCard;//区分名片分享的跳转

    private String mRoomId;//房间id
    private String mRoomJid;//房间jid
    private String mRoomName; //房间name
    private String mRoomDes; //房间描述
    private String type;
    private List<String> mManagerList;//房间管理员id集合
    private String mCreator;//房间创建者
    /**
     * Current member count of the room, sent as a String extra and parsed in onCreate; newInvite
     * adds it to the batch size when checking the invite limit.
     */
    private int remeber_num = 0;
    private Button btn_title_right;

    /**
     * In SendCard mode, picks MucChatActivity rather than ChatActivity as the class on the
     * returned Intent.
     */
    private boolean isRoom;// 跳转到名片消息页面的区分标志
    /**
     * Set by the ARouter injector and read again from the Intent in onCreate. In this mode the
     * confirm button stays visible even with nothing selected and returns only the chosen ids.
     */
    @Autowired(name = "AltFriends")
    public boolean isAltFriends;
    /**
     * Ids to preselect in AltFriends mode; onCreate reassigns it from the serializable alt_userid
     * extra.
     */
    @Autowired(name = "alt_userid")
    public List<String> mAltFriendList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_contacts_tab_layout);
        // Pairs with the unregister in onDestroy; helloEventBus only receives selection events
        // while registered.
        EventBusHelper.register(this);

        mTabPosition = getIntent().getIntExtra("tabPosition", 0);
        if (getIntent() != null) {
            mRoomId = getIntent().getStringExtra("roomId");
            mRoomJid = getIntent().getStringExtra("roomJid");
            mRoomDes = getIntent().getStringExtra("roomDes");
            mRoomName = getIntent().getStringExtra("roomName");
            String exists = getIntent().getStringExtra("exist_ids");
            type = getIntent().getStringExtra("type");
            if (getIntent().getStringExtra("remeber_num") != null) {
                // The count arrives as a String, so it is parsed here; a non-numeric value throws
                // NumberFormatException.
                remeber_num = Integer.parseInt(getIntent().getStringExtra("remeber_num"));
            }
            String managerId = getIntent().getStringExtra("manager_ids");
            if (!TextUtils.isEmpty(managerId)) {
                // Manager ids come as one string split by StringUtil.stringToList; the list stays
                // null when the extra is empty, and clickBtnRight then treats the user as no
                // manager.
                mManagerList = StringUtil.stringToList(managerId);
            }
            // Parsed with fastjson as a JSON array of ids; without an exist_ids extra the result
            // is null, which puts clickBtnRight into group creation.
            mExistIds = JSON.parseObject(exists, new TypeReference<Set<String>>() {
            }.getType());
            mCreator = getIntent().getStringExtra("roomCreator");
            mQuicklyCreate = getIntent().getBooleanExtra("QuicklyCreateGroup", false);
            mQuicklyId = getIntent().getStringExtra("ChatObjectId");
            mQuicklyName = getIntent().getStringExtra("ChatObjectName");
            ReplyStatus = getIntent().getIntExtra("ReplyStatus", -1);
            // SendCard and isRoom together select the card-sharing return path in the confirm
            // handler.
            mSendCard = getIntent().getBooleanExtra("SendCard", false);
            isRoom = getIntent().getBooleanExtra("isRoom", false);
            isAltFriends = getIntent().getBooleanExtra("AltFriends", false);
            mAltFriendList = (List<String>) getIntent().getSerializableExtra("alt_userid");
        }
        // Own id used to block removing oneself from the strip and to leave oneself out of the
        // invite list.
        mLoginUserId = CoreManager.requireSelf(ModuleBase.getContext()).getUserId();
        initActionBar();
        mViewPager = findViewById(R.id.view_pager);
        // init data
        mFragmentList = new ArrayList<Fragment>();
        // Fragment order must match CHANNELS so each title sits over its own page.
        mFragmentList.add(RecentContactsFragment.getInstance());
        mFragmentList.add(SelectContactsFragment.getInstance());


        mExamplePagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), mFragmentList);
        mViewPager.setAdapter(mExamplePagerAdapter);
        // A limit of 2 keeps both tab fragments alive while switching tabs.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(mExamplePagerAdapter);
        initMagicIndicator();

        // Runs after the adapter is set, so the requested index exists among the pages.
        mViewPager.setCurrentItem(mTabPosition);
        mSelectPositions = new ArrayList<>();
        mHorAdapter = new HorListViewAdapter();
        added_layout = findViewById(R.id.added_layout);
        mHorizontalListView = findViewById(R.id.horizontal_list_view);
        mHorizontalListView.setAdapter(mHorAdapter);
        // Tapping an avatar posts an unselected bean for that id, which helloEventBus turns into a
        // removal. The logged-in user and the quick-create partner are refused with a toast
        // instead.
        mHorizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mSelectPositions.get(position).equals(mLoginUserId)) {
                    ToastUtil.showToast(TabSelectContactsActivity.this, "快速建群，不能移除自己");
                    return;
                } else if (mSelectPositions.get(position).equals(mQuicklyId)) {
                    ToastUtil.showToast(TabSelectContactsActivity.this, " 快速建群" + "，不能移除" + mQuicklyName);
                    return;
                }
                SelectContactsBean bean = new SelectContactsBean();
                bean.setUserId(mSelectPositions.get(position));
                bean.setSelect(false);
                EventBus.getDefault().post(bean);
            }
        });

        // Preselection runs 200 ms after onCreate and only in AltFriends mode with a non-empty
        // list. Each id is added and then posted as selected. helloEventBus removes the match it
        // finds and appends the id once, so each id ends up with one entry and the strip and count
        // refresh.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAltFriends && mAltFriendList.size() > 0) {
                    for (int i = 0; i < mAltFriendList.size(); i++) {
                        mSelectPositions.add(mAltFriendList.get(i));
                        SelectContactsBean bean = new SelectContactsBean();
                        bean.setUserId(mAltFriendList.get(i));
                        bean.setSelect(true);
                        EventBus.getDefault().post(bean);
                    }
                }
            }
        }, 200);
    }

    @SuppressLint("CheckResult")
    private void initActionBar() {
        // The platform action bar is hidden and the layout's own title row is wired in its place.
        getSupportActionBar().hide();
        mTvTitle = findViewById(R.id.tv_title_center);
        mTvTitle.setText("请选择好友");

        btn_title_right = findViewById(R.id.btn_title_right);
        btn_title_right.setTextColor(getResources().getColor(R.color.deep_purple));
        btn_title_right.setBackgroundColor(getResources().getColor(R.color.white));
        // Initial text only; helloEventBus rewrites it with the current selection count.
        btn_title_right.setText(getString(R.string.add_chat_ok_btn));

        findViewById(R.id.iv_title_left).setOnClickListener(this);

        // Confirm button. SendCard and AltFriends return a result to the caller, and every other
        // mode goes through clickBtnRight. Errors while handling a click are logged.
        RxView.clicks(btn_title_right)
                .throttleFirst(3, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // The try keeps an exception out of the Rx stream, where it would end the
                        // subscription and stop later clicks. throttleFirst above passes the first
                        // click and drops further clicks for 3 seconds.
                        try {

                        // Each selected id is looked up in the local friend table, and the Friend
                        // objects are returned as FriendCardList; an id with no row adds null. The
                        // class set on the Intent is only returned through setResult, not started
                        // here.
                        if (mSendCard) {

                            List<Friend> friendList = new ArrayList<>();
                            for (String userId : mSelectPositions) {
                                Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(userId);
                                friendList.add(friend);
                            }

                            Intent intent = new Intent();
                            if (isRoom) {
                                intent.setClass(TabSelectContactsActivity.this, MucChatActivity.class);
                            } else {
                                intent.setClass(TabSelectContactsActivity.this, ChatActivity.class);
                            }
                            intent.putExtra("FriendCardList", (Serializable) friendList);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else if (isAltFriends) {
                            Intent intent = new Intent();
                            List<Friend> friends = new ArrayList<>();
                            for (String userId : mSelectPositions) {
                                Friend friend = FriendDao.getInstance().getFriend(userId);
                                friends.add(friend);
                            }
                            intent.putExtra("AltFriendIdList", (Serializable) mSelectPositions);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            clickBtnRight();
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

        // The button starts visible with a count of 0 so that an empty selection can be confirmed.
        if (isAltFriends) {
            btn_title_right.setVisibility(View.VISIBLE);
            btn_title_right.setText(getString(R.string.add_chat_ok_btn, "0"));
        }
    }

    /**
     * Builds the tab strip from mDataList with adjust mode on, so titles share the width. Each
     * title click moves the pager to its index, and ViewPagerHelper.bind keeps the indicator
     * following swipes.
     */
    private void initMagicIndicator() {
        MagicIndicator magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        magicIndicator.setBackgroundColor(Color.WHITE);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mDataList == null ? 0 : mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                simplePagerTitleView.setText(mDataList.get(index));
                simplePagerTitleView.setTextSize(20);
                simplePagerTitleView.setNormalColor(ContextCompat.getColor(TabSelectContactsActivity.this, R.color.text_color_main));
                simplePagerTitleView.setSelectedColor(ContextCompat.getColor(TabSelectContactsActivity.this, R.color.text_color_main));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Title taps switch the pager to the tapped index, and the bound indicator
                        // follows.
                        mViewPager.setCurrentItem(index);

                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setLineHeight(UIUtil.dip2px(context, 8));//线的大小
                indicator.setMode(2);
                indicator.setColors(Color.parseColor("#40c4ff"));//线条颜色
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, mViewPager);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {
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
     * Accessors hand out the activity's own objects rather than copies, so a caller sees and
     * changes the live state.
     */
    public Set<String> getExistIds() {
        return mExistIds;
    }

    /**
     * Returns the live selection list, so any change by a caller also changes what the strip and
     * confirm button read.
     */
    public List<String> getSelectPositions() {
        return mSelectPositions;
    }

    public boolean isQuicklyCreate() {
        return mQuicklyCreate;
    }

    public String getQuicklyId() {
        return mQuicklyId;
    }

    public String getQuicklyName() {
        return mQuicklyName;
    }

    public List<String> getAltFriendList() {
        return mAltFriendList;

    }

    public boolean isAltFriends() {
        return isAltFriends;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_title_left) {
            finish();
        }

    }

    /**
     * Confirm action outside SendCard and AltFriends modes. With no existing-id set it names and
     * creates a new group. Otherwise it invites into the current room those selected users who
     * have a local friend record.
     */
    private void clickBtnRight() {
        if (getExistIds() == null) {
            if (mQuicklyCreate) {
                // Quick create needs at least three selected ids and ordinary creation at least
                // two; both show the same toast when short.
                if (mSelectPositions.size() < 3) {
                    ToastUtil.showToast(mContext, getString(R.string.tip_create_group_at_lease_one_friend));
                    return;
                }
                // Friend list used only to turn selected ids into display names. The own user is
                // inserted at index 0, so the own id resolves to the own nickname.
                List<Friend> exitsFriends = FriendDao.getInstance().getFriendListForGroup();
                if (mQuicklyCreate) {
                    Friend loginFriend = new Friend();
                    loginFriend.setUserId(mLoginUserId);
                    loginFriend.setNickName(CoreManager.requireSelf(ModuleBase.getContext()).getNickName());
                    exitsFriends.add(0, loginFriend);
                }
                String roomName = "";
                // Joins names with 、 in selection order, using a friend's remark name when set and
                // the nickname otherwise. For [self, A, B] where B has the remark Bob, the name is
                // selfNick、A's nickname、Bob. An id with no matching friend adds an empty name
                // between separators.
                for (int position = 0; position < mSelectPositions.size(); position++) {
                    String friendName = "";
                    for (int j = 0; j < exitsFriends.size(); j++) {
                        if (exitsFriends.get(j).getUserId().equals(mSelectPositions.get(position))) {
                            if (!TextUtils.isEmpty(exitsFriends.get(j).getRemarkName())) {
                                friendName = exitsFriends.get(j).getRemarkName();
                            } else {
                                friendName = exitsFriends.get(j).getNickName();
                            }
                        }
                    }
                    if (position == mSelectPositions.size() - 1) {
                        roomName = roomName + friendName;
                    } else {
                        roomName = roomName + friendName + "、";
                    }
                }
                // These arguments give showMember 0, allowInvite 1, allowUploadFile 0,
                // allowConference 1 and allowSpeak 1; count is the number of selected ids.
                createGroupChat(roomName, "", 0, 1, 0, 1, 1, mSelectPositions.size());
            } else {
                if (mSelectPositions.size() < 2) {
                    ToastUtil.showToast(mContext, getString(R.string.tip_create_group_at_lease_one_friend));
                    return;
                }
                List<Friend> exitsFriends = FriendDao.getInstance().getFriendListForGroup();

                // Ordinary creation starts the name with the own nickname and uses only friend
                // nicknames, never remark names; picks A and B give own、A、B.
                String roomName = CoreManager.requireSelf(ModuleBase.getContext()).getNickName() + "、";


                for (int position = 0; position < mSelectPositions.size(); position++) {

                    String friendName = "";
                    for (int j = 0; j < exitsFriends.size(); j++) {
                        if (exitsFriends.get(j).getUserId().equals(mSelectPositions.get(position))) {
                            friendName = exitsFriends.get(j).getNickName();
                        }
                    }
                    if (position == mSelectPositions.size() - 1) {
                        roomName = roomName + friendName;
                    } else {
                        roomName = roomName + friendName + "、";
                    }
                }
                createGroupChat(roomName, "", 0, 1, 0, 1, 1, mSelectPositions.size());
            }
        } else {
            // Inviting needs at least one selected id.
            if (mSelectPositions.size() <= 0) {
                Toast.makeText(this, R.string.tip_select_at_lease_one_member, Toast.LENGTH_SHORT).show();
                return;
            }
            List<String> userIdList = new ArrayList<>();
            List<String> nickNameList = new ArrayList<>();
            boolean isAllExists = true;
            // 遍历从联系人中选择的人，判断其是否本地存在；
            for (String userId : mSelectPositions) {
                Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(userId);
                // Only ids with a local Friend row are invited. isAllExists turns false as soon as
                // one is found, so when none is found the method returns without any message.
                if (friend != null) {
                    userIdList.add(userId);
                    nickNameList.add(friend.getNickName());
                    isAllExists = false;
                }
            }
            if (isAllExists) {
                return;
            }
            final String selectedUsers = AppUtil.listToString(userIdList);
            boolean isManger = false;

            // The logged-in user counts as a manager when its id is in manager_ids; with no list
            // it stays false.
            if (mManagerList != null) {
                for (String managerId : mManagerList) {
                    if (mLoginUserId.equals(managerId)) {
                        isManger = true;
                    }
                }
            }
            if (isManger) {
                newInvite(selectedUsers, userIdList.size(), isManger);
            } else {
                newInvite(selectedUsers, userIdList.size(), isManger);
            }
        }
    }

    /**
     * Invites directly while under the configured limit and asks through InviteUserDialog
     * otherwise. Nothing happens when there is no local Group row for mRoomJid.
     */
    private void newInvite(String userIds, int size, boolean isManger) {

        Group group = BaseHttpManager.getDBDao(GroupDao.class).getGroup(mRoomJid);
        if (group != null) {
            // Both the batch size and remeber_num + size - 1 must stay below getMaxInvitatSize.
            // With a limit of 100 and 95 members, 5 picks give 99 and invite at once, while 6
            // picks give 100 and open the dialog.
            if (size < CoreManager.readConfigBean().getMaxInvitatSize() && (remeber_num + size - 1) < CoreManager.readConfigBean().getMaxInvitatSize()) {
                inviteJoinRoom(userIds);
            } else {
                new InviteUserDialog(mContext, new InviteUserDialog.onInviteClickInterface() {
                    @Override
                    public void onInviteClick() {
                        // 普通成员邀请是否需要群主审核
                        boolean need_vertify = SPUtils.getBoolean(mContext, "is_need_owner_allow_normal_invite_friend" + mRoomJid, false);
                        // Managers invite at once. Other members go to InviteJoinRoomActivity with
                        // request code 100 when the stored per-room flag keyed by the jid is on,
                        // and invite at once when it is off.
                        if (isManger) {
                            inviteJoinRoom(userIds);
                            ToastUtil.showToast(mContext, "该邀请发送成功");
                        } else if (need_vertify) {
                            startActivityForResult(new Intent(TabSelectContactsActivity.this, InviteJoinRoomActivity.class)
                                    .putExtra("roomId", mRoomId)
                                    .putExtra("type", "invitation")
                                    .putExtra("userIds", userIds), 100);
                        } else {
                            inviteJoinRoom(userIds);
                            ToastUtil.showToast(mContext, "该邀请发送成功");
                        }
                    }
                }).show();
            }
        }
    }

    /**
     * Runs on the main thread for every SelectContactsBean. Selecting first removes any match and
     * then appends the id, so reselecting b in [a, b, c] gives [a, c, b], and the first pick
     * reveals the strip and button. Deselecting removes the id; an empty list hides the strip and,
     * outside AltFriends mode, the button too.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(SelectContactsBean msg) {
        if (msg.isSelect()) {
            for (int i = 0; i < mSelectPositions.size(); i++) {
                String position = mSelectPositions.get(i);
                if (msg.getUserId().equals(position)) {
                    mSelectPositions.remove(i);
                }
            }
            if (added_layout.getVisibility() == View.GONE) {
                added_layout.setVisibility(View.VISIBLE);
                btn_title_right.setVisibility(View.VISIBLE);
            }
            if (!mSelectPositions.contains(msg.getUserId())) {
                mSelectPositions.add(msg.getUserId());
            }

            mHorAdapter.notifyDataSetChanged();
            // The button text is a format string filled with the current count, so 3 selections
            // show 3.
            btn_title_right.setText(getString(R.string.add_chat_ok_btn, "" + mSelectPositions.size()));
        } else {
            //移除
            for (int i = 0; i < mSelectPositions.size(); i++) {
                String position = mSelectPositions.get(i);
                if (msg.getUserId().equals(position)) {
                    // 减少
                    mSelectPositions.remove(i);
                }
            }
            if (mSelectPositions.size() == 0) {
                added_layout.setVisibility(View.GONE);
                if (isAltFriends) {
                    btn_title_right.setVisibility(View.VISIBLE);
                } else {
                    btn_title_right.setVisibility(View.GONE);
                }
            }
            mHorAdapter.notifyDataSetInvalidated();
            btn_title_right.setText(getString(R.string.add_chat_ok_btn, "" + mSelectPositions.size()));
        }
    }

    /**
     * Asks the server to create the room, with a progress dialog shown from subscription until a
     * result or an error arrives. On success it stores two per-jid flags and continues in
     * createRoomSuccess. On failure it shows the server message, or a generic error when that
     * message is empty.
     */
    @SuppressLint("CheckResult")
    private void createGroupChat(String name, String topic, int showMember, int allowInvite, int allowUploadFile,
                                 int allowConference, int allowSpeak, final int count) {
        BaseHttpManager.createGroupChat(name, topic, showMember, allowInvite, allowUploadFile, allowConference, allowSpeak)
                .doOnSubscribe(new Consumer<io.reactivex.disposables.Disposable>() {
                    @Override
                    public void accept(io.reactivex.disposables.Disposable disposable) throws Exception {
                        showDefaultMessageProgressDialog();
                    }
                }).subscribe(new Consumer<ObjectResult<MucRoomBean>>() {
            @Override
            public void accept(ObjectResult<MucRoomBean> result) throws Exception {
                dismissProgressDialog();
                if (result.getResultCode() == Result.CODE_SUCCESS) {
                    // 快速建群时发送结束广播
                    if (mQuicklyCreate) {
                        sendBroadcast(new Intent("com.evrinia.yueliao.module_baseQC_FINISH"));
                    }

                    MucRoomBean mucRoom = result.getData();
                    String jid = mucRoom.getJid();
                    // With the arguments used by clickBtnRight, is_show_read is stored false
                    // (showMember 0) and is_send_card true (allowSpeak 1).
                    SPUtils.putBoolean(mContext, "is_show_read" + jid, showMember == 1);//消息已读未读
                    SPUtils.putBoolean(mContext, "is_send_card" + jid, allowSpeak == 1);//判断群聊是否是允许发送群名片

                    createRoomSuccess(mucRoom.getId(), jid, name, topic, count);
                } else if (!TextUtils.isEmpty(result.getResultMsg())) {
                    ToastUtil.showToast(mContext, result.getResultMsg());
                } else {
                    ToastUtil.showToast(mContext, R.string.tip_server_error);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                dismissProgressDialog();
                ToastUtil.showErrorNet(mContext);
            }
        });
    }

    /**
     * Saves the new room locally, records a type 10 message in its conversation and then invites
     * the members through inviteFriend. The stored member count is count + 1, so 3 selected ids
     * give 4.
     */
    private void createRoomSuccess(String roomId, String roomJid, String roomName, String roomDesc, int count) {

        // 插入数据库,创建 群聊会话
        Group mucRoom = new Group();
        mucRoom.setjId(roomJid);
        mucRoom.setRoomId(roomId);
        mucRoom.setRoomName(roomName);
        mucRoom.setDescribe(roomDesc);
        mucRoom.setGroupMemberNum(count + 1);
        mucRoom.setStatus(0);
        BaseHttpManager.getDBDao(GroupDao.class).createOrUpdateFriend(mucRoom);
        MucgroupUpdateUtil.broadcastUpdateUi(this);
        // 创建群
        ChatMessage message = new ChatMessage();
        // 消息类型 10
        message.setType(10);
        // 设置消息的发送者
        message.setFromUserId(mLoginUserId);
        message.setFromUserName(CoreManager.requireSelf(ModuleBase.getContext()).getNickName());
        // 设置消息的接收者
        message.setToUserId(roomJid);
        message.setContent(InternationalizationHelper.getString("NEW_FRIEND_CHAT"));
        message.setPacketId(CoreManager.requireSelf(ModuleBase.getContext()).getNickName());
        message.setTimeSend(TimeUtil.sk_time_current_time());
        // 设置为群聊消息
        message.setGroup(true);
        // 保存消息
        boolean insert = ChatMessageDao.getInstance().saveNewSingleChatMessage(roomJid, message);
        // The message-list broadcast depends on saveNewSingleChatMessage reporting an insert;
        // invitation continues either way.
        if (insert) {
            // 通知更新消息界面
            AppBroadcast.broadcastMsgUiUpdate(this);
        }
        // No element is assigned here, so each entry is null when inviteFriend passes the array on
        // as group_join_notice.
        String[] decrypts = new String[mSelectPositions.size()];
        List<String> userIdList = new ArrayList<>();
        // The own id is left out of the invite list, so [self, A, B] becomes [A, B].
        for (int i = 0; i < mSelectPositions.size(); i++) {
            String userId = mSelectPositions.get(i);
            if (!userId.equals(mLoginUserId)) {
                userIdList.add(userId);
            }
        }
        // 将快速建群的聊天对象添加到用户列表当中
        if (mQuicklyCreate && ReplyStatus != 0) {
            // ReplyStatus is -1 when its extra is absent, so the partner is appended unless the
            // caller passed 0.
            userIdList.add(mQuicklyId);
        }
        // Sent to the server as a JSON array string such as ["A","B"].
        String listToString = JSON.toJSONString(userIdList);
        inviteFriend(listToString, roomId, roomJid, roomName, decrypts);
    }

    /**
     * @param userId 刚加入群聊的好友
     * @param group    加入的群
     */
    private void sendInviteInform(String userId, Group group) {

        // Builds a one-to-one message of type 936 from the logged-in user to userId, saves it
        // under userId and sends it over XChatHelper. The object id packs the room as jid,roomId.
        ChatMessage message = new ChatMessage();
        message.setFromUserId(CoreManager.getSelf(ModuleBase.getContext()).getUserId());
        message.setContent(CoreManager.getSelf(ModuleBase.getContext()).getNickName() + "邀请你加入群聊" + group.getRoomName() + "，点击可查看详情");
        message.setGroup(false);
        message.setFromUserName(CoreManager.getSelf(ModuleBase.getContext()).getNickName());
        message.setToUserId(userId);
        message.setObjectId(group.getjId() + "," + group.getRoomId());
        message.setUpload(true);
        message.setMySend(true);
        message.setReSendCount(5);
        message.setSendRead(false);
        message.setReadPersons(0);
        message.setIsEncrypt(0);
        // userId needs a local Friend row, because the lookup result is used directly to copy its
        // read-destroy setting onto the message.
        int isReadDestroy = BaseHttpManager.getDBDao(FriendDao.class).getFriend(userId).getIsReadDestroy();
        message.setIsReadDel(isReadDestroy);
        message.setTimeSend(TimeUtil.sk_time_current_time());
        // A random UUID with its hyphens removed gives a 32-character packet id.
        message.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        // 群聊邀请类型
        message.setType(936);
        // 信息类型 936
        message.setMsgType(936);
        // 存储信息
        ChatMessageDao.getInstance().saveNewSingleChatMessage(userId, message);
        // 发送消息
        XChatHelper.getInstance().sendChatMessage(message);
    }

    // 群聊邀请
    @SuppressLint("CheckResult")
    private void inviteJoinRoom(String userIds) {
        // Sends the invite for mRoomId with the joined id string and shows a progress dialog while
        // it runs. Success posts a group status event, returns RESULT_OK and closes. Result code
        // 1040320 opens InviteJoinRoomActivity with request code 100 instead, and other failures
        // show the server message.
        BaseHttpManager.inviteJoinRoom(mRoomId, userIds)
                .doOnSubscribe(new Consumer<io.reactivex.disposables.Disposable>() {
                    @Override
                    public void accept(io.reactivex.disposables.Disposable disposable) throws Exception {
                        showDefaultMessageProgressDialog();
                    }
                }).subscribe(new Consumer<ObjectResult<String>>() {
            @Override
            public void accept(ObjectResult<String> result) throws Exception {
                dismissProgressDialog();
                if (Result.checkSuccess(TabSelectContactsActivity.this, result)) {
                    EventBus.getDefault().post(new EventMessageObj.EventGroupStatus(111111, 0));
                    setResult(RESULT_OK);
                    finish();
                } else if (result.getResultCode() == 1040320) {
                    startActivityForResult(new Intent(TabSelectContactsActivity.this, InviteJoinRoomActivity.class)
                            .putExtra("roomId", mRoomId)
                            .putExtra("userIds", userIds)
                            .putExtra("type", "invitation"), 100);
                } else {
                    ToastUtil.showToast(TabSelectContactsActivity.this, result.getResultMsg());
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                dismissProgressDialog();
                ToastUtil.showNetError(mContext);
            }
        });
    }

    /**
     * With nothing selected it opens the new room's chat at once. Otherwise it asks the server to
     * add the ids to the room. Only when Result.checkSuccess passes does it return RESULT_OK, post
     * the group status event, open MucChatActivity for the room jid and name, and close.
     */
    @SuppressLint("CheckResult")
    private void inviteFriend(final String userIds, final String roomId, final String roomJid, final String roomName, final String[] roomDecrypts) {
        if (mSelectPositions.size() <= 0) {
            Intent intent = new Intent(this, MucChatActivity.class);
            intent.putExtra("userId", roomJid);
            intent.putExtra("nickName", roomName);
            intent.putExtra("isGroupChat", true);
            startActivity(intent);
            finish();
            return;
        }
        BaseHttpManager.agreeInviteRoom(roomId, userIds, null, null)
                .doOnSubscribe(new Consumer<io.reactivex.disposables.Disposable>() {
                    @Override
                    public void accept(io.reactivex.disposables.Disposable disposable) throws Exception {
                        showDefaultMessageProgressDialog();
                    }
                }).subscribe(new Consumer<ObjectResult<Void>>() {
            @Override
            public void accept(ObjectResult<Void> result) throws Exception {
                dismissProgressDialog();
                if (!Result.checkSuccess(TabSelectContactsActivity.this, result)) {
                    return;
                }
                setResult(RESULT_OK);
                EventBus.getDefault().post(new EventMessageObj.EventGroupStatus(111111, 0));
                Intent intent = new Intent(TabSelectContactsActivity.this, MucChatActivity.class);
                intent.putExtra("userId", roomJid);
                intent.putExtra("nickName", roomName);
                intent.putExtra("isGroupChat", true);
                intent.putExtra("group_join_notice", roomDecrypts);
                startActivity(intent);
                finish();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                dismissProgressDialog();
                ToastUtil.showErrorNet(mContext);
            }
        });
    }

    /**
     * Shows one circular 37 dp avatar per selected id, reading mSelectPositions directly. Views
     * are reused through convertView, and AvatarHelper loads the image for the id at each
     * position.
     */
    private class HorListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mSelectPositions.size();
        }

        @Override
        public Object getItem(int position) {
            return mSelectPositions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            if (convertView == null) {
                imageView = new CircleImageView(mContext);
                int size = DisplayUtil.dip2px(mContext, 37);
                imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            } else {
                imageView = (ImageView) convertView;
            }
            String userId = mSelectPositions.get(position);
            AvatarHelper.getInstance().displayUrlAvatar(mContext, userId, imageView, true);
            return imageView;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so helloEventBus gets no events after the
        // activity is gone.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 comes from both inviteJoinRoom and the invite dialog; an OK result from
        // InviteJoinRoomActivity closes this screen as well.
        if (resultCode == RESULT_OK && requestCode == 100) {
            finish();
        }
    }


}
