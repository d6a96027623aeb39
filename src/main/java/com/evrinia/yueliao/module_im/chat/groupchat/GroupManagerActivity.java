/*
 * Builds the room management screen. onCreate reads the room id, JID, role, searchability flag and
 * a ten-entry status array from the launching Intent. initView then finds the views, sets each
 * switch from that array (the all-mute switch from SharedPreferences instead) and only afterwards
 * attaches one shared change listener. Each toggle goes to the server through
 * BaseHttpManager.updateRoomSet; on success the change is posted over EventBus and some values are
 * copied into SharedPreferences under keys suffixed with the room JID. onResume reloads the room
 * bean to label the join-type row, and a role of 1 also fetches the open-group count to decide how
 * the open-group row behaves.
 */
package com.evrinia.yueliao.module_im.chat.groupchat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.config.AppBroadcast;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.funtion.message.bean.MucRoomBean;
import com.evrinia.yueliao.module_im.contacts.AddGroupTypeActivity;
import com.suke.widget.SwitchButton;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

/**
 * Registered with EventBus from the end of onCreate until onDestroy, so it also receives the
 * EventGroupStatus events it posts itself after each successful toggle.
 */
public class GroupManagerActivity extends BaseActivity {
    // 更新信息时的属性
    private final String UPDATE_ROOM_SHOWREAD = "showRead";
    /**
     * Like the constant above, each of these is passed unchanged as the attribute name to
     * updateRoomSet, paired in the listener with the status index whose comment matches.
     */
    private final String UPDATE_ROOM_ISLOOK = "isLook";
    private final String UPDATE_ROOM_ISNEEDVERIFY = "isNeedVerify";
    private final String UPDATE_ROOM_SHOWMEMBER = "showMember";
    private final String UPDATE_ROOM_ALLOWSENDCARD = "allowSendCard";
    private final String UPDATE_ROOM_ALLOWINVITEFRIEND = "allowInviteFriend";
    private final String UPDATE_ROOM_ALLOWUPLOADFILE = "allowUploadFile";
    private final String UPDATE_ROOM_ALLOWCONFERENCE = "allowConference";
    private final String UPDATE_ROOM_ALLOWSPEAKCOURSE = "allowSpeakCourse";
    private final String UPDATE_ROOM_ISATTRITIONNOTICE = "isAttritionNotice";

    private SwitchButton mSbRead;// 已读显示
    private SwitchButton mSbAllShutUp;// 全员禁言
    private SwitchButton mSbLook;// 是否允许搜索Id查看群聊
    private SwitchButton mSbVerify;// 邀请或加入群聊是否需要验证
    private SwitchButton mSbShowMember;// 查看群聊成员
    private SwitchButton mSbAllowChat;// 群内发送聊天 true:群内可以聊天；false：群主能聊天
    private SwitchButton mSbAllowInvite;// 允许群成员邀请朋友入群
    private SwitchButton mSbAllowUpload;// 允许群成员上传文件
    private SwitchButton mSbAllowConference;// 是否允许群内开启会议
    private SwitchButton mSbAllowSendCourse;//  是否允许群内使用汇报课程
    private SwitchButton mSbNotify;// 群离开加入通知

    /**
     * Written only in updateGroupHostAuthority, which reads it back straight away as the value
     * sent to the server.
     */
    String authority;
    /**
     * Index i holds the server value for the switch handled as whichStatus i (0 read display
     * through 9 join/leave notice), where 1 means on; initView reads indices 0 to 9, so the
     * launcher must pass at least ten entries.
     */
    private int[] status_lists;
    private String mRoomId, mRoomJid;
    private TextView tvGroupStatus, tvGroupHint;
    private RelativeLayout setOutwardGroup;
    private RelativeLayout transferGroupRl;
    /**
     * Taken from the Intent with default 0; only the value 1 shows the manager, transfer, hint and
     * join-type rows and triggers the open-group count query.
     */
    private int role;
    /**
     * Searchability flag from the Intent; 0 makes QueryOutwardRoomCount disable the open-group row
     * and show the status text instead of the hint.
     */
    private int roomIsLook;
    RelativeLayout add_group_type;
    private TextView add_type;
    /**
     * Null until the first successful loadRoomMembers response; the join-type row ignores clicks
     * until then.
     */
    private MucRoomBean roomBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_manager);
        // Looked up here, before initView, because initView attaches this row's click listener and
        // would otherwise use a null field.
        add_group_type = (RelativeLayout) findViewById(R.id.add_group_type);
        mRoomId = getIntent().getStringExtra("roomId");
        mRoomJid = getIntent().getStringExtra("roomJid");
        role = getIntent().getIntExtra("role", 0);
        roomIsLook = getIntent().getIntExtra("roomIsLook", 0);
        status_lists = getIntent().getIntArrayExtra("GROUP_STATUS_LIST");
        initAction();
        initView();
        // initView must already have run: the count callback touches setOutwardGroup,
        // tvGroupStatus and tvGroupHint, which initView assigns.
        if (role == 1) {
            QueryOutwardRoomCount();
            add_group_type.setVisibility(View.VISIBLE);
        } else {
            add_group_type.setVisibility(View.GONE);
        }

        // Registration comes after the views exist, since helloEventBus touches setOutwardGroup
        // and transferGroupRl.
        EventBus.getDefault().register(this);
    }

    /**
     * Shared by all eleven switches and dispatched on the view id. Ten ids call
     * updateGroupHostAuthority with an index matching the status_lists position used in initView
     * plus a server attribute key; the all-mute switch instead writes talkTime through
     * updateSingleAttribute.
     */
    SwitchButton.OnCheckedChangeListener mOnCheckedChangeListener = new SwitchButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(SwitchButton sb, boolean isChecked) {
            int viewId = sb.getId();
            if (viewId == R.id.sb_read) {
                // 点击已读显示switchButton,
                // 0
                updateGroupHostAuthority(0, UPDATE_ROOM_SHOWREAD, isChecked);
            } else if (viewId == R.id.sb_look) {
                // 是否允许搜索id可查看群聊
                // 1
                updateGroupHostAuthority(1, UPDATE_ROOM_ISLOOK, isChecked);
            } else if (viewId == R.id.sb_verify) {
                // 邀请或加入群聊是否需要验证
                // 2
                updateGroupHostAuthority(2, UPDATE_ROOM_ISNEEDVERIFY, isChecked);
            } else if (viewId == R.id.sb_show_member) {
                // 查看群聊成员
                // 3
                updateGroupHostAuthority(3, UPDATE_ROOM_SHOWMEMBER, isChecked);
            } else if (viewId == R.id.sb_allow_chat) {
                // 群内发送聊天 true:群内可以聊天；false：群主能聊天
                // 4
                updateGroupHostAuthority(4, UPDATE_ROOM_ALLOWSENDCARD, isChecked);
            } else if (viewId == R.id.sb_allow_invite) {
                // 群成员是否具有邀请朋友入群
                // 5
                updateGroupHostAuthority(5, UPDATE_ROOM_ALLOWINVITEFRIEND, isChecked);
            } else if (viewId == R.id.sb_allow_upload) {
                // 群成员是否可以上传文件
                // 6
                updateGroupHostAuthority(6, UPDATE_ROOM_ALLOWUPLOADFILE, isChecked);
            } else if (viewId == R.id.sb_allow_conference) {
                // 群内开启会议
                // 7
                updateGroupHostAuthority(7, UPDATE_ROOM_ALLOWCONFERENCE, isChecked);
            } else if (viewId == R.id.sb_allow_send_course) {
                // 群内使用汇报课程
                // 8
                updateGroupHostAuthority(8, UPDATE_ROOM_ALLOWSPEAKCOURSE, isChecked);
            } else if (viewId == R.id.sb_notify) {
                // 群离开加入通知
                // 9
                updateGroupHostAuthority(9, UPDATE_ROOM_ISATTRITIONNOTICE, isChecked);
            } else if (viewId == R.id.sb_banned) {
                // 全员禁言，开启时禁言15天
                // talkTime
                if (isChecked) {
                    // talkTime is a seconds value: the TimeUtil result divided by 1000, plus
                    // 15*24*60*60 = 1,296,000. For example a call result of 1,000,000,000,000
                    // gives 1,000,000,000 + 1,296,000 = 1,001,296,000.
                    updateSingleAttribute("talkTime", String.valueOf(TimeUtil.sk_time_current_time() / 1000 + 15 * 24 * 60 * 60));
                } else {
                    // Zero lifts the mute; updateSingleAttribute treats any value above 0 as muted
                    // when it stores the local flag.
                    updateSingleAttribute("talkTime", String.valueOf(0));
                }
            }
        }
    };

    /**
     * Hides the action bar in favour of the layout's own title bar, whose left icon just closes
     * the screen.
     */
    private void initAction() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.group_management));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only once, so the join-type label is refreshed after returning
        // from AddGroupTypeActivity or any other screen opened from here.
        initDate();
    }

    private void initDate() {
        // Fetches the room bean and turns its addRoomStatus string into the join-type label: "1",
        // "0", "3" and "4" each have their own text, and every other value falls through to
        // user_judge.
        BaseHttpManager.loadRoomMembers(mRoomId).subscribe(result -> {

            if (result.getResultCode() == Result.CODE_SUCCESS) {
                if (result.getData() != null) {
                    // Kept so the join-type row can pass the current status, invite flag and
                    // question DTOs to AddGroupTypeActivity.
                    roomBean = result.getData();
                    if (roomBean.getAddRoomStatus().equals("1")) {
                        add_type.setText(getResources().getString(R.string.all_add));
                    } else if (roomBean.getAddRoomStatus().equals("0")) {
                        add_type.setText(getResources().getString(R.string.no_all_add));
                    } else if (roomBean.getAddRoomStatus().equals("3")) {//回答审核
                        add_type.setText(getResources().getString(R.string.answer_audit));
                    } else if (roomBean.getAddRoomStatus().equals("4")) {//回答正确无需审核
                        add_type.setText(getResources().getString(R.string.correct_answer));
                    } else {
                        add_type.setText(getResources().getString(R.string.user_judge));
                    }

                } else {
                    ToastUtil.showErrorData(this);
                }

            } else {
                // A failing result code and a null payload get the same error toast; transport
                // errors reach the throwable branch and get a network toast instead.
                ToastUtil.showErrorData(this);
            }
        }, throwable -> {
            ToastUtil.showNetError(mContext);
        });
    }

    /**
     * Called only for role 1. Fetches the open-group count and, while it is below 3, decides
     * whether the open-group row is usable: roomIsLook 0 disables it and shows tvGroupStatus, any
     * other value enables it and shows tvGroupHint with its arrow icon. The progress dialog opens
     * on subscribe and is closed in both callbacks.
     */
    @SuppressLint("CheckResult")
    private void QueryOutwardRoomCount() {
        BaseHttpManager.queryOutwardRoomCount()
                // 显示进度条
                .doOnSubscribe(disposable -> showDefaultMessageProgressDialog())
                .subscribe(new Consumer<ObjectResult<String>>() {
                    @Override
                    public void accept(ObjectResult<String> result) throws Exception {
                        dismissProgressDialog();
                        if (result.getResultCode() == Result.CODE_SUCCESS) {
                            // Expects the data to be a decimal number; a count of 2 takes the
                            // branch below, while a count of 3 or more hides the tips row.
                            int count = Integer.parseInt(result.getData());
                            // 开放群数量小于3个
                            if (count < 3) {
                                setOutwardGroup.setVisibility(View.GONE);
                                // 群组不可被搜索时不允许设置开放群
                                if (roomIsLook == 0) {
                                    // A disabled view delivers no clicks, so the listener from
                                    // initView cannot open SetOpenGroupActivity.
                                    setOutwardGroup.setEnabled(false);
                                    tvGroupStatus.setVisibility(View.VISIBLE);
                                    tvGroupHint.setVisibility(View.GONE);
                                    findViewById(R.id.set_outward_group_iv).setVisibility(View.GONE);
                                    findViewById(R.id.tv_set_outward_group_tips).setVisibility(View.GONE);
                                } else {
                                    setOutwardGroup.setEnabled(true);
                                    tvGroupStatus.setVisibility(View.GONE);
                                    tvGroupHint.setVisibility(View.VISIBLE);
                                    findViewById(R.id.set_outward_group_iv).setVisibility(View.VISIBLE);
                                    findViewById(R.id.tv_set_outward_group_tips).setVisibility(View.GONE);
                                }
                            } else {
                                // 隐藏开放群设置及提示
                                setOutwardGroup.setVisibility(View.GONE);
                                findViewById(R.id.tv_set_outward_group_tips).setVisibility(View.GONE);
                            }
                        } else {
                            // 提示服务器异常
                            ToastUtil.showErrorData(mContext);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissProgressDialog();
                        // 提示网络异常
                        ToastUtil.showNetError(mContext);
                    }
                });
    }

    /**
     * Sends one room attribute by name and value. The only name given extra handling after success
     * is talkTime, whose value sets the local all-mute flag read back in initView; any other name
     * just shows the success toast.
     */
    @SuppressLint("CheckResult")
    private void updateSingleAttribute(String attrName, String attrValue) {
        BaseHttpManager.updateRoomSet(mRoomId, attrName, attrValue)
                // 显示进度条
                .doOnSubscribe(disposable -> showDefaultMessageProgressDialog())
                .subscribe(new Consumer<ObjectResult<Void>>() {
                    @Override
                    public void accept(ObjectResult<Void> result) {
                        dismissProgressDialog();
                        if (result.getResultCode() == Result.CODE_SUCCESS) {
                            // 提示修改成功
                            Toast.makeText(mContext, R.string.modify_succ, Toast.LENGTH_SHORT).show();
                            switch (attrName) {
                                case "talkTime":
                                    // attrValue must parse as a long here; the listener passes
                                    // either 0, which stores false, or the 15-day seconds value,
                                    // which stores true.
                                    if (Long.parseLong(attrValue) > 0) {
                                        // Keyed by the room JID so each room keeps its own flag;
                                        // initView restores mSbAllShutUp from this same key.
                                        SPUtils.putBoolean(mContext, "group_all_shut_up" + mRoomJid, true);
                                    } else {
                                        SPUtils.putBoolean(mContext, "group_all_shut_up" + mRoomJid, false);
                                    }
                                    break;
                            }
                        } else {
                            // 提示修改失败
                            Toast.makeText(mContext, R.string.modify_fail, Toast.LENGTH_SHORT).show();
                        }
                    }

                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        dismissProgressDialog();
                        ToastUtil.showErrorNet(mContext);
                    }
                });
    }

    /**
     * Finds the views, restores switch states, wires every row's click handler and applies
     * role-based visibility. It reads status_lists, mRoomJid and add_group_type, so onCreate must
     * have set them first.
     */
    private void initView() {
        setOutwardGroup = (RelativeLayout) findViewById(R.id.set_outward_group_rl);
        tvGroupStatus = (TextView) findViewById(R.id.tv_group_status);
        tvGroupHint = (TextView) findViewById(R.id.tv_group_hint);
        add_type = (TextView) findViewById(R.id.add_type);
        add_group_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before initDate's first successful load do nothing, because every extra
                // below comes from roomBean.
                if (roomBean == null) {
                    return;
                }
                Intent intent = new Intent(mContext, AddGroupTypeActivity.class);
                intent.putExtra("roomId", mRoomId);
                intent.putExtra("status", roomBean.getAddRoomStatus());
                // Concatenating with an empty string sends the invite flag as a String extra
                // rather than a number.
                intent.putExtra("allowInviteFriend", roomBean.getAllowInviteFriend() + "");
                intent.putExtra("roomQuestionDTO", roomBean.getRoomQuestionDTO());
                intent.putExtra("roomQuestionDTOByMe", roomBean.getRoomQuestionDTOByMe());
                startActivity(intent);
            }
        });
        findViewById(R.id.banned_voice_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same member list screen serves two purposes here, chosen by the isBanned
                // extra in this row and isSetRemark in the remarks row.
                Intent intent = new Intent(mContext, GroupMembersListActivity.class);
                intent.putExtra("roomId", mRoomId);
                intent.putExtra("roomJid", mRoomJid);
                intent.putExtra("isBanned", true);
                intent.putExtra("role", role);
                startActivity(intent);
            }
        });

        mSbRead = (SwitchButton) findViewById(R.id.sb_read);
        mSbAllShutUp = (SwitchButton) findViewById(R.id.sb_banned);
        mSbLook = (SwitchButton) findViewById(R.id.sb_look);
        mSbVerify = (SwitchButton) findViewById(R.id.sb_verify);
        mSbShowMember = (SwitchButton) findViewById(R.id.sb_show_member);
        mSbAllowChat = (SwitchButton) findViewById(R.id.sb_allow_chat);
        mSbAllowInvite = (SwitchButton) findViewById(R.id.sb_allow_invite);
        mSbAllowUpload = (SwitchButton) findViewById(R.id.sb_allow_upload);
        mSbAllowConference = (SwitchButton) findViewById(R.id.sb_allow_conference);
        mSbAllowSendCourse = (SwitchButton) findViewById(R.id.sb_allow_send_course);
        mSbNotify = (SwitchButton) findViewById(R.id.sb_notify);

        // 设置switchButton状态
        mSbRead.setChecked(status_lists[0] == 1);
        // 全员禁言
        boolean isBanned = SPUtils.getBoolean(mContext, "group_all_shut_up" + mRoomJid, false);
        // Unlike the other switches, the all-mute state comes from SharedPreferences written after
        // a successful talkTime update, not from status_lists.
        mSbAllShutUp.setChecked(isBanned);
        mSbLook.setChecked(status_lists[1] == 1);
        mSbVerify.setChecked(status_lists[2] == 1);
        mSbShowMember.setChecked(status_lists[3] == 1);
        // 群内是否可以发送聊天
        mSbAllowChat.setChecked(status_lists[4] == 1);
        // 群成员能否邀请朋友
        mSbAllowInvite.setChecked(status_lists[5] == 1);
        // 群成员能否上传文件
        mSbAllowUpload.setChecked(status_lists[6] == 1);
        // 群内开启会议
        mSbAllowConference.setChecked(status_lists[7] == 1);
        // 群内允许使用汇报课程
        mSbAllowSendCourse.setChecked(status_lists[8] == 1);
        // 群离开加入通知
        mSbNotify.setChecked(status_lists[9] == 1);

        // switchbutton监听事件，监听switchButton的改变情况
        mSbRead.setOnCheckedChangeListener(mOnCheckedChangeListener);
        // The listeners are attached only after every setChecked above, so restoring the initial
        // states cannot reach the listener and send update requests.
        mSbAllShutUp.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mSbLook.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mSbVerify.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mSbShowMember.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mSbAllowChat.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mSbAllowInvite.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mSbAllowUpload.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mSbAllowConference.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mSbAllowSendCourse.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mSbNotify.setOnCheckedChangeListener(mOnCheckedChangeListener);

        // Opens the open-group settings; whether this row can be clicked is set later by
        // QueryOutwardRoomCount and helloEventBus.
        setOutwardGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GroupManagerActivity.this, SetOpenGroupActivity.class)
                        .putExtra("RoomJid", mRoomJid)
                        .putExtra("RoomId", mRoomId));
            }
        });

        // 设置管理员、监护员、隐身人
        Map<Integer, Integer> roleMap = new HashMap<>();
        // Values are the codes passed to SetManagerActivity.start: set_manager_rl gets 2,
        // set_invisible_rl 4 and set_guardian_rl 5.
        roleMap.put(R.id.set_manager_rl, 2);
        roleMap.put(R.id.set_invisible_rl, 4);
        roleMap.put(R.id.set_guardian_rl, 5);
        for (Integer viewId : roleMap.keySet()) {
            // viewId is a fresh effectively final variable on each pass, so each lambda looks up
            // its own code from roleMap when clicked.
            findViewById(viewId).setOnClickListener(v -> SetManagerActivity.start(GroupManagerActivity.this,
                    mRoomId, mRoomJid, roleMap.get(viewId)));
        }
        findViewById(R.id.set_remarks_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupManagerActivity.this, GroupMembersListActivity.class);
                intent.putExtra("roomId", mRoomId);
                intent.putExtra("roomJid", mRoomJid);
                intent.putExtra("isSetRemark", true);
                intent.putExtra("role", role);
                startActivity(intent);
            }
        });

        // Assigned before the role check below and before any helloEventBus call, both of which
        // change its visibility.
        transferGroupRl = (RelativeLayout) findViewById(R.id.transfer_group_rl);

        // Role 1 shows the manager and transfer rows and the hint; both branches leave the
        // open-group row hidden at this point.
        if (role == 1) {
            findViewById(R.id.set_manager_rl).setVisibility(View.VISIBLE);
            setOutwardGroup.setVisibility(View.GONE);
            tvGroupHint.setVisibility(View.VISIBLE);
            transferGroupRl.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.set_manager_rl).setVisibility(View.GONE);
            setOutwardGroup.setVisibility(View.GONE);
            tvGroupHint.setVisibility(View.GONE);
            transferGroupRl.setVisibility(View.GONE);
        }

        transferGroupRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupManagerActivity.this, GroupTransferActivity.class);
                intent.putExtra("roomId", mRoomId);
                intent.putExtra("roomJid", mRoomJid);
                startActivity(intent);
            }
        });
    }

    /**
     * Sends one of the ten yes/no settings as "1" or "0" under the given key. On success it posts
     * EventGroupStatus(whichStatus, 1 or 0), copies indices 0, 4, 7 and 8 into SharedPreferences
     * keyed by the room JID, broadcasts a room update for index 0 and shows an opened or closed
     * toast.
     */
    @SuppressLint("CheckResult")
    private void updateGroupHostAuthority(final int whichStatus, String key, final boolean isChecked) {
        // authority is a field, not a local, so it holds the value set by the most recent call.
        authority = isChecked ? "1" : "0";
        BaseHttpManager.updateRoomSet(mRoomId, key, authority)
                // 显示进度条
                .doOnSubscribe(disposable -> showDefaultMessageProgressDialog())
                .subscribe(new Consumer<ObjectResult<Void>>() {
                    @Override
                    public void accept(ObjectResult<Void> result) {
                        dismissProgressDialog();
                        if (result.getResultCode() == Result.CODE_SUCCESS) {
                            // This activity receives the event too, in helloEventBus, but indices
                            // 0 to 9 match neither 10002 nor 111111 there, so it has no effect on
                            // this screen.
                            EventBus.getDefault().post(new EventMessageObj.EventGroupStatus(whichStatus, isChecked ? 1 : 0));
                            String text = isChecked ? getString(R.string.is_open) : getString(R.string.is_close);
                            // Example: switching read display on stores true under "is_show_read"
                            // plus the JID, then sends the room-update broadcast.
                            if (whichStatus == 0) {
                                // 更改已读显示开关状态
                                SPUtils.putBoolean(mContext, "is_show_read" + mRoomJid, isChecked);
                                // 发送更新房间信息广播
                                AppBroadcast.broadcastMsgRoomUpdate(mContext);
                            } else if (whichStatus == 4) {
                                SPUtils.putBoolean(mContext, "is_send_card" + mRoomJid, isChecked);
                            } else if (whichStatus == 7) {
                                // 普通用户是否允许创建普通会议
                                SPUtils.putBoolean(mContext, "is_allow_normal_conference" + mRoomJid, isChecked);
                            } else if (whichStatus == 8) {
                                // 普通用户是否允许创建汇报课程
                                SPUtils.putBoolean(mContext, "is_allow_normal_send_course" + mRoomJid, isChecked);
                            }
                            // The toast text follows the new switch position: is_open when
                            // checked, is_close otherwise.
                            tip(text);
                        } else {
                            // 提示服务器异常
                            ToastUtil.showErrorData(mContext);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        dismissProgressDialog();
                        // 提示网络异常
                        ToastUtil.showErrorNet(mContext);
                    }
                });
    }

    /**
     * Runs on the main thread, so it may touch views directly. Status 10002 closes the screen;
     * status 111111 with a value of 0 disables the open-group row, swaps the hint for the status
     * text and hides the arrow and the transfer row. All other statuses, including those this
     * screen posts, are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(EventMessageObj.EventGroupStatus message) {
        // 10002: 关闭当前页面
        if (message.getWhichStatus() == 10002) {
            finish();
        } else if (message.getWhichStatus() == 111111 && message.getGroupManagerStatus() == 0) {
            setOutwardGroup.setEnabled(false);
            tvGroupStatus.setVisibility(View.VISIBLE);
            tvGroupHint.setVisibility(View.GONE);
            findViewById(R.id.set_outward_group_iv).setVisibility(View.GONE);
            transferGroupRl.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate; EventBus keeps a reference to each registered
        // subscriber until it is unregistered.
        EventBus.getDefault().unregister(this);
    }

    public void tip(String text) {
        // Within this class it is called only after a successful updateGroupHostAuthority request,
        // with the opened or closed text.
        ToastUtil.showToast(getBaseContext(), text);
    }
}
