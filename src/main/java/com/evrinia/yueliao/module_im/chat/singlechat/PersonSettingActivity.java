/*
 * Chat settings screen for a one-to-one conversation, keyed by the partner id passed in the
 * "ChatObjectId" extra. onCreate loads the partner's Friend row from the local database and binds
 * the switches and labels in initView. It then fetches the partner's profile from the server;
 * getOtherUserInfo refreshes the labels, sets the screenshot switch and runs initView again. Each
 * toggle (pin, do-not-disturb, burn after reading, screenshot notice, message retention) writes
 * its change to the local database, the server, or both. The flags isInit and isDisturbReverting
 * keep callbacks caused by programmatic setChecked calls from sending server requests.
 */
package com.evrinia.yueliao.module_im.chat.singlechat;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.config.AppBroadcast;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.bean.Session;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.db.dao.SessionDao;
import com.evrinia.yueliao.module_base.base.db.dao.UserHeadImageDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.util.DateUtil;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.base.view.dialog.SelectionFrameDialog;
import com.evrinia.yueliao.module_base.funtion.message.ChatRecordBean;
import com.evrinia.yueliao.module_base.funtion.user.bean.AttentionUser;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.evrinia.yueliao.module_base.funtion.user.utils.FriendUtil;
import com.evrinia.yueliao.module_im.MessageFragment;
import com.evrinia.yueliao.module_im.chat.groupchat.MsgSaveDaysDialog;
import com.evrinia.yueliao.module_im.chat.view.background.ChatBackgroundActivity;
import com.evrinia.yueliao.module_im.contacts.CreateGroupChatActivity;
import com.evrinia.yueliao.module_im.search.SearchChatHistoryActivity;
import com.suke.widget.SwitchButton;

import de.greenrobot.event.EventBus;


import java.util.Date;
import java.util.List;

public class PersonSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Partner id from the "ChatObjectId" extra; it is the key for every database lookup, server
     * call, session update and broadcast on this screen.
     */
    private String mFriendId;
    /**
     * Remark name when one is set, otherwise the nickname; computed in onResume and forwarded to
     * group creation.
     */
    private String mFriendName;
    private String mLoginUserId; // 登录用户Id
    /**
     * Local friend row, reloaded in onResume and in setScreenShotSwitchButtonStatus so that reads
     * and writes use the latest stored fields.
     */
    private Friend mFriend;
    private ImageView mFriendAvatarIv;
    private TextView mFriendNameTv;
    private TextView mMsgSaveDays;
    private CheckBox mCheckSex;
    private TextView mTvSignature;
    /**
     * Value of the "ReplyStatus" extra, -1 when absent; it is only forwarded to
     * CreateGroupChatActivity.
     */
    private int mReplyStatus;
    private SwitchButton screenShotSb;
    private SwitchButton mTopSb, mIsDisturbSb, mIsReadFireSb;
    private TextView mTvRemark;
    private TextView mTvDesc;
    private GestureDetector mGestureDetector;
    /**
     * Request code for ChatBackgroundActivity; onActivityResult closes this screen when that
     * request returns RESULT_OK.
     */
    private final int request_set_bg = 7823;
    /**
     * Relationship data from the last successful profile fetch. It stays null until
     * getOtherUserInfo succeeds, so the do-not-disturb row check in initView only acts on the
     * second initView run.
     */
    AttentionUser friends;

    /**
     * 设置消息保存时间对话框回调的监听
     */
    MsgSaveDaysDialog.OnMsgSaveDaysDialogClickListener onMsgSaveDaysDialogClickListener = new MsgSaveDaysDialog.OnMsgSaveDaysDialogClickListener() {
        @Override
        public void itemClick(long chatRecordTimeOut, String chatRecordTimeOutStr) {
            // Only the numeric timeout is used, widened to double; the visible label is later
            // rebuilt from the config list by conversion.
            updateChatRecordTimeOut(chatRecordTimeOut, chatRecordTimeOutStr);
        }
    };

    /**
     * Registered in onCreate before the friend-null check, so onDestroy always unregisters a
     * receiver that was registered, even when the screen closes early.
     */
    private RefreshBroadcastReceiver receiver = new RefreshBroadcastReceiver();

    /**
     * Two actions: one closes this screen, the other redraws the partner avatar.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evrinia.yueliao.module_baseQC_FINISH");
        filter.addAction("com.evrinia.yueliao.module_base.action.cardcast.update_ui");
        registerReceiver(receiver, filter);
    }

    public class RefreshBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Dispatches on the exact action string registered in registerReceiver.
            String action = intent.getAction();
            if (action.equals("com.evrinia.yueliao.module_baseQC_FINISH")) {
                finish();
            } else if (action.equals("com.evrinia.yueliao.module_base.action.cardcast.update_ui")) {
                // 刷新对方头像
                AvatarHelper.getInstance().displayUrlAvatar(PersonSettingActivity.this, mFriendId, mFriendAvatarIv, false);
            }
        }
    }


    /**
     * While true, the next screenshot-switch callback is swallowed instead of sending a server
     * request, so switch changes made while loading server data are not echoed back. It is cleared
     * by that swallowed callback, by a failed or errored profile fetch, or when the server reports
     * the notice as off.
     */
    private boolean isInit = true;
    /**
     * Set just before revertDisturbSwitch flips the switch back, so the callback from that flip
     * does not start another server update.
     */
    private boolean isDisturbReverting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_setting);
        // Logged-in user id; it is only used to build the chat-background key.
        mLoginUserId = CoreManager.requireSelf(ModuleBase.getContext()).getUserId();
        mFriendId = getIntent().getStringExtra("ChatObjectId");
        mReplyStatus = getIntent().getIntExtra("ReplyStatus", -1);
        // Must be loaded before initView, which reads the friend's stored settings.
        mFriend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(mFriendId);

        initActionBar();
        // Registration happens before the early return below, which matches the unconditional
        // unregister in onDestroy.
        registerReceiver();
        // A missing friend row means the relationship no longer exists locally; the user is sent
        // to the main screen and this screen closes.
        if (mFriend == null) {
            Toast.makeText(this, R.string.tip_friend_removed, Toast.LENGTH_SHORT).show();
            ARouter.getInstance().build("/main/MainActivity").navigation();
            finish();
            return;
        }
        initView();
        // Asynchronous; the views bound by initView show local data until the server answer
        // arrives.
        getOtherUserInfo(mFriendId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume so that edits made on other screens, such as the remark screen,
        // show up here.
        mFriend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(mFriendId);
        if (mFriend != null) {
            setSreenshotAndReadFireVisibility();
        }
        if (mFriend == null) {
            Toast.makeText(this, R.string.tip_friend_removed, Toast.LENGTH_SHORT).show();
            ARouter.getInstance().build("/main/MainActivity").navigation();
            finish();
        } else {
            // Example: remark name empty and nickname "Ann" gives "Ann"; remark name "Boss" gives
            // "Boss".
            mFriendName = TextUtils.isEmpty(mFriend.getRemarkName()) ? mFriend.getNickName() : mFriend.getRemarkName();
            mFriendNameTv.setText(mFriendName);

            // With a description the row is relabeled and the text is shown; without one the
            // prompt label is restored and the text hidden.
            if (!TextUtils.isEmpty(mFriend.getDescribe())) {
                mTvRemark.setText("描述");
                mTvDesc.setVisibility(View.VISIBLE);
                mTvDesc.setText(mFriend.getDescribe());
            } else {
                mTvRemark.setText(R.string.set_remark_and_describe);
                mTvDesc.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(receiver);
    }

    private void initActionBar() {
        // The support action bar is hidden and a title bar from the layout is used instead.
        getSupportActionBar().hide();
        // A fully transparent status area.
        findViewById(R.id.mergerStatus).setBackgroundColor(Color.parseColor("#00000000"));
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        TextView titleTv = (TextView) findViewById(R.id.tv_title_center);
        titleTv.setText(getString(R.string.chat_settings));
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Its checked state is not set here; getOtherUserInfo sets it from server data.
        screenShotSb = findViewById(R.id.sb_sreenshot_notice);
        screenShotSb.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Consumes exactly one callback while isInit is set, then lets later user toggles
                // through.
                if (isInit) {
                    isInit = false;
                    return;
                }
                switchScreenShotNotice(isChecked);
            }
        });

        mFriendAvatarIv = (ImageView) findViewById(R.id.avatar_img);
        AvatarHelper.getInstance().displayUrlAvatar(this, mFriendId, mFriendAvatarIv, false);

        mFriendNameTv = (TextView) findViewById(R.id.nick_name_tv);
        mCheckSex = (CheckBox) findViewById(R.id.checkbox_center_sex);
        mTvSignature = findViewById(R.id.tv_person_setting_signature);
        mTvRemark = findViewById(R.id.tv_person_setting_remark);
        mTvDesc = findViewById(R.id.tv_person_setting_desc);

        initReadFire();

        // Pinned state comes from the session row: any nonzero top time counts as pinned; with no
        // session the switch keeps its default.
        mTopSb = (SwitchButton) findViewById(R.id.sb_top_chat);
        Session session = BaseHttpManager.getDBDao(SessionDao.class).getSession(mFriendId);
        if (session != null) {
            mTopSb.setChecked(session.getTopTime() != 0);
        }
        // The listener is attached after the initial setChecked, so loading the stored state does
        // not write back.
        mTopSb.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // The event carries the same value written to the database: pinning at time t
                // stores and posts t, unpinning stores and posts 0.
                long curTimeStamp = 0;
                if (isChecked) {
                    curTimeStamp = System.currentTimeMillis();
                    BaseHttpManager.getDBDao(SessionDao.class).updateTopTime(mFriendId, curTimeStamp);
                } else {
                    BaseHttpManager.getDBDao(SessionDao.class).updateTopTime(mFriendId, 0);
                }

                MessageFragment.TopSessionEvent topSessionEvent = new MessageFragment.TopSessionEvent();
                topSessionEvent.sessionID = mFriendId;
                topSessionEvent.topTime = curTimeStamp;
                // Posted on the default EventBus for subscribers of TopSessionEvent.
                EventBus.getDefault().post(topSessionEvent);
            }
        });
        mIsDisturbSb = (SwitchButton) findViewById(R.id.sb_no_disturb);

        //好友删除后，屏蔽免北打扰按钮
        if (friends != null) {
            // A relationship status of 0 or 1 hides the do-not-disturb row.
            if (friends.getStatusFriend() == 0 || friends.getStatusFriend() == 1) {
                findViewById(R.id.rt_line_none).setVisibility(View.GONE);
            }
        }

        // Checked when offlineNoPushMsg is 1. This is set before the listener is attached, so
        // loading it does not trigger a request.
        mIsDisturbSb.setChecked(mFriend.getOfflineNoPushMsg() == 1); // 是否是免打扰消息
        mIsDisturbSb.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isDisturbReverting) {
                    isDisturbReverting = false;
                    return;
                }
                // Reached only for real user changes; reverts are filtered by isDisturbReverting
                // above.
                updateDisturbStatus(isChecked);
            }
        });

        mMsgSaveDays = (TextView) findViewById(R.id.msg_save_days_tv);
        // conversion may also store a fallback timeout when the stored value is not in the config
        // list.
        mMsgSaveDays.setText(conversion(mFriend.getChatRecordTimeOut()));
        findViewById(R.id.layout_person_setting_info).setOnClickListener(this);
        findViewById(R.id.layout_more_remark).setOnClickListener(this);
        findViewById(R.id.chat_history_search).setOnClickListener(this);
        findViewById(R.id.layout_create_group).setOnClickListener(this);
        findViewById(R.id.msg_save_days_rl).setOnClickListener(this);
        findViewById(R.id.chat_history_empty).setOnClickListener(this);
        findViewById(R.id.set_chat_background).setOnClickListener(this);
        findViewById(R.id.layout_more_report).setOnClickListener(this);
        // 系统消息隐藏一些按钮
        if (mFriendId.equals("10000")) {
            findViewById(R.id.img_system_flag).setVisibility(View.VISIBLE);
            mCheckSex.setVisibility(View.GONE);
            mTvSignature.setVisibility(View.GONE);
            findViewById(R.id.layout_more_remark).setVisibility(View.GONE);
            findViewById(R.id.layout_create_group).setVisibility(View.GONE);
            findViewById(R.id.msg_save_days_rl).setVisibility(View.GONE);
            findViewById(R.id.rt_line_none).setVisibility(View.GONE);
            findViewById(R.id.rt_line_screenshot).setVisibility(View.GONE);
            findViewById(R.id.tv_sreenshot_notice_desc).setVisibility(View.GONE);
            findViewById(R.id.tv_read_fire).setVisibility(View.GONE);
            findViewById(R.id.rl_read_fire).setVisibility(View.GONE);
            findViewById(R.id.layout_more_report).setVisibility(View.GONE);
        }
    }

    //双方不是好友不显示截屏通知和阅后即焚
    private void setSreenshotAndReadFireVisibility() {
        // The rows are hidden when reply status is not 2, or isBeBlack is 1, or status is -1; for
        // example, reply status 1 hides them. This method only hides, it never shows them again.
        if (mFriend.getReplyStatus() != 2 || mFriend.getIsBeBlack() == 1 || mFriend.getStatus() == -1) {
            findViewById(R.id.rt_line_screenshot).setVisibility(View.GONE);
            findViewById(R.id.tv_sreenshot_notice_desc).setVisibility(View.GONE);
            findViewById(R.id.tv_read_fire).setVisibility(View.GONE);
            findViewById(R.id.rl_read_fire).setVisibility(View.GONE);
        }
    }

    /**
     * 阅后即焚
     */
    private void initReadFire() {
        mIsReadFireSb = (SwitchButton) findViewById(R.id.sb_read_fire);
        // An isReadDestroy value of 1 means burn after reading is on.
        int readDestroy = mFriend.getIsReadDestroy();
        mIsReadFireSb.setChecked(readDestroy == 1);

        // A gesture detector is used so that only a completed single tap changes the setting;
        // scrolls and flings do not.
        mGestureDetector = new GestureDetector(mContext, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent motionEvent) {
                // Claiming the down event is required for the detector to receive the rest of the
                // gesture and report the tap.
                return true;
            }

            @Override
            public void onShowPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                // The switch has not toggled itself, so isChecked is still the state before the
                // tap; setReadFire flips it only after the server accepts.
                setReadFire(mFriendId, mIsReadFireSb.isChecked());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
                return false;
            }
        });

        mIsReadFireSb.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector's result is returned as the touch result. Because the down event is
                // consumed, the switch's own toggle handling does not run, and its state changes
                // only through setChecked in setReadFire.
                return mGestureDetector.onTouchEvent(event);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Routes every click registered with this listener by view id.
        int i = v.getId();
        if (i == R.id.iv_title_left) {
            finish();
        } else if (i == R.id.layout_person_setting_info) {
            // Opens the partner's profile page with fixed source-type extras.
            ARouter.getInstance().build("/dynamic/PersonalCenterActivityWithDy").withString("KEY_FROM_ADD_TYPE", "6").withString("KEY_FROM_ADD_NEW_TYPE", "16").withString("userId", mFriendId).navigation();
        } else if (i == R.id.layout_more_remark) {
            // Request code 201 makes onActivityResult fetch the profile again after a successful
            // remark edit.
            ARouter.getInstance().build("/user/SetRemarkActivity").withString("userId", mFriendId).navigation(this, 201);
        } else if (i == R.id.chat_history_search) {
            Intent intent = new Intent(this, SearchChatHistoryActivity.class);
            intent.putExtra("isGroupChat", false);
            intent.putExtra("userId", mFriendId);
            startActivity(intent);
        } else if (i == R.id.layout_create_group) {
            Intent intent = new Intent(this, CreateGroupChatActivity.class);
            intent.putExtra("QuicklyCreateGroup", true);
            intent.putExtra("ChatObjectId", mFriendId);
            intent.putExtra("ChatObjectName", mFriendName);
            intent.putExtra("ReplyStatus", mReplyStatus);
            startActivity(intent);
        } else if (i == R.id.msg_save_days_rl) {
            // Without config data there is no list of retention choices, so the click does
            // nothing.
            if (CoreManager.readConfigBean() == null) {
                return;
            }
            // The listener field receives the chosen timeout and updates it through
            // updateChatRecordTimeOut.
            MsgSaveDaysDialog dialog = new MsgSaveDaysDialog(this, CoreManager.readConfigBean().getChatRecordTimeOutList(), onMsgSaveDaysDialogClickListener);
            dialog.show();
        } else if (i == R.id.chat_history_empty) {
            SelectionFrameDialog selectionFrameDialog = new SelectionFrameDialog(mContext);
            selectionFrameDialog.setSomething(null, getString(R.string.tip_confirm_clean_history),
                    new SelectionFrameDialog.OnSelectionFrameClickListener() {
                        @Override
                        public void confirmClick() {
                            // 删除后清空数据库和聊天页面数据
                            ChatMessageDao.getInstance().deleteSingleSessionMessage(mFriendId);
                            BaseHttpManager.getDBDao(SessionDao.class).updateContent(mFriendId, "");

                            // Notifies open chat screens through a broadcast and the message list
                            // through AppBroadcast, then records the clear time for this partner.
                            sendBroadcast(new Intent("com.evrinia.yueliao.module_basechat_history_empty"));
                            AppBroadcast.broadcastMsgUiUpdate(mContext);
                            SPUtils.saveDeleteChatHistoryTime(mContext, mFriendId);
                            Toast.makeText(getApplicationContext(), getString(R.string.delete_success), Toast.LENGTH_SHORT).show();

                        }

                        @Override
                        public void cancelClick() {

                        }
                    });
            selectionFrameDialog.show();
        } else if (i == R.id.set_chat_background) {// 设置聊天背景
            // The background is stored under the login user id followed by the partner id, so each
            // pair of users has its own setting.
            ChatBackgroundActivity.startChatBackgroundActivityForResult(PersonSettingActivity.this, mLoginUserId + mFriendId,
                    request_set_bg);
        } else if (i == R.id.layout_more_report) {
            // Report page with fixed report type "501" and page type 1.
            ARouter.getInstance().build("/user/ReportWebActivity")
                    .withString("reportType", "501")
                    .withString("toUserId", mFriendId)
                    .withInt("pageType", 1)
                    .navigation();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only non-OK results are passed to super; OK results are handled below without calling
        // super.
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // After the remark screen, the profile fetch refreshes the name and description from the
        // server.
        if (requestCode == 201) {
            getOtherUserInfo(mFriendId);
        } else if (requestCode == request_set_bg) {
            // A successful background change closes this screen.
            finish();
        }
    }

    /**
     * 阅后焚
     */
    @SuppressLint("CheckResult")
    private void setReadFire(String friendId, boolean isCheck) {
        // The flags are inverted because isCheck is the state before the tap. For a switch that is
        // on, "0" and "-1" are sent, the local value becomes 0 and the switch turns off. For a
        // switch that is off, "1" and "0" are sent and the local value becomes 1.
        String isReadDelete = isCheck ? "0" : "1"; //    是否开启阅后即焚1开0不开
        String readDestroyTime = isCheck ? "-1" : "0";//    阅后即焚时间，单位秒 0要注意是单位秒   -1设置为0
        // A progress dialog is shown on subscribe and dismissed in both the result and the error
        // callbacks.
        BaseHttpManager.setReadFire(friendId, isReadDelete, readDestroyTime).doOnSubscribe(disposable -> {
            PersonSettingActivity.this.showDefaultMessageProgressDialog();
        }).subscribe(result -> {
            PersonSettingActivity.this.dismissProgressDialog();
            if (result.getResultCode() == Result.CODE_SUCCESS) {
                // The local row, the switch and the screenshot switch are only changed after the
                // server accepts.
                BaseHttpManager.getDBDao(FriendDao.class).updateFriendReadDestroy(friendId, isCheck ? 0 : 1);
                mIsReadFireSb.setChecked(!isCheck);
                setScreenShotSwitchButtonStatus(!isCheck);
            } else {
                // The server message is shown when present, otherwise a generic server-error text.
                if (!TextUtils.isEmpty(result.getResultMsg())) {
                    ToastUtil.showToast(mContext, result.getResultMsg());
                } else {
                    ToastUtil.showToast(mContext, R.string.tip_server_error);
                }
            }
        }, throwable -> {
            PersonSettingActivity.this.dismissProgressDialog();
            Toast.makeText(mContext, getString(R.string.open_read_fire_fail), Toast.LENGTH_SHORT).show();
        });
    }

    //阅后即焚开启后 截屏通知是自动开启的，不能关闭
    private void setScreenShotSwitchButtonStatus(boolean isOpen) {
        // Turning burn after reading on forces the screenshot notice on and locks it.
        // setChecked(true) fires the screenshot listener, which sends the server request unless
        // isInit is still set.
        if (isOpen) {
            if (!screenShotSb.isChecked()) {
                screenShotSb.setChecked(true);
                // The row is reloaded before editing, so only the notice flag changes and other
                // stored fields stay current.
                mFriend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(mFriendId);
                mFriend.setScreenShotNotice(1);
                FriendDao.getInstance().createOrUpdateFriend(mFriend);
                Intent intent = new Intent();
                intent.putExtra("screen_shots", true);
                // Reports to the caller that screenshot notice is now on.
                setResult(RESULT_OK, intent);
            }
            // Disabled and dimmed to 40% while burn after reading is on.
            screenShotSb.setEnabled(false);
            screenShotSb.setAlpha(0.4f);
        } else {
            // Unlocks the switch without changing its checked state.
            screenShotSb.setEnabled(true);
            screenShotSb.setAlpha(1.0f);
        }
    }

    /**
     * 获取对方信息
     */
    @SuppressLint("CheckResult")
    public void getOtherUserInfo(String toUserId) {
        BaseHttpManager.getOtherUserInfo(toUserId).subscribe(result -> {
            // checkSuccess decides success; a null user payload ends the update silently.
            if (Result.checkSuccess(PersonSettingActivity.this.mContext, result)) {
                final User user = result.getData();
                if (user == null) {
                    return;
                }

                // 更新数据库中的头像数据
                UserHeadImageDao.getInstance().saveUserAvatar(mFriendId, user.getHeadImgUrl(), user.gettHeadImgUrl());
                //更新关系
                if (user.getFriends() != null) {
                    friends = user.getFriends();
                    //本地更新成功ui通知更新
                    if (FriendUtil.updateFriendRelationship(friends.getUserId(), user)) {
                        AppBroadcast.broadcastUpdateUi(ModuleBase.getContext());
                    }

                    // 昵称使用备注名
                    if (!TextUtils.isEmpty(user.getFriends().getRemarkName())) {
                        mFriendNameTv.setText(user.getFriends().getRemarkName());
                    }
                    // 更新头像
                    if (!TextUtils.equals(mFriend.getHeadImgUrl(), user.getHeadImgUrl())) {
                        AvatarHelper.getInstance().displayUrlAvatar(PersonSettingActivity.this, mFriendId, mFriendAvatarIv, false);
                    }

                    if (!TextUtils.isEmpty(user.getFriends().getDescribe())) {
                        mTvRemark.setText("描述");
                        mTvDesc.setVisibility(View.VISIBLE);
                        mTvDesc.setText(user.getFriends().getDescribe());
                    } else {
                        mTvRemark.setText(R.string.set_remark_and_describe);
                        mTvDesc.setVisibility(View.GONE);
                    }

                    boolean isOpen;
                    // Any nonzero notice value counts as on.
                    if (user.getFriends().getScreenShotNotice() == 0) {
                        isOpen = false;
                    } else {
                        isOpen = true;
                    }

                    // When the notice is off, no programmatic change will follow, so isInit is
                    // cleared now. When it is on, isInit stays set so the setChecked(true) below
                    // is swallowed.
                    if (!isOpen) {
                        isInit = false;
                    }

                    // The local burn-after-reading flag wins: when it is on, the screenshot switch
                    // is forced on and locked regardless of the server value.
                    if (mFriend.getIsReadDestroy() == 1) {
                        setScreenShotSwitchButtonStatus(true);
                    } else {
                        screenShotSb.setChecked(isOpen);
                    }
                }

                // Sex 0 leaves the checkbox unchecked and any other value checks it.
                if (user.getSex() == 0) {
                    mCheckSex.setChecked(false);
                } else {
                    mCheckSex.setChecked(true);
                }
                // The birthday is in seconds and is converted to milliseconds for Date; for
                // example, 1000 becomes 1000000 ms.
                mCheckSex.setText("" + DateUtil.getAge(new Date(user.getBirthday() * 1000L)));

                if (!TextUtils.isEmpty(user.getDescription())) {
                    mTvSignature.setText(user.getDescription());
                } else {
                    mTvSignature.setText(PersonSettingActivity.this.getString(R.string.signature_describe_empty));
                }
                // Runs initView again so that it sees the friends field set above and re-reads
                // mFriend; this also re-attaches all switch listeners.
                initView();
            } else {
                // On failure the switch stays unchecked, so the one-shot guard is cleared for
                // later user toggles.
                isInit = false;
            }
        }, throwable -> {
            isInit = false;
            ToastUtil.showNetError(PersonSettingActivity.this.mContext);
        });
    }

    /**
     * 设置免打扰状态
     */
    @SuppressLint("CheckResult")
    private void updateDisturbStatus(final boolean disturbStatus) {
        String toUserId = mFriendId;
        // "1" turns do-not-disturb on and "0" turns it off.
        String status = disturbStatus ? "1" : "0";
        BaseHttpManager.setDisturbStatus(toUserId, status).doOnSubscribe(disposable -> {
            PersonSettingActivity.this.showDefaultMessageProgressDialog();
        }).subscribe(result -> {
            PersonSettingActivity.this.dismissProgressDialog();
            if (result.getResultCode() == Result.CODE_SUCCESS) {
                // The local row is only updated after the server accepts, so on failure it keeps
                // the old value.
                FriendDao.getInstance().updateOfflineNoPushMsgStatus(mFriendId, disturbStatus ? 1 : 0);
            } else {
                Toast.makeText(PersonSettingActivity.this, R.string.tip_edit_failed, Toast.LENGTH_SHORT).show();
                // Sets the switch back to its previous state after a failed request.
                revertDisturbSwitch(disturbStatus);
            }
        }, throwable -> {
            PersonSettingActivity.this.dismissProgressDialog();
            ToastUtil.showNetError(PersonSettingActivity.this);
            revertDisturbSwitch(disturbStatus);
        });
    }

    private void revertDisturbSwitch(boolean disturbStatus) {
        // Flips only if the switch still shows the requested state. The flag is set first so the
        // callback from this flip is swallowed.
        if (mIsDisturbSb.isChecked() == disturbStatus) {
            isDisturbReverting = true;
            mIsDisturbSb.setChecked(!disturbStatus);
        }
    }

    /**
     * 设置消息保存时间
     */
    @SuppressLint("CheckResult")
    private void updateChatRecordTimeOut(final double time, String timeStr) {
        // The double is sent as text; for example, a timeout of 7 is sent as "7.0".
        BaseHttpManager.setChatRecordTimeOut(mFriendId, String.valueOf(time)).doOnSubscribe(disposable -> {
            PersonSettingActivity.this.showDefaultMessageProgressDialog();
        }).subscribe(result -> {
            PersonSettingActivity.this.dismissProgressDialog();
            if (result.getResultCode() == Result.CODE_SUCCESS) {
                Toast.makeText(PersonSettingActivity.this, PersonSettingActivity.this.getString(R.string.update_success), Toast.LENGTH_SHORT).show();
                // Label, local row and broadcast are updated only after the server accepts.
                mMsgSaveDays.setText(PersonSettingActivity.this.conversion(time));
                FriendDao.getInstance().updateChatRecordTimeOut(mFriendId, time);
                sendBroadcast(new Intent("com.evrinia.yueliao.module_baseNAME_CHANGE"));
            } else {
                Toast.makeText(PersonSettingActivity.this, result.getResultMsg(), Toast.LENGTH_SHORT).show();
            }
        }, throwable -> {
            dismissProgressDialog();
            ToastUtil.showErrorNet(PersonSettingActivity.this.mContext);
        });
    }

    /**
     * 设置截屏通知
     */
    @SuppressLint("CheckResult")
    private void switchScreenShotNotice(boolean isOpen) {
        // "1" turns the notice on and "0" turns it off; no progress dialog is shown for this
        // request.
        String status = isOpen ? "1" : "0";
        BaseHttpManager.switchScreenShotNotice(mFriendId, status).subscribe(result -> {
            if (result.getResultCode() == Result.CODE_SUCCESS) {
                Intent intent = new Intent();
                // Passes the new notice state to the caller through the "screen_shots" result
                // extra.
                intent.putExtra("screen_shots", isOpen);
                setResult(RESULT_OK, intent);
            } else {
                Toast.makeText(PersonSettingActivity.this, R.string.tip_edit_failed, Toast.LENGTH_SHORT).show();
            }
        }, throwable -> {
            ToastUtil.showNetError(PersonSettingActivity.this);
        });
    }

    /**
     * 消息保存时间改成文字描述
     */
    private String conversion(double chatRecordTimeOut) {
        // Returns an empty label when config data or its timeout list is missing.
        if (CoreManager.readConfigBean() == null) {
            return "";
        }

        List<ChatRecordBean> list = CoreManager.readConfigBean().getChatRecordTimeOutList();
        if (list == null) {
            return "";
        }

        String chatRecordTimeOutStr = "";
        // Uses exact double equality against each entry's timeout and takes the first match.
        for (ChatRecordBean data : list) {
            if (chatRecordTimeOut == data.getChatRecordTimeOut()) {
                chatRecordTimeOutStr = data.getChatRecordTimeOutStr();
                break;
            }
        }
        // An unmatched value falls back to the first entry, which is also written to the database.
        // For example, a stored 3 with entries 7 and 30 shows the label of the 7 entry and stores
        // 7.
        if (TextUtils.isEmpty(chatRecordTimeOutStr)) {
            chatRecordTimeOutStr = list.get(0).getChatRecordTimeOutStr();
            FriendDao.getInstance().updateChatRecordTimeOut(mFriendId, list.get(0).getChatRecordTimeOut());
        }
        return chatRecordTimeOutStr;
    }
}
