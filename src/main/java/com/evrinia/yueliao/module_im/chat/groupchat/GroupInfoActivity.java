/*
 * Settings screen for one group chat, keyed by the room jid from the "userId" extra. It first
 * fills its views from the local Group row, then loadRoomInfo fetches the room from the server.
 * onRoomInfo writes that reply back to the database and refreshes the views. It runs again on the
 * group update broadcast, on group status events and after the notice screen reports a change.
 * mRole, taken from the server's member entry, decides who sees the manage rows and whether the
 * exit button quits or dissolves. Each edit calls the server first and changes local storage and
 * views only on success, and setResult(RESULT_ROOM_CHANGED) tells the caller to reload.
 */
package com.evrinia.yueliao.module_im.chat.groupchat;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.config.AppBroadcast;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.crash.ReportUtil;
import com.evrinia.yueliao.module_base.base.db.bean.Group;
import com.evrinia.yueliao.module_base.base.db.bean.Session;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.GroupDao;
import com.evrinia.yueliao.module_base.base.db.dao.RoomMemberDao;
import com.evrinia.yueliao.module_base.base.db.dao.SessionDao;
import com.evrinia.yueliao.module_base.base.db.dao.UserHeadImageDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.util.filter.MaxValueInputFilter;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.base.view.dialog.SelectionFrameDialog;
import com.evrinia.yueliao.module_base.base.view.dialog.VerifyDialog;
import com.evrinia.yueliao.module_base.funtion.group.MucgroupUpdateUtil;
import com.evrinia.yueliao.module_base.funtion.message.ChatRecordBean;
import com.evrinia.yueliao.module_base.funtion.message.bean.MucRoomBean;
import com.evrinia.yueliao.module_base.funtion.message.bean.MucRoomMembereBean;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.evrinia.yueliao.module_im.MessageFragment;
import com.evrinia.yueliao.module_im.R;
import com.evrinia.yueliao.module_im.chat.file.MucFileListActivity;
import com.evrinia.yueliao.module_im.chat.view.background.ChatBackgroundActivity;
import com.evrinia.yueliao.module_im.contacts.TabSelectContactsActivity;
import com.evrinia.yueliao.module_im.search.SearchChatHistoryActivity;
import com.suke.widget.SwitchButton;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 群聊信息：群资料、群成员、群公告、群内昵称、置顶/免打扰/屏蔽、聊天记录、退出或解散群聊
 */
@Route(path = "/im/GroupInfoActivity")
public class GroupInfoActivity extends BaseActivity implements View.OnClickListener {
    // 群设置修改后的结果码，群聊界面收到后重新获取群信息
    public static final int RESULT_ROOM_CHANGED = 122;

    /**
     * Request codes for the three screens whose results onActivityResult handles. All content
     * edits share one code and are told apart by the change_type sent back in the result.
     */
    private static final int REQUEST_CHANGE_CONTENT = 1;
    private static final int REQUEST_SET_BACKGROUND = 2;
    private static final int REQUEST_NOTICE = 3;

    /**
     * The room jid is the key for the local Group, Session, message and avatar lookups. mRoomId,
     * used for every server call, is read from the Group row.
     */
    @Autowired(name = "userId")
    public String mRoomJid;
    // 是否从群聊界面进入
    @Autowired(name = "isGroupChat")
    public boolean isMucChatComing;
    // 是否从群通知进入
    @Autowired(name = "group_message")
    public boolean isGrouMessageComing;

    private String mRoomId;
    private String mLoginUserId;
    private Group mGroup;
    private MucRoomBean mRoomBean;
    /**
     * Role in this room: 1 is the owner and 2 an admin, while any other value has no manage
     * rights. It starts at 3 and stays so until the server reply sets it, and it goes back to 3
     * when the reply has no member entry for the user.
     */
    private int mRole = 3;

    private ImageView mGroupAvatarIv;
    private TextView mGroupNameTv;
    private TextView mMemberCountTv;
    private TextView mGroupNameValueTv;
    private TextView mGroupDescTv;
    private TextView mGroupNoticeTv;
    private TextView mMyNickNameTv;
    private TextView mMaxMemberTv;
    private TextView mMsgSaveDaysTv;
    private TextView mExitTv;
    private SwitchButton mTopSb;
    private SwitchButton mNoDisturbSb;
    private SwitchButton mShieldSb;

    /**
     * 群公告发布或群资料变更后刷新
     */
    private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadRoomInfo();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_info);
        // 与路由注入相同的参数，直接从 Intent 读取（普通 Intent 启动时也一样）
        mRoomJid = getIntent().getStringExtra("userId");
        isMucChatComing = getIntent().getBooleanExtra("isGroupChat", isMucChatComing);
        isGrouMessageComing = getIntent().getBooleanExtra("group_message", isGrouMessageComing);
        mLoginUserId = CoreManager.requireSelf(ModuleBase.getContext()).getUserId();
        mGroup = BaseHttpManager.getDBDao(GroupDao.class).getGroup(mRoomJid);
        // Nothing has been registered yet when this returns, which is why onDestroy unregisters
        // only when mGroup is set.
        if (mGroup == null) {
            ToastUtil.showToast(mContext, getString(R.string.tip_program_error));
            finish();
            return;
        }
        mRoomId = mGroup.getRoomId();
        initActionBar();
        // initView must come before showLocalGroup, which writes into the views it finds.
        initView();
        showLocalGroup();
        // The receiver and EventBus are registered only after mGroup is found, matching the mGroup
        // check in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(MucgroupUpdateUtil.ACTION_UPDATE_GROUP_INFO);
        registerReceiver(mRefreshReceiver, filter);
        EventBus.getDefault().register(this);
        // The server fetch starts after the local fill, so the screen shows stored values until
        // the reply replaces them.
        loadRoomInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mGroup != null) {
            unregisterReceiver(mRefreshReceiver);
            EventBus.getDefault().unregister(this);
        }
    }

    private void initActionBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.room_info);
    }

    private void initView() {
        mGroupAvatarIv = findViewById(R.id.img_group_avatar);
        mGroupNameTv = findViewById(R.id.tv_group_name);
        mMemberCountTv = findViewById(R.id.tv_group_member_count);
        mGroupNameValueTv = findViewById(R.id.tv_group_name_value);
        mGroupDescTv = findViewById(R.id.tv_group_desc_value);
        mGroupNoticeTv = findViewById(R.id.tv_group_notice_value);
        mMyNickNameTv = findViewById(R.id.tv_my_group_nickname);
        mMaxMemberTv = findViewById(R.id.tv_group_max_member);
        mMsgSaveDaysTv = findViewById(R.id.tv_msg_save_days);
        mExitTv = findViewById(R.id.btn_exit_group);
        mTopSb = findViewById(R.id.sb_group_top);
        mNoDisturbSb = findViewById(R.id.sb_group_no_disturb);
        mShieldSb = findViewById(R.id.sb_group_shield);

        findViewById(R.id.rl_group_members).setOnClickListener(this);
        findViewById(R.id.rl_invite_member).setOnClickListener(this);
        findViewById(R.id.rl_delete_member).setOnClickListener(this);
        findViewById(R.id.rl_group_name).setOnClickListener(this);
        findViewById(R.id.rl_group_desc).setOnClickListener(this);
        findViewById(R.id.rl_group_notice).setOnClickListener(this);
        findViewById(R.id.rl_my_group_nickname).setOnClickListener(this);
        findViewById(R.id.rl_group_file).setOnClickListener(this);
        findViewById(R.id.rl_group_manage).setOnClickListener(this);
        findViewById(R.id.rl_group_max_member).setOnClickListener(this);
        findViewById(R.id.rl_msg_save_days).setOnClickListener(this);
        findViewById(R.id.rl_chat_history_search).setOnClickListener(this);
        findViewById(R.id.rl_set_chat_background).setOnClickListener(this);
        findViewById(R.id.rl_chat_history_empty).setOnClickListener(this);
        findViewById(R.id.rl_group_report).setOnClickListener(this);
        findViewById(R.id.btn_enter_chat).setOnClickListener(this);
        mExitTv.setOnClickListener(this);

        // 从群聊界面进入时返回即可回到聊天，其它入口显示进入群聊按钮
        findViewById(R.id.btn_enter_chat).setVisibility(isMucChatComing && !isGrouMessageComing ? View.GONE : View.VISIBLE);

        // The top switch is on when the session row has a non-zero topTime. Toggling stores the
        // current time or 0 locally and posts a TopSessionEvent with the jid and time, with no
        // server call.
        Session session = BaseHttpManager.getDBDao(SessionDao.class).getSession(mRoomJid);
        mTopSb.setChecked(session != null && session.getTopTime() != 0);
        mTopSb.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                long curTimeStamp = isChecked ? System.currentTimeMillis() : 0;
                BaseHttpManager.getDBDao(SessionDao.class).updateTopTime(mRoomJid, curTimeStamp);
                MessageFragment.TopSessionEvent topSessionEvent = new MessageFragment.TopSessionEvent();
                topSessionEvent.sessionID = mRoomJid;
                topSessionEvent.topTime = curTimeStamp;
                EventBus.getDefault().post(topSessionEvent);
            }
        });
        // These two switches get their listeners only after setChecked, so setting the initial
        // state sends no request.
        mNoDisturbSb.setChecked(mGroup.getOfflineNoPushMsg() == 1);
        mShieldSb.setChecked(SPUtils.getBoolean(mContext, shieldKey()));
        bindSwitchListeners();
    }

    private void bindSwitchListeners() {
        mNoDisturbSb.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                updateDisturbStatus(isChecked);
            }
        });
        mShieldSb.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                updateShieldStatus(isChecked);
            }
        });
    }

    /**
     * The key joins a fixed prefix, the room jid and the login user id, so two accounts on one
     * device keep separate shield flags for the same room.
     */
    private String shieldKey() {
        return "shield_group_msg" + mRoomJid + mLoginUserId;
    }

    /**
     * Called after a failed request. Listeners are detached while both switches go back to the
     * stored values, so flipping them back does not send another request.
     */
    private void restoreSwitches() {
        mNoDisturbSb.setOnCheckedChangeListener(null);
        mShieldSb.setOnCheckedChangeListener(null);
        mNoDisturbSb.setChecked(mGroup.getOfflineNoPushMsg() == 1);
        mShieldSb.setChecked(SPUtils.getBoolean(mContext, shieldKey()));
        bindSwitchListeners();
    }

    /**
     * 先显示本地保存的群资料
     */
    private void showLocalGroup() {
        AvatarHelper.getInstance().displayGroupAvatar(mRoomJid, mGroupAvatarIv, false);
        mGroupNameTv.setText(mGroup.getRoomName());
        mGroupNameValueTv.setText(mGroup.getRoomName());
        mGroupDescTv.setText(mGroup.getDescribe());
        mGroupNoticeTv.setText(mGroup.getNotice());
        mMyNickNameTv.setText(mGroup.getRoomMyNickName());
        mMemberCountTv.setText(getString(R.string.group_member_count_place_holder, mGroup.getGroupMemberNum()));
        // The max member count is not stored locally, so it stays blank until the server reply
        // fills it.
        mMsgSaveDaysTv.setText(conversion(mGroup.getChatRecordTimeOut()));
        updateRoleViews();
    }

    @SuppressLint("CheckResult")
    private void loadRoomInfo() {
        BaseHttpManager.loadRoomMembers(mRoomId).subscribe(result -> {
            // Only three outcomes act: success with data, the dissolved code (which also sets the
            // local group status to 2), or a failure carrying a server message. Any other failure
            // stays silent.
            if (result.getResultCode() == Result.CODE_SUCCESS && result.getData() != null) {
                onRoomInfo(result.getData());
            } else if (result.getResultCode() == 1040328) {
                // 群已解散
                BaseHttpManager.getDBDao(GroupDao.class).updateGroupStatus(mRoomJid, 2);
                ToastUtil.showToast(mContext, R.string.tip_group_been_disbanded);
            } else if (!TextUtils.isEmpty(result.getResultMsg())) {
                ToastUtil.showToast(mContext, result.getResultMsg());
            }
        }, throwable -> ToastUtil.showNetError(mContext));
    }

    private void onRoomInfo(MucRoomBean roomBean) {
        mRoomBean = roomBean;
        UserHeadImageDao.getInstance().saveUserAvatar(roomBean.getJid(), roomBean.getoGroupHeads(), roomBean.gettGroupHeads());
        RoomMemberDao.getInstance().updateRoomMemberList(roomBean);
        // The member count prefers the size of the returned member list and falls back to userSize
        // when the list is null.
        int memberNum = roomBean.getMembers() != null ? roomBean.getMembers().size() : roomBean.getUserSize();
        mGroup.setRoomName(roomBean.getName());
        mGroup.setDescribe(roomBean.getDesc());
        mGroup.setGroupMemberNum(memberNum);
        mGroup.setChatRecordTimeOut(roomBean.getChatRecordTimeOut());
        // The notice is only overwritten when the server sends one, so the stored notice stays
        // when the reply has no lastNotice.
        if (roomBean.getLastNotice() != null) {
            mGroup.setNotice(roomBean.getLastNotice().getText());
        }
        MucRoomMembereBean me = roomBean.getMember();
        if (me != null) {
            mRole = me.getRole();
            // A non-empty remark name wins over the nick name.
            String myNickName = TextUtils.isEmpty(me.getRemarkName()) ? me.getNickName() : me.getRemarkName();
            mGroup.setRoomMyNickName(myNickName);
            mGroup.setOfflineNoPushMsg(me.getOfflineNoPushMsg());
            // The server's shieldMsg is copied into the per-user preference, which is where the
            // shield switch reads its state.
            SPUtils.putBoolean(mContext, shieldKey(), me.getShieldMsg() != 0);
        } else {
            // 不在群内
            mRole = 3;
        }
        // The whole Group row is saved in one update before the views change.
        BaseHttpManager.getDBDao(GroupDao.class).update(mGroup);

        mGroupNameTv.setText(roomBean.getName());
        mGroupNameValueTv.setText(roomBean.getName());
        mGroupDescTv.setText(roomBean.getDesc());
        mGroupNoticeTv.setText(mGroup.getNotice());
        mMyNickNameTv.setText(mGroup.getRoomMyNickName());
        mMemberCountTv.setText(getString(R.string.group_member_count_place_holder, memberNum));
        mMaxMemberTv.setText(String.valueOf(roomBean.getMaxUserSize()));
        mMsgSaveDaysTv.setText(conversion(roomBean.getChatRecordTimeOut()));
        AvatarHelper.getInstance().displayGroupAvatar(mRoomJid, mGroupAvatarIv, false);

        // 恢复开关状态时不触发请求
        mNoDisturbSb.setOnCheckedChangeListener(null);
        mShieldSb.setOnCheckedChangeListener(null);
        mNoDisturbSb.setChecked(mGroup.getOfflineNoPushMsg() == 1);
        mShieldSb.setChecked(SPUtils.getBoolean(mContext, shieldKey()));
        bindSwitchListeners();
        updateRoleViews();
    }

    /**
     * 群主、管理员可管理群；群主解散群，其他人退出群
     */
    private void updateRoleViews() {
        // Role 3, or any value other than 1 and 2, hides both manage rows. Only the owner sees the
        // max member row and gets the dissolve label.
        boolean isManager = mRole == 1 || mRole == 2;
        findViewById(R.id.rl_delete_member).setVisibility(isManager ? View.VISIBLE : View.GONE);
        findViewById(R.id.rl_group_manage).setVisibility(isManager ? View.VISIBLE : View.GONE);
        findViewById(R.id.rl_group_max_member).setVisibility(mRole == 1 ? View.VISIBLE : View.GONE);
        mExitTv.setText(mRole == 1 ? R.string.dissolve_group : R.string.quit_group);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_title_left) {
            finish();
        } else if (id == R.id.rl_group_members || id == R.id.rl_delete_member) {
            Intent intent = new Intent(this, GroupMembersListActivity.class);
            intent.putExtra("roomId", mRoomId);
            intent.putExtra("roomJid", mRoomJid);
            intent.putExtra("isDelete", id == R.id.rl_delete_member);
            intent.putExtra("role", mRole);
            startActivity(intent);
        } else if (id == R.id.rl_invite_member) {
            inviteMember();
        } else if (id == R.id.rl_group_name) {
            // Only the owner and admins can rename the group or edit its description, while the
            // nickname row below has no role check.
            if (checkManager()) {
                changeContent(RoomChangeContentActivity.USERNAME, mGroup.getRoomName());
            }
        } else if (id == R.id.rl_group_desc) {
            if (checkManager()) {
                changeContent(RoomChangeContentActivity.DESCRIBE, mGroup.getDescribe());
            }
        } else if (id == R.id.rl_group_notice) {
            Intent intent = new Intent(this, NoticeListActivity.class);
            intent.putExtra("mRole", mRole);
            intent.putExtra("mRoomId", mRoomId);
            // The notice list reports changes through the isNeedUpdate extra, which
            // onActivityResult reads.
            startActivityForResult(intent, REQUEST_NOTICE);
        } else if (id == R.id.rl_my_group_nickname) {
            changeContent(RoomChangeContentActivity.NICKNAME, mGroup.getRoomMyNickName());
        } else if (id == R.id.rl_group_file) {
            Intent intent = new Intent(this, MucFileListActivity.class);
            intent.putExtra("roomId", mRoomId);
            intent.putExtra("role", mRole);
            // allowUploadFile is passed only after the server reply has arrived, because it comes
            // from mRoomBean.
            if (mRoomBean != null) {
                intent.putExtra("allowUploadFile", mRoomBean.getAllowUploadFile());
            }
            startActivity(intent);
        } else if (id == R.id.rl_group_manage) {
            openGroupManager();
        } else if (id == R.id.rl_group_max_member) {
            showMaxMemberDialog();
        } else if (id == R.id.rl_msg_save_days) {
            // The dialog needs the config's list of timeout choices. Without a config the tap does
            // nothing, not even the manager toast, since the role check comes second.
            if (CoreManager.readConfigBean() == null) {
                return;
            }
            if (!checkManager()) {
                return;
            }
            // The chosen day is sent as a string, so 7 becomes "7", and updateSingleAttribute
            // parses it back on success.
            MsgSaveDaysDialog dialog = new MsgSaveDaysDialog(this, CoreManager.readConfigBean().getChatRecordTimeOutList(),
                    (day, dayStr) -> updateSingleAttribute("chatRecordTimeOut", String.valueOf(day)));
            dialog.show();
        } else if (id == R.id.rl_chat_history_search) {
            Intent intent = new Intent(this, SearchChatHistoryActivity.class);
            intent.putExtra("isGroupChat", true);
            intent.putExtra("userId", mRoomJid);
            startActivity(intent);
        } else if (id == R.id.rl_set_chat_background) {
            // 背景按 登录用户id + 群id 保存，与群聊界面一致
            ChatBackgroundActivity.startChatBackgroundActivityForResult(this, mLoginUserId + mRoomId, REQUEST_SET_BACKGROUND);
        } else if (id == R.id.rl_chat_history_empty) {
            clearChatHistory();
        } else if (id == R.id.rl_group_report) {
            ARouter.getInstance().build("/user/ReportWebActivity")
                    .withString("reportType", "502")
                    .withString("toUserId", mRoomJid)
                    .withInt("pageType", 1)
                    .navigation();
        } else if (id == R.id.btn_enter_chat) {
            // Opens the chat for this room with its current name, then finishes, so this screen is
            // not left under the chat.
            Intent intent = new Intent(this, MucChatActivity.class);
            intent.putExtra("userId", mRoomJid);
            intent.putExtra("nickName", mGroup.getRoomName());
            intent.putExtra("isGroupChat", true);
            startActivity(intent);
            finish();
        } else if (id == R.id.btn_exit_group) {
            confirmExit();
        }
    }

    private boolean checkManager() {
        if (mRole == 1 || mRole == 2) {
            return true;
        }
        ToastUtil.showToast(mContext, R.string.tip_only_manager_can_edit);
        return false;
    }

    private void changeContent(int changeType, String content) {
        Intent intent = new Intent(this, RoomChangeContentActivity.class);
        intent.putExtra("change_type", changeType);
        intent.putExtra("content", content);
        startActivityForResult(intent, REQUEST_CHANGE_CONTENT);
    }

    private void inviteMember() {
        // Before the server reply mRoomBean is null, so every set is empty and the count is "0". A
        // Set removes duplicate member ids. The creator defaults to the row's createUserId and is
        // replaced by a role-1 member when the list has one.
        Set<String> existIds = new HashSet<>();
        List<String> managerIds = new ArrayList<>();
        String creator = mGroup.getCreateUserId();
        if (mRoomBean != null && mRoomBean.getMembers() != null) {
            for (MucRoomMembereBean member : mRoomBean.getMembers()) {
                existIds.add(member.getUserId());
                if (member.getRole() == 1 || member.getRole() == 2) {
                    managerIds.add(member.getUserId());
                }
                if (member.getRole() == 1) {
                    creator = member.getUserId();
                }
            }
        }
        Intent intent = new Intent(this, TabSelectContactsActivity.class);
        intent.putExtra("roomId", mRoomId);
        intent.putExtra("roomJid", mRoomJid);
        intent.putExtra("roomName", mGroup.getRoomName());
        intent.putExtra("roomDes", mGroup.getDescribe());
        // Existing ids go as a JSON array string, manager ids as one comma-joined string and the
        // member count as a decimal string.
        intent.putExtra("exist_ids", JSON.toJSONString(existIds));
        intent.putExtra("remeber_num", String.valueOf(existIds.size()));
        intent.putExtra("manager_ids", TextUtils.join(",", managerIds));
        intent.putExtra("roomCreator", creator);
        startActivity(intent);
    }

    private void openGroupManager() {
        // The switch values come from the server reply, so the manage screen cannot open before it
        // has arrived.
        if (mRoomBean == null) {
            ToastUtil.showErrorData(mContext);
            return;
        }
        // 顺序与 GroupManagerActivity 的开关一致
        int[] statusList = new int[]{
                mRoomBean.getShowRead(),
                mRoomBean.getIsLook(),
                mRoomBean.getIsNeedVerify(),
                mGroup.getShowMember(),
                mRoomBean.getAllowSendCard(),
                mRoomBean.getAllowInviteFriend(),
                mRoomBean.getAllowUploadFile(),
                mRoomBean.getAllowConference(),
                mRoomBean.getAllowSpeakCourse(),
                mGroup.getStaffReductionNotice()};
        Intent intent = new Intent(this, GroupManagerActivity.class);
        intent.putExtra("roomId", mRoomId);
        intent.putExtra("roomJid", mRoomJid);
        intent.putExtra("role", mRole);
        intent.putExtra("roomIsLook", mRoomBean.getIsLook());
        intent.putExtra("GROUP_STATUS_LIST", statusList);
        startActivity(intent);
    }

    private void showMaxMemberDialog() {
        // The prefilled text is what the max member row shows now, which is blank before the
        // reply.
        VerifyDialog verifyDialog = new VerifyDialog(this);
        verifyDialog.setupInput(getString(R.string.group_max_member), getString(R.string.tips_input_group_max_member),
                mMaxMemberTv.getText().toString(), 0, new MaxMemberVerifyListener(this));
        verifyDialog.setInputType(InputType.TYPE_CLASS_NUMBER);
        verifyDialog.show();
        // The filter is added after show() and replaces any filters already on the input view. Its
        // cap is the room's current maxUserSize, or 0 before the server reply.
        MaxValueInputFilter filter = new MaxValueInputFilter();
        filter.setMaxValue(mRoomBean != null ? mRoomBean.getMaxUserSize() : 0);
        filter.setOnMaxValueInputListener(new MaxMemberInputListener(this));
        verifyDialog.getInputView().setFilters(new InputFilter[]{filter});
    }

    /**
     * 修改群的一项设置，例如 maxUserSize、chatRecordTimeOut
     */
    @SuppressLint("CheckResult")
    void updateSingleAttribute(String attrName, String attrValue) {
        // The progress dialog opens on subscribe, and both callbacks close it before doing
        // anything else.
        BaseHttpManager.updateRoomSet(mRoomId, attrName, attrValue)
                .doOnSubscribe(disposable -> showDefaultMessageProgressDialog())
                .subscribe(result -> {
                    dismissProgressDialog();
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        Toast.makeText(mContext, R.string.modify_succ, Toast.LENGTH_SHORT).show();
                        // Only the two known attribute names update local state. Any other name
                        // just shows the toast and sets the result.
                        switch (attrName) {
                            case "maxUserSize":
                                mMaxMemberTv.setText(attrValue);
                                break;
                            case "chatRecordTimeOut":
                                // The value is parsed through Double, so "7.0" works too, and the
                                // cast drops any fraction ("7.5" gives 7). It is then saved to the
                                // row, shown through conversion, and broadcast with the time_out
                                // extra.
                                long timeOut = (long) Double.parseDouble(attrValue);
                                mGroup.setChatRecordTimeOut(timeOut);
                                BaseHttpManager.getDBDao(GroupDao.class).update(mGroup);
                                mMsgSaveDaysTv.setText(conversion(timeOut));
                                Intent intent = new Intent("com.evrinia.yueliao.module_basechat_time_out_action");
                                intent.putExtra("time_out", timeOut);
                                sendBroadcast(intent);
                                break;
                        }
                        // The result is set on every success and never cleared, so a later failed
                        // edit still leaves the caller told to reload.
                        setResult(RESULT_ROOM_CHANGED);
                    } else {
                        Toast.makeText(mContext, TextUtils.isEmpty(result.getResultMsg()) ? getString(R.string.modify_fail) : result.getResultMsg(), Toast.LENGTH_SHORT).show();
                    }
                }, throwable -> {
                    dismissProgressDialog();
                    ToastUtil.showErrorNet(mContext);
                });
    }

    @SuppressLint("CheckResult")
    private void updateRoomInfo(String roomName, String desc) {
        BaseHttpManager.updateRoomInfo(mRoomId, roomName, desc)
                .doOnSubscribe(disposable -> showDefaultMessageProgressDialog())
                .subscribe(result -> {
                    dismissProgressDialog();
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        Toast.makeText(mContext, R.string.modify_succ, Toast.LENGTH_SHORT).show();
                        // A null argument means that field is not being changed. A rename updates
                        // the name column, both name views and broadcasts a group UI update, while
                        // a description change saves the whole row.
                        if (roomName != null) {
                            mGroup.setRoomName(roomName);
                            BaseHttpManager.getDBDao(GroupDao.class).updateRoomName(mRoomJid, roomName);
                            mGroupNameTv.setText(roomName);
                            mGroupNameValueTv.setText(roomName);
                            MucgroupUpdateUtil.broadcastUpdateUi(mContext);
                        }
                        if (desc != null) {
                            mGroup.setDescribe(desc);
                            BaseHttpManager.getDBDao(GroupDao.class).update(mGroup);
                            mGroupDescTv.setText(desc);
                        }
                        setResult(RESULT_ROOM_CHANGED);
                    } else {
                        Toast.makeText(mContext, TextUtils.isEmpty(result.getResultMsg()) ? getString(R.string.modify_fail) : result.getResultMsg(), Toast.LENGTH_SHORT).show();
                    }
                }, throwable -> {
                    dismissProgressDialog();
                    ToastUtil.showErrorNet(mContext);
                });
    }

    @SuppressLint("CheckResult")
    private void updateMyNickName(String nickName) {
        BaseHttpManager.updateRoomNickName(mRoomId, mLoginUserId, nickName)
                .doOnSubscribe(disposable -> showDefaultMessageProgressDialog())
                .subscribe(result -> {
                    dismissProgressDialog();
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        Toast.makeText(mContext, R.string.modify_succ, Toast.LENGTH_SHORT).show();
                        // On success the new name goes into the group row, this user's member card
                        // and the sender name of this user's stored messages in this room, so
                        // older messages show it too.
                        mGroup.setRoomMyNickName(nickName);
                        BaseHttpManager.getDBDao(GroupDao.class).updateRoomMyNickName(mRoomJid, nickName);
                        RoomMemberDao.getInstance().updateRoomMemberCardName(mRoomId, mLoginUserId, nickName);
                        ChatMessageDao.getInstance().updateFromUserName(mRoomJid, mLoginUserId, nickName);
                        mMyNickNameTv.setText(nickName);
                        setResult(RESULT_ROOM_CHANGED);
                    } else {
                        Toast.makeText(mContext, TextUtils.isEmpty(result.getResultMsg()) ? getString(R.string.modify_fail) : result.getResultMsg(), Toast.LENGTH_SHORT).show();
                    }
                }, throwable -> {
                    dismissProgressDialog();
                    ToastUtil.showErrorNet(mContext);
                });
    }

    /**
     * 设置消息免打扰
     */
    @SuppressLint("CheckResult")
    private void updateDisturbStatus(boolean disturb) {
        // The switch already shows the new state. "1" or "0" is sent, and any failed code or error
        // puts both switches back through restoreSwitches.
        BaseHttpManager.setRoomDisturb(mRoomId, mLoginUserId, disturb ? "1" : "0")
                .doOnSubscribe(disposable -> showDefaultMessageProgressDialog())
                .subscribe(result -> {
                    dismissProgressDialog();
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        // The field, its database column and the message list broadcast change
                        // only on success.
                        mGroup.setOfflineNoPushMsg(disturb ? 1 : 0);
                        BaseHttpManager.getDBDao(GroupDao.class).updateOfflineNoPushMsgStatus(mRoomJid, disturb ? 1 : 0);
                        AppBroadcast.broadcastMsgUiUpdate(mContext);
                    } else {
                        Toast.makeText(mContext, R.string.modify_fail, Toast.LENGTH_SHORT).show();
                        restoreSwitches();
                    }
                }, throwable -> {
                    dismissProgressDialog();
                    ToastUtil.showErrorNet(mContext);
                    restoreSwitches();
                });
    }

    /**
     * 屏蔽群消息
     */
    @SuppressLint("CheckResult")
    private void updateShieldStatus(boolean shield) {
        BaseHttpManager.setRoomShieldMessage(mRoomId, shield ? "1" : "0")
                .doOnSubscribe(disposable -> showDefaultMessageProgressDialog())
                .subscribe(result -> {
                    dismissProgressDialog();
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        // The shield state lives only in the per-user preference. Success stores
                        // it, and failure restores the switches from that preference.
                        SPUtils.putBoolean(mContext, shieldKey(), shield);
                    } else {
                        Toast.makeText(mContext, R.string.modify_fail, Toast.LENGTH_SHORT).show();
                        restoreSwitches();
                    }
                }, throwable -> {
                    dismissProgressDialog();
                    ToastUtil.showErrorNet(mContext);
                    restoreSwitches();
                });
    }

    private void clearChatHistory() {
        SelectionFrameDialog dialog = new SelectionFrameDialog(mContext);
        dialog.setSomething(null, getString(R.string.tip_confirm_clean_history), new SelectionFrameDialog.OnSelectionFrameClickListener() {
            @Override
            public void confirmClick() {
                // Everything here is local, with no server call. It deletes the messages, empties
                // the session's preview text, broadcasts and records when this jid's history was
                // cleared.
                ChatMessageDao.getInstance().deleteSingleSessionMessage(mRoomJid);
                BaseHttpManager.getDBDao(SessionDao.class).updateContent(mRoomJid, "");
                sendBroadcast(new Intent("com.evrinia.yueliao.module_basechat_history_empty"));
                AppBroadcast.broadcastMsgUiUpdate(mContext);
                SPUtils.saveDeleteChatHistoryTime(mContext, mRoomJid);
                Toast.makeText(getApplicationContext(), getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void cancelClick() {
            }
        });
        dialog.show();
    }

    private void confirmExit() {
        // isOwner is fixed when the dialog opens, so the confirm button runs whichever action the
        // label showed.
        final boolean isOwner = mRole == 1;
        SelectionFrameDialog dialog = new SelectionFrameDialog(mContext);
        dialog.setSomething(null, getString(isOwner ? R.string.tip_confirm_dissolve_group : R.string.tip_confirm_quit_group),
                new SelectionFrameDialog.OnSelectionFrameClickListener() {
                    @Override
                    public void confirmClick() {
                        if (isOwner) {
                            dissolveGroup();
                        } else {
                            quitGroup();
                        }
                    }

                    @Override
                    public void cancelClick() {
                    }
                });
        dialog.show();
    }

    @SuppressLint("CheckResult")
    private void quitGroup() {
        // Quitting removes only the login user from the room, while dissolving deletes the whole
        // room. Both reach onLeaveGroup only on a success code and otherwise toast the server
        // message or tip_server_error.
        BaseHttpManager.deleteRoomMember(mRoomId, mLoginUserId, null)
                .doOnSubscribe(disposable -> showDefaultMessageProgressDialog())
                .subscribe(result -> {
                    dismissProgressDialog();
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        onLeaveGroup();
                    } else {
                        ToastUtil.showToast(mContext, TextUtils.isEmpty(result.getResultMsg()) ? getString(R.string.tip_server_error) : result.getResultMsg());
                    }
                }, throwable -> {
                    dismissProgressDialog();
                    ToastUtil.showErrorNet(mContext);
                });
    }

    @SuppressLint("CheckResult")
    private void dissolveGroup() {
        BaseHttpManager.deleteRoom(mRoomId)
                .doOnSubscribe(disposable -> showDefaultMessageProgressDialog())
                .subscribe(result -> {
                    dismissProgressDialog();
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        onLeaveGroup();
                    } else {
                        ToastUtil.showToast(mContext, TextUtils.isEmpty(result.getResultMsg()) ? getString(R.string.tip_server_error) : result.getResultMsg());
                    }
                }, throwable -> {
                    dismissProgressDialog();
                    ToastUtil.showErrorNet(mContext);
                });
    }

    /**
     * 退出或解散成功：删除本地的群、成员、消息与会话，回到主界面
     */
    private void onLeaveGroup() {
        // Local data goes first (group row, member table, messages, session), then both broadcasts
        // so list screens refresh, then MainActivity opens and this screen finishes.
        BaseHttpManager.getDBDao(GroupDao.class).deleteGroup(mRoomJid);
        RoomMemberDao.getInstance().deleteRoomMemberTable(mRoomId);
        ChatMessageDao.getInstance().deleteSingleSessionMessage(mRoomJid);
        BaseHttpManager.getDBDao(SessionDao.class).deleteSession(mRoomJid);
        MucgroupUpdateUtil.broadcastUpdateUi(mContext);
        AppBroadcast.broadcastMsgUiUpdate(mContext);
        ARouter.getInstance().build("/main/MainActivity").navigation();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // change_type is read from the returned data, not from the request, and picks which server
        // call runs. An unknown type does nothing.
        if (requestCode == REQUEST_CHANGE_CONTENT && data != null) {
            // RoomChangeContentActivity 的结果码总是 CHANGE_RESULT，以内容区分是否保存
            String content = data.getStringExtra("content");
            // An empty result, whether canceled or blank, sends no request.
            if (TextUtils.isEmpty(content)) {
                return;
            }
            switch (data.getIntExtra("change_type", 0)) {
                case RoomChangeContentActivity.USERNAME:
                    updateRoomInfo(content, null);
                    break;
                case RoomChangeContentActivity.DESCRIBE:
                    updateRoomInfo(null, content);
                    break;
                case RoomChangeContentActivity.NICKNAME:
                    updateMyNickName(content);
                    break;
            }
        } else if (requestCode == REQUEST_NOTICE && data != null && data.getBooleanExtra("isNeedUpdate", false)) {
            loadRoomInfo();
            setResult(RESULT_ROOM_CHANGED);
        } else if (requestCode == REQUEST_SET_BACKGROUND && resultCode == RESULT_OK) {
            setResult(RESULT_ROOM_CHANGED);
        }
    }

    /**
     * 群成员、角色、昵称等变化后重新获取群信息
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onGroupStatusChange(EventMessageObj.EventGroupStatus event) {
        // Any group status event reloads the whole room, since the event's fields are not read.
        loadRoomInfo();
    }

    /**
     * 聊天记录保存时间改成文字描述
     */
    private String conversion(double chatRecordTimeOut) {
        // Maps a stored timeout to its label by exact match against the config list. With entries
        // 1 and 7, a value of 7 shows the label of the entry for 7. A value matching no entry, say
        // 30, shows the first entry's label, and a missing config or empty list shows "".
        if (CoreManager.readConfigBean() == null) {
            return "";
        }
        List<ChatRecordBean> list = CoreManager.readConfigBean().getChatRecordTimeOutList();
        if (list == null || list.isEmpty()) {
            return "";
        }
        for (ChatRecordBean data : list) {
            if (chatRecordTimeOut == data.getChatRecordTimeOut()) {
                return data.getChatRecordTimeOutStr();
            }
        }
        return list.get(0).getChatRecordTimeOutStr();
    }

    /**
     * A static nested class holding the activity in a field. send receives the text from the max
     * member dialog.
     */
    static class MaxMemberVerifyListener implements VerifyDialog.VerifyClickListener {
        final GroupInfoActivity groupInfoActivity;

        MaxMemberVerifyListener(GroupInfoActivity groupInfoActivity) {
            this.groupInfoActivity = groupInfoActivity;
        }

        @Override
        public void send(String str) {
            // Empty input, or any character other than a digit (a sign or decimal point, say), shows a
            // toast and sends nothing.
            if (TextUtils.isEmpty(str) || !TextUtils.isDigitsOnly(str)) {
                ReportUtil.unreachable();
                ToastUtil.showToast(this.groupInfoActivity, this.groupInfoActivity.getString(R.string.tips_invalid_group_limit_of_members));
                return;
            }
            // Sent as the raw string; no upper bound is checked here.
            this.groupInfoActivity.updateSingleAttribute("maxUserSize", str);
        }

        @Override
        public void cancel() {
        }
    }

    /**
     * Gets callbacks from the MaxValueInputFilter on the max member input while the user types.
     */
    static class MaxMemberInputListener implements MaxValueInputFilter.OnMaxValueInputListener {
        final GroupInfoActivity groupInfoActivity;

        MaxMemberInputListener(GroupInfoActivity groupInfoActivity) {
            this.groupInfoActivity = groupInfoActivity;
        }

        @Override
        public void onAllowed() {
        }

        @Override
        public void onIlegal() {
        }

        /**
         * Only the banned case does anything, and it only logs. Allowed and illegal input are ignored.
         */
        @Override
        public void onBaned() {
            LogUtil.i("超出限制");
        }
    }
}
