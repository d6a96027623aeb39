/*
 * Shows the members of one group chat in two lists. The owner and managers go in a nested list
 * inside a header row, and all other members go in an alphabetically sorted list with a side
 * letter bar. Intent flags set what tapping a member does: remove them, mute them for a chosen
 * time, edit their group nickname, or open their profile. loadData reads the local member table
 * off the main thread, splits it by role, sorts by display name and fills the adapter-backed lists
 * on the UI thread. Each change is a BaseHttpManager request; on success the local table and
 * in-memory lists are updated and other screens are notified through EventBus.
 */
package com.evrinia.yueliao.module_im.chat.groupchat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.crash.ReportUtil;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.bean.Group;
import com.evrinia.yueliao.module_base.base.db.bean.RoomMember;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.db.dao.GroupDao;
import com.evrinia.yueliao.module_base.base.db.dao.RoomMemberDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.thread.AsyncUtils;
import com.evrinia.yueliao.module_base.base.util.DialogUtil;
import com.evrinia.yueliao.module_base.base.util.ListUtil;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.base.view.dialog.DeleteMemberDialog;
import com.evrinia.yueliao.module_base.funtion.message.IMListenerManager;
import com.evrinia.yueliao.module_base.funtion.other.sortlist.BaseSortModel;
import com.evrinia.yueliao.module_base.funtion.other.sortlist.SideBar;
import com.evrinia.yueliao.module_base.funtion.other.sortlist.SortHelper;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.evrinia.yueliao.module_im.adapter.GroupMembersHeadAdapter;
import com.evrinia.yueliao.module_im.chat.util.SearchUtils;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also acts as the click listener for the search bar, handled in onClick.
 */
public class GroupMembersListActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_main;
    private RelativeLayout rt_title;
    private RelativeLayout layout_search;

    private GroupMembersHeadAdapter membersHeadAdapter;
    private GroupMerbersAdapter mAdapter;

    private RecyclerView pull_refresh_list;
    private RecyclerView recy_head;
    private View headView;

    /**
     * Backing list of mAdapter, which holds this same list object. It is always cleared and
     * refilled in place, never reassigned, so the adapter keeps seeing the current rows.
     */
    private List<BaseSortModel<RoomMember>> mSortRoomMember = new ArrayList<>();
    /**
     * Backing list of membersHeadAdapter, holding the owner first and then the managers. It is
     * refilled in place for the same reason as mSortRoomMember.
     */
    private List<BaseSortModel<RoomMember>> mSortHeadRoomMember = new ArrayList<>();
    /**
     * Unsorted owner and managers as read from the database in loadData; input to the sort step
     * only.
     */
    private List<RoomMember> mHeadRoomMemberList = new ArrayList<>();
    /**
     * Unsorted ordinary members. It is kept after loading so onActivityResult can change one
     * member's card name and sort the whole list again.
     */
    private List<RoomMember> mRoomMemberList = new ArrayList<>();

    private Map<String, String> mRemarksMap = new HashMap<>();
    private String mRoomId = "";
    private String mRoomJid = "";
    private int role;
    private boolean isBanned;
    private boolean isDelete;
    private boolean isSetRemark;
    /**
     * Latest sorted result for ordinary members, copied into mSortRoomMember; cleared and rebuilt
     * after a rename.
     */
    private List<BaseSortModel<RoomMember>> sortedList;
    private List<BaseSortModel<RoomMember>> sorteHeaddList;


    // 联动滑动时用到
    private SideBar mSideBar;
    private TextView mTextDialog;
    /**
     * Member index, header excluded, that was first visible at the previous scroll callback;
     * compared with the current one to tell the scroll direction.
     */
    private int lvScrollPosition;
    /**
     * Member chosen in remark mode, kept here because onActivityResult receives no member and
     * reads this one.
     */
    private RoomMember mRoomMember;
    private boolean isLoadByService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before initActionBar and initView because both branch on isSetRemark and
        // isBanned. loadData runs last because it fills the adapters that initView creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_members_list);

        // mRoomId keys the member query and the server requests, while mRoomJid keys the group
        // row, the card-name update and the stored chat messages.
        mRoomId = getIntent().getStringExtra("roomId");
        mRoomJid = getIntent().getStringExtra("roomJid");
        role = getIntent().getIntExtra("role", 0);
        isLoadByService = getIntent().getBooleanExtra("isLoadByService", false);
        isBanned = getIntent().getBooleanExtra("isBanned", false);
        isDelete = getIntent().getBooleanExtra("isDelete", false);
        isSetRemark = getIntent().getBooleanExtra("isSetRemark", false);
        initActionBar();
        initView();
        loadData();
    }

    private void initActionBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.tv_title_center);
        // Remark mode takes precedence over mute mode for the title; with neither flag the generic
        // member title is used.
        if (isSetRemark){
            title.setText("对群成员备注");
        }else {
            if (isBanned) {
                title.setText("禁言");
            } else {
                title.setText(R.string.group_member);
            }
        }
    }

    /**
     * Runs on the main thread; message 0 fades out and hides the letter overlay that
     * showTextDialog put up.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
                animation.setDuration(1000);
                animation.setFillAfter(true);
                mTextDialog.startAnimation(animation);
                mTextDialog.setVisibility(View.GONE);
            }
            super.handleMessage(msg);
        }
    };

    private void initView() {
        ll_main = (LinearLayout) findViewById(R.id.ll_main);
        rt_title = (RelativeLayout) findViewById(R.id.rt_title);
        layout_search = (RelativeLayout) findViewById(R.id.layout_search);
        layout_search.setOnClickListener(this);
        pull_refresh_list = (RecyclerView) this.findViewById(R.id.pull_refresh_list);
        final LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        pull_refresh_list.setLayoutManager(manager);
        // The adapter is built over mSortRoomMember itself, so later changes only need a notify
        // call.
        mAdapter = new GroupMerbersAdapter(mSortRoomMember);


        // The header row hosts the nested owner and manager list. It is attached only outside mute
        // mode, so in mute mode the owner and managers are not listed and every adapter position
        // is a member index.
        headView = LayoutInflater.from(this).inflate(R.layout.layout_recy, pull_refresh_list, false);
        if (!isBanned) {
            mAdapter.addHeaderView(headView);
        }
        TextView tvTitle = headView.findViewById(R.id.tv_title);
        tvTitle.setVisibility(View.VISIBLE);
        recy_head = headView.findViewById(R.id.recy_had_add);
        membersHeadAdapter = new GroupMembersHeadAdapter(mSortHeadRoomMember);
        recy_head.setLayoutManager(new LinearLayoutManager(this));
        recy_head.setNestedScrollingEnabled(true);
        membersHeadAdapter.setHasStableIds(true);
        recy_head.setAdapter(membersHeadAdapter);
        membersHeadAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The position here indexes mSortHeadRoomMember, and onItemClick passes the same
                // index on to deleteMember, which removes the row at that index.
                RoomMember roomMember = mSortHeadRoomMember.get(position).getBean();
                onItemClick(roomMember, position);

            }
        });

        mAdapter.setHasStableIds(true);
        pull_refresh_list.setAdapter(mAdapter);
        ((SimpleItemAnimator) pull_refresh_list.getItemAnimator()).setSupportsChangeAnimations(false);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The position is used directly as an index into mSortRoomMember. In mute mode,
                // role 4 members get a toast instead of the mute dialog because they cannot speak
                // anyway.
                RoomMember roomMember = mSortRoomMember.get(position).getBean();
                if (isBanned && roomMember.getRole() == 4) {
                    ToastUtil.showToast(mContext, "隐身人不可发言，无需禁言");
                } else {
                    onItemClick(roomMember, position);
                }
            }


        });
        mSideBar = (SideBar) findViewById(R.id.sidebar);
        mTextDialog = (TextView) findViewById(R.id.text_dialog);
        mSideBar.setTextView(mTextDialog);
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Returns the member index of the first entry in the touched letter's section, or
                // -1 when no member has that letter, in which case nothing scrolls.
                int position = ListUtil.getSortRoomMembersPositionForSection(mSortRoomMember, s.charAt(0));
                if (position != -1) {
                    // Outside mute mode, the +1 skips the header row that sits above the first member.
                    manager.scrollToPositionWithOffset(isBanned ? position : position + 1, 0);
                    showTextDialog(s);
                }
            }
        });

        pull_refresh_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The letter is tracked only when the first visible position is above 1 and the
                // last screen has not been reached. For example, 10 visible rows starting at
                // position 5 in 40 items qualifies, since 15 < 40.
                int visibleItemCount = manager.getChildCount();
                int totalItemCount = manager.getItemCount();
                int firstVisibleItemPosition = manager.findFirstVisibleItemPosition();
                // totalItemCount 和 firstVisibleItemPosition 一起作为判断条件
                if (firstVisibleItemPosition > 1 && (visibleItemCount + firstVisibleItemPosition) < totalItemCount) {
                    // Converts the adapter position to a member index: with the header present,
                    // first visible position 7 is member 6.
                    int tempPosition = isBanned ? firstVisibleItemPosition : firstVisibleItemPosition - 1;
                    String firstStr = ListUtil.getFirstmRoomMembersStr(mSortRoomMember, tempPosition);
                    mSideBar.searchByFirstStr(firstStr);
                    String firstStrLast = ListUtil.getFirstmRoomMembersStr(mSortRoomMember, tempPosition - 1);
                    String firstStrNext = ListUtil.getFirstmRoomMembersStr(mSortRoomMember, tempPosition + 1);
                    // A growing index means the list moved toward later members. The overlay
                    // appears only when the current member's letter differs from the one before
                    // it, so it shows at a section boundary: moving from member 5 ("B") to member
                    // 6 ("C") shows "C".
                    if (lvScrollPosition < tempPosition) {
                        // 向上fling
                        if (!firstStr.equals(firstStrLast)) {
                            showTextDialog(firstStr);
                        }
                    } else if (lvScrollPosition > tempPosition) {
                        // 向下fling
                        if (!firstStr.equals(firstStrNext)) {
                            showTextDialog(firstStr);
                        }

                    }
                }

                // Updated on every callback, even when the tracking condition fails, so the next
                // direction check compares with the latest position.
                lvScrollPosition = isBanned ? firstVisibleItemPosition : firstVisibleItemPosition - 1;

            }
        });

    }

    /**
     * Shows a progress dialog, then does the database read and sorting in the background through
     * AsyncUtils. The failure callback reports the exception and, on the UI thread, hides the
     * dialog and shows a data error toast.
     */
    private void loadData() {
        DialogUtil.showDefaulteMessageProgressDialog(this);
        GroupMembersListActivity activity = this;
        AsyncUtils.doAsync(this, e -> {
            ReportUtil.post("加载数据失败，", e);
            AsyncUtils.runOnUiThread(activity, ctx -> {
                DialogUtil.dismissProgressDialog(getSupportFragmentManager());
                ToastUtil.showToast(ctx, R.string.data_exception);
            });
        }, c -> {
            // Role 1 and role 2 members go to the header list, with role 1 inserted at index 0;
            // every other role goes to the main list.
            List<RoomMember> memberList = RoomMemberDao.getInstance().getRoomMember(mRoomId);
            for (int i = 0; i < memberList.size(); i++) {
                if (memberList.get(i).getRole() == 1 || memberList.get(i).getRole() == 2) {
                    if (memberList.get(i).getRole() == 1) {
                        mHeadRoomMemberList.add(0, memberList.get(i));//群主放在第一个

                    } else {
                        mHeadRoomMemberList.add(memberList.get(i));
                    }
                } else {
                    if ((role == 1 || role == 2) && !isBanned) {
                        mRoomMemberList.add(memberList.get(i));
                    } else {
                        mRoomMemberList.add(memberList.get(i));
                    }

                }
            }
            Map<String, String> mRemarks = new HashMap<>();
            // The same mExistMap is given to both sort calls and then to the sidebar, so the
            // sidebar receives whatever either call records in it.
            Map<String, Object> mExistMap = new HashMap<>();
             // Display-name precedence: the friend's remark name, then the member's show name,
             // then the friend's nickname, else "". A friend with no remark and show name "Amy"
             // sorts as "Amy".
             sortedList = SortHelper.toSortedModelList(mRoomMemberList, mExistMap, (RoomMember t) -> {
                String disPlayName = "";
                Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(t.getUserId());
                if (friend == null || TextUtils.isEmpty(friend.getRemarkName())) {
                    if (!TextUtils.isEmpty(t.getShowName())) {
                        disPlayName = t.getShowName();
                    } else if (friend != null) {
                        disPlayName = friend.getNickName();
                    }
                } else {
                    disPlayName = friend.getRemarkName();
                }
                return disPlayName;
            });

            sorteHeaddList = SortHelper.toSortedModelList(mHeadRoomMemberList, mExistMap, (RoomMember t) -> {
                String disPlayName = "";
                Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(t.getUserId());
                if (friend == null || TextUtils.isEmpty(friend.getRemarkName())) {
                    if (!TextUtils.isEmpty(t.getShowName())) {
                        disPlayName = t.getShowName();
                    } else if (friend != null) {
                        disPlayName = friend.getNickName();
                    }
                } else {
                    disPlayName = friend.getRemarkName();
                }
                return disPlayName;
            });
            // Everything from here touches views and adapter lists, so it runs on the UI thread
            // after the background work.
            c.uiThread(ctx -> {
                DialogUtil.dismissProgressDialog(getSupportFragmentManager());
                if (mSortHeadRoomMember != null) {
                    mSortHeadRoomMember.clear();
                }
                // Sorting by name can move the owner away from the front, so role 1 is placed at
                // index 0 again. Sorted [manager A, owner B, manager C] becomes [B, A, C].
                for (int i = 0; i < sorteHeaddList.size(); i++) {
                    if (sorteHeaddList.get(i).getBean().getRole() == 1) {
                        mSortHeadRoomMember.add(0, sorteHeaddList.get(i));
                    } else {
                        mSortHeadRoomMember.add(sorteHeaddList.get(i));
                    }
                }
                membersHeadAdapter.notifyDataSetChanged();
                if (mSortRoomMember != null) {
                    mSortRoomMember.clear();
                }
                mSideBar.setExistMap(mExistMap);
                // Highlights the letter of the first sorted member on the sidebar; an empty list
                // leaves it unchanged.
                if (!ListUtil.isListEmpty(sortedList)) {
                    mSideBar.searchByFirstStr(sortedList.get(0).getFirstLetter());
                }

                // Items are added into the list object the adapter already holds, not a new one.
                mSortRoomMember.addAll(sortedList);
                mAdapter.notifyDataSetChanged();
            });

        });
    }


    @Override
    public void onClick(View v) {
        if (v == layout_search) {
            // The search bar opens over the title and main layout; the mode passed in is 2 in mute
            // mode and -1 otherwise.
            SearchUtils utils = new SearchUtils(this, rt_title, ll_main, "请输入昵称或备注名", isBanned ? 2 : -1, mRoomId,
                    new SearchUtils.onItemClickOListener() {
                        @Override
                        public void onSearchItemClick(RoomMember roomMember) {
                            // A search hit is mapped back to its index in whichever list holds it,
                            // because onItemClick and deleteMember work by index. A hit found in
                            // neither list does nothing.
                            if (roomMember.getRole() == 1 || roomMember.getRole() == 2) {
                                for (int i = 0; i < mSortHeadRoomMember.size(); i++) {
                                    if (mSortHeadRoomMember.get(i).getBean().getUserId().equals(roomMember.getUserId())) {
                                        onItemClick(roomMember, i);
                                        return;
                                    }
                                }
                            } else {
                                for (int i = 0; i < mSortRoomMember.size(); i++) {
                                    if (mSortRoomMember.get(i).getBean().getUserId().equals(roomMember.getUserId())) {
                                        // Same role 4 check as a direct tap in mute mode.
                                        if (isBanned && mSortRoomMember.get(i).getBean().getRole() == 4) {
                                            ToastUtil.showToast(mContext, "隐身人不可发言，无需禁言");
                                        } else {
                                            onItemClick(roomMember, i);
                                        }
                                        return;
                                    }
                                }
                            }
                        }
                    });
            utils.showSearchBar();
        }
    }


    // 点击群聊成员
    public void onItemClick(RoomMember roomMember, int position) {
        // Mode precedence is remove, then mute, then remark, then opening the profile.
        if (isDelete) {
            // Counts both lists together and refuses removal at three members or fewer. For
            // example, owner, one manager and one member make 3, so removal is refused.
            if (mSortRoomMember.size() + mSortHeadRoomMember.size() < 4) {
                ToastUtil.showToast(mContext, "当前群聊为最少人数，不能删除成员");
                return;
            }
            if (roomMember.getUserId().equals(CoreManager.requireSelf(ModuleBase.getContext()).getUserId())) {
                ToastUtil.showToast(mContext, R.string.can_not_remove_self);
            } else {
                // The owner is never removable. A manager can be removed only when the current
                // user's member row has role 1, or when that row is missing.
                if (roomMember.getRole() == 1) {
                    ToastUtil.showToast(mContext, getString(R.string.tip_cannot_remove_owner));
                } else {
                    RoomMember self = RoomMemberDao.getInstance().getSingleRoomMember(roomMember.getRoomId(),
                            CoreManager.getSelf(mContext).getUserId());
                    if (roomMember.getRole() == 2 && self != null
                            && self.getRole() != 1) { // 自己不是群主
                        ToastUtil.showToast(mContext, getString(R.string.tip_cannot_remove_manager));
                    } else {

                        // 获取群成员的备注名(我对她的)
                        Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(roomMember.getUserId());
                        // Same display-name precedence as the sorting step, used in the
                        // confirmation text.
                        String disPlayName = "";
                        if (friend == null || TextUtils.isEmpty(friend.getRemarkName())) {
                            if (!TextUtils.isEmpty(roomMember.getShowName())) {
                                disPlayName = roomMember.getShowName();
                            } else if (friend != null) {
                                disPlayName = friend.getNickName();
                            }
                        } else {
                            disPlayName = friend.getRemarkName();
                        }
                        DeleteMemberDialog dialog = new DeleteMemberDialog(this);
                        dialog.setSomething(null, getString(R.string.sure_remove_member_for_group, disPlayName),
                                new DeleteMemberDialog.OnSelectionFrameClickListener() {
                                    @Override
                                    public void confirmClick(int group) {
                                        // The group value from the dialog is sent to the server as
                                        // a string in deleteMember.
                                        deleteMember(roomMember, roomMember.getUserId(), group, position);
                                    }

                                    @Override
                                    public void cancelClick() {
                                    }
                                });
                        dialog.show();
                    }
                }
            }
        } else if (isBanned) {
            // In mute mode the current user, the owner and managers are refused with their own
            // toasts; only other members reach the duration dialog.
            if (roomMember.getUserId().equals(CoreManager.requireSelf(ModuleBase.getContext()).getUserId())) {
                ToastUtil.showToast(mContext, R.string.can_not_banned_self);
            } else {
                if (roomMember.getRole() == 1) {
                    ToastUtil.showToast(mContext, getString(R.string.tip_cannot_ban_owner));
                } else if (roomMember.getRole() == 2) {
                    ToastUtil.showToast(mContext, getString(R.string.tip_cannot_ban_manager));
                } else {
                    showBannedDialog(roomMember.getUserId());
                }
            }

        } else if(isSetRemark){
            // Saved for onActivityResult, which edits this member once the editor returns.
            mRoomMember = roomMember;
            setRemarkName(roomMember, roomMember.getUserId(), roomMember.getUserName(), roomMember.getShowName());
        }else {
            // Any other mode opens the member's personal page through the ARouter path with these
            // extras.
            ARouter.getInstance()
                    .build("/dynamic/PersonalCenterActivityWithDy")
                    .withString("userId",  roomMember.getUserId())
                    .withString("KEY_FROM_ADD_TYPE", "3")
                    .withString("KEY_FROM_ADD_NEW_TYPE", "1")
                    .navigation();
        }
    }


    @SuppressLint("CheckResult")
    private void deleteMember(RoomMember roomMember, String userId, int group, int position) {
        GroupMembersListActivity activity = this;
        BaseHttpManager.deleteRoomMember(mRoomId, userId, String.valueOf(group))
                .doOnSubscribe(disposable -> {
                    DialogUtil.showDefaulteMessageProgressDialog(activity);
                }).subscribe(bean -> {
            DialogUtil.dismissProgressDialog(getSupportFragmentManager());
            // A non-success result code only shows the failure toast and leaves the lists and
            // database untouched; a request error shows the network toast.
            if (bean.getResultCode() == Result.CODE_SUCCESS) {
                Toast.makeText(mContext, R.string.remove_success, Toast.LENGTH_SHORT).show();
                if (roomMember.getRole() == 1 || roomMember.getRole() == 2) {//表示删除的某个管理员
                    mSortHeadRoomMember.remove(position);
                    membersHeadAdapter.notifyDataSetChanged();
                } else {
                    mSortRoomMember.remove(position);
                    mAdapter.notifyDataSetChanged();
                }

                RoomMemberDao.getInstance().deleteRoomMember(mRoomId, userId);
                EventBus.getDefault().post(new EventMessageObj.EventGroupStatus(10001, Integer.valueOf(userId)));
                EventBus.getDefault().post(new EventMessageObj.EventGroupStatus(111111, 0));
            } else {
                Toast.makeText(mContext, R.string.remove_failed, Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            DialogUtil.dismissProgressDialog(getSupportFragmentManager());
            ToastUtil.showErrorNet(mContext);
        });
    }

    @SuppressLint("CheckResult")
    private void bannedVoice(String userId, long time) {
        GroupMembersListActivity activity = this;
        BaseHttpManager.updateRoomBannedVoice(mRoomId, userId, String.valueOf(time))
                .doOnSubscribe(disposable -> {
                    DialogUtil.showDefaulteMessageProgressDialog(activity);
                }).subscribe(bean -> {
            DialogUtil.dismissProgressDialog(getSupportFragmentManager());
            if (bean.getResultCode() == Result.CODE_SUCCESS) {
                // The toast depends on whether the end time is in the future: 0 is always not
                // later than now, so lifting gives the cancel toast.
                if (time > TimeUtil.sk_time_current_time() / 1000) {
                    ToastUtil.showToast(mContext, R.string.banned_succ);
                } else {
                    ToastUtil.showToast(mContext, R.string.canle_banned_succ);
                }
            } else {
                ToastUtil.showErrorData(mContext);
            }
        }, error -> {
            DialogUtil.dismissProgressDialog(getSupportFragmentManager());
            ToastUtil.showErrorNet(mContext);
        });
    }


    /**
     * Seven choices: the first lifts the mute, and the others add a fixed span in milliseconds to
     * the current time, then divide by 1000 to get seconds.
     */
    private void showBannedDialog(String userId) {
        BannedDialog bannedDialog = new BannedDialog(mContext, new BannedDialog.OnBannedDialogClickListener() {
            @Override
            public void tv1Click() {//取消禁言
                bannedVoice(userId, 0);
            }

            @Override
            public void tv2Click() {
                // Example: now = 2,000,000 ms plus 1,800,000 ms (30 minutes) gives 3,800,000 ms,
                // sent as 3,800 s.
                final long time = TimeUtil.sk_time_current_time() + 30 * 60 * 1000;
                bannedVoice(userId, time / 1000);
            }

            @Override
            public void tv3Click() {
                final long time = TimeUtil.sk_time_current_time() + 60 * 60 * 1000;
                bannedVoice(userId, time / 1000);
            }

            @Override
            public void tv4Click() {
                final long time = TimeUtil.sk_time_current_time() + 24 * 60 * 60 * 1000;
                bannedVoice(userId, time / 1000);
            }

            @Override
            public void tv5Click() {
                final long time = TimeUtil.sk_time_current_time() + 3 * 24 * 60 * 60 * 1000;
                bannedVoice(userId, time / 1000);
            }

            @Override
            public void tv6Click() {
                final long time = TimeUtil.sk_time_current_time() + 7 * 24 * 60 * 60 * 1000;
                bannedVoice(userId, time / 1000);
            }

            @Override
            public void tv7Click() {
                // 15 days is 1,296,000,000 ms, still inside the int range, so the int product is
                // exact before it is added to the long time.
                final long time = TimeUtil.sk_time_current_time() + 15 * 24 * 60 * 60 * 1000;
                bannedVoice(userId, time / 1000);
            }

        });
        bannedDialog.show();
    }


    /**
     * Only the member's current show name is sent to the editor. Request code 0 and change_type
     * REMARKNAME must match the checks in onActivityResult().
     */
    private void setRemarkName(RoomMember roomMember, String userId, String toUserName, String remarkName) {
        Intent intent = new Intent(this, RoomChangeContentActivity.class);
        intent.putExtra("content", roomMember.getShowName());
        intent.putExtra("change_type", RoomChangeContentActivity.REMARKNAME);
        startActivityForResult(intent, 0);
    }



    @Override
    @SuppressLint("CheckResult")
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is handled only for request 0 with change_type REMARKNAME, and it relies on
        // mRoomMember being set by onItemClick().
        if (requestCode == 0) {
            if (data != null) {
                // An empty reply falls back to the current show name, which then matches and
                // returns. Clearing the field therefore sends nothing, and unchanged text sends
                // nothing either.
                String content = data.getStringExtra("content");
                int mChange_type = data.getIntExtra("change_type", 0);
                if (mChange_type == RoomChangeContentActivity.REMARKNAME) { //修改群昵称
                    GroupMembersListActivity activity = this;
                    if (TextUtils.isEmpty(content)){
                        content = mRoomMember.getShowName();
                    }
                    if (content.equals(mRoomMember.getShowName())){
                        return;
                    }
                    // Effectively final copy of content, needed because content is reassigned
                    // above and the lambdas below capture it.
                    String finalContent = content;
                    BaseHttpManager.updateRoomNickName(mRoomId, mRoomMember.getUserId(), content)
                            .doOnSubscribe(disposable -> {
                                DialogUtil.showDefaulteMessageProgressDialog(activity);
                                }).subscribe(bean -> {
                                DialogUtil.dismissProgressDialog(getSupportFragmentManager());
                                if (bean.getResultCode() == Result.CODE_SUCCESS) {
                                    ToastUtil.showToast(mContext, R.string.modify_succ);
                                    // The card name is stored locally under mRoomJid before the
                                    // in-memory lists are touched.
                                    RoomMemberDao.getInstance().updateRoomMemberCardName(mRoomJid, mRoomMember.getUserId(),
                                            finalContent);
                                    // Owner and manager rows are edited in place without sorting
                                    // again. An ordinary member's name change can move them to
                                    // another letter section, so that list is sorted again.
                                    if (mRoomMember.getRole() == 1 || mRoomMember.getRole() == 2) {
                                        for (int i = 0; i < mSortHeadRoomMember.size(); i++) {
                                            if (mSortHeadRoomMember.get(i).getBean().getUserId().equals(mRoomMember.getUserId())) {
                                                mSortHeadRoomMember.get(i).getBean().setCardName(finalContent);
                                            }
                                        }
                                        membersHeadAdapter.notifyDataSetChanged();
                                    } else {
                                        for (int i = 0; i < mRoomMemberList.size(); i++) {
                                            if (mRoomMemberList.get(i).getUserId().equals(mRoomMember.getUserId())) {
                                                mRoomMemberList.get(i).setCardName(finalContent);
                                                break;
                                            }
                                        }
                                        // A fresh exist map is built and the sidebar's old entries
                                        // are cleared first, so letters from the old sort are
                                        // dropped.
                                        Map<String, Object> existMap = new HashMap<>();
                                        if (sortedList != null) {
                                            sortedList.clear();
                                            mSideBar.clearExist();
                                        }
                                        sortedList = SortHelper.toSortedModelList(mRoomMemberList, existMap, (RoomMember t) -> {
                                            // Unlike loadData, the name starts from the user name,
                                            // so a member with no friend entry and no show name
                                            // sorts by user name instead of "".
                                            String disPlayName = t.getUserName();
                                            Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(t.getUserId());
                                            if (friend == null || TextUtils.isEmpty(friend.getRemarkName())) {
                                                if (!TextUtils.isEmpty(t.getShowName())) {
                                                    disPlayName = t.getShowName();
                                                } else if (friend != null) {
                                                    disPlayName = friend.getNickName();
                                                }
                                            } else {
                                                disPlayName = friend.getRemarkName();
                                            }
                                            return disPlayName;
                                        });
                                        if (mSortRoomMember != null) {
                                            mSortRoomMember.clear();
                                        }
                                        mSideBar.setExistMap(existMap);
                                        if (!ListUtil.isListEmpty(sortedList)) {
                                            mSideBar.searchByFirstStr(sortedList.get(0).getFirstLetter());
                                        }
                                        mSortRoomMember.addAll(sortedList);
                                        if (mSortHeadRoomMember.size() > 0) {
                                            membersHeadAdapter.notifyDataSetChanged();
                                        }
                                        mAdapter.notifyDataSetChanged();
                                    }
                                    // Also rewrites the sender name on stored chat messages, tells
                                    // nickname listeners and posts a group status event with code
                                    // 10003.
                                    ChatMessageDao.getInstance().updateFromUserName(mRoomJid, mRoomMember.getUserId(), finalContent);
                                    IMListenerManager.getInstance().notifyNickNameChanged(mRoomJid, mRoomMember.getUserId(), finalContent);
                                    EventBus.getDefault().post(new EventMessageObj.EventGroupStatus(10003, 0));
                                } else {
                                    // A non-success result shows the server's message and leaves
                                    // local data unchanged.
                                    ToastUtil.showToast(mContext, bean.getResultMsg());
                                }
                            }, error -> {
                                DialogUtil.dismissProgressDialog(getSupportFragmentManager());
                                ToastUtil.showErrorNet(mContext);
                            });
                }

            }
        }
    }

    /**
     * Each call cancels any pending hide and schedules a new one 100 ms later, so rapid letter
     * changes keep the overlay up until 100 ms after the last change.
     */
    private void showTextDialog(String str) {
        mTextDialog.setText(str);
        mTextDialog.setVisibility(View.VISIBLE);
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessageDelayed(0, 100);
    }


    /**
     * Row adapter for ordinary members; each row shows a letter header only where a new section
     * starts.
     */
    private class GroupMerbersAdapter extends BaseQuickAdapter<BaseSortModel<RoomMember>, BaseViewHolder> {

        List<BaseSortModel<RoomMember>> mSortContactList;

        public GroupMerbersAdapter(List<BaseSortModel<RoomMember>> mSortContactList) {
            super(R.layout.row_sort_friend, mSortContactList);
            this.mSortContactList = mSortContactList;
        }

        @Override
        protected void convert(BaseViewHolder helper, BaseSortModel<RoomMember> item) {
            // Converts the adapter position to a member index: with the header attached, adapter
            // position 1 is member 0.
            int position;
            if (isBanned) {
                position = helper.getAdapterPosition();
            } else {
                position = helper.getAdapterPosition() - 1;
            }
            helper.addOnClickListener(R.id.layout_row_sort);
            TextView tvTitle = (TextView) helper.getView(R.id.catagory_title);
            ImageView imageView = (ImageView) helper.getView(R.id.avatar_img);
            TextView tvName = (TextView) helper.getView(R.id.nick_name_tv);
            TextView tvHole = (TextView) helper.getView(R.id.roles);

            int section = ListUtil.getSectionmRoomMemberForPosition(mSortRoomMember, position);

            // The letter header is shown only on the first member of its section. For "Ann",
            // "Bob", "Ben", "Bob" at index 1 shows "B" and "Ben" does not.
            if (position == ListUtil.getSortRoomMembersPositionForSection(mSortRoomMember, section)) {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(mSortContactList.get(position).getFirstLetter());
            } else {
                tvTitle.setVisibility(View.GONE);
            }
            RoomMember roomMember = mSortContactList.get(position).getBean();
            // 显示头像
            AvatarHelper.getInstance().displayPersonalAvatar(roomMember.getUserId(), imageView, false);

            // The current user's row shows their nickname from the group row, or the account
            // nickname when that is empty.
            if (CoreManager.requireSelf(ModuleBase.getContext()).getUserId().equals(roomMember.getUserId())) {
                Group db_group = BaseHttpManager.getDBDao(GroupDao.class).getGroup(mRoomJid);
                if (TextUtils.isEmpty(db_group.getRoomMyNickName())) {
                    tvName.setText(CoreManager.requireSelf(ModuleBase.getContext()).getNickName());
                } else {
                    tvName.setText(db_group.getRoomMyNickName());
                }
            } else {
                Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(roomMember.getUserId());
                // Other members use the same precedence as sorting, showing "" when there is no
                // friend entry and no show name.
                if (friend == null || TextUtils.isEmpty(friend.getRemarkName())) {
                    if (!TextUtils.isEmpty(roomMember.getShowName())) {
                        tvName.setText(roomMember.getShowName());
                    } else {
                        tvName.setText(friend == null ? "" : friend.getNickName());
                    }
                } else {
                    tvName.setText(friend.getRemarkName());
                }
            }

            // The role label appears only in mute mode and only for role 4 members.
            if (isBanned && 4 == item.getBean().getRole()) {
                tvHole.setVisibility(View.VISIBLE);
                tvHole.setText(R.string.role_invisible);
                tvHole.setBackgroundResource(R.drawable.bg_role4);
            } else {
                tvHole.setVisibility(View.GONE);
            }
        }
    }


}
