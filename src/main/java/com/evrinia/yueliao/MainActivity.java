/*
 * Main screen that hosts five tab fragments and ties the chat connection, login state and event
 * bus to them. onCreate builds the tabs, creates the presenter, registers for events and login
 * broadcasts, starts the chat service with this activity as its status listener, then loads
 * offline messages for a saved login; onDestroy undoes the receiver, service and handler work.
 * Login broadcasts and connection callbacks feed loadOfflineMessage and onLoginConflict, while
 * send-message and notification events pass straight to the chat helpers and MyNotificationUtils.
 * QR scan results either join a group through the presenter or go to the generic scan handler, and
 * the unread badge is recounted from the database.
 */
package com.evrinia.yueliao;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrinia.yueliao.module_base.EventBusHelper;
import com.evrinia.yueliao.module_base.LoginHelper;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.db.bean.Group;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.db.dao.GroupDao;
import com.evrinia.yueliao.module_base.base.db.helper.DatabaseHelper;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.mvp.contract.MainActivityContract;
import com.evrinia.yueliao.module_base.base.util.HandleQRCodeScanUtil;
import com.evrinia.yueliao.module_base.base.util.UrlUtils;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.funtion.message.bean.MucRoomBean;
import com.evrinia.yueliao.module_base.funtion.user.UserCheckedActivity;
import com.evrinia.yueliao.module_dynamic.DynamicFragment;
import com.evrinia.yueliao.module_game.HomeFragment;
import com.evrinia.yueliao.module_game.VideoFragment;
import com.evrinia.yueliao.module_im.MessageFragment;
import com.evrinia.yueliao.module_im.xmpp2.listener.IOnXmppConnectStatusChangeListener;
import com.evrinia.yueliao.module_im.xmpp2.manager.XmppConnectionManager;
import com.evrinia.yueliao.module_im.xmpp2.manager.XmppManager;
import com.evrinia.yueliao.module_im.xmpp2.manager.XmppServiceManager;
import com.evrinia.yueliao.module_im.xmpp2.utils.XChatHelper;
import com.evrinia.yueliao.module_im.xmpp2.utils.XMultiChatHelper;
import com.evrinia.yueliao.module_mine.MineFragment;
import com.evrinia.yueliao.push.ThirdPushManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;

import java.util.Map;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * 主界面：消息、动态、游戏、视频、我的 五个页面；维持聊天连接，转发要发送的消息，弹出通知
 */
@Route(path = "/main/MainActivity")
public class MainActivity extends BaseActivity implements MainActivityContract, IOnXmppConnectStatusChangeListener {

    private static final String TAG = "MainActivity";
    // 扫码返回（MainActivityPresenter.requestQrCodeScan）
    private static final int REQUEST_SCAN = 888;

    /**
     * Created in onCreate before the login receiver is registered; loadOfflineMessage,
     * joinRoomByCode, selectPush and initKeepLive all call it, so nothing that reaches those may
     * run before onCreate sets it.
     */
    private MainActivityPresenter mPresenter;
    /**
     * Handed to the presenter when joining a room; onDestroy removes all its callbacks and
     * messages so none of them runs after the activity is gone.
     */
    private final Handler mHandler = new Handler();

    /**
     * The five fragments are created once in initView, but a fragment is only added to the manager
     * when its tab is first selected, which is why other methods check isAdded before calling into
     * one.
     */
    private MessageFragment mMessageFragment;
    private DynamicFragment mDynamicFragment;
    private HomeFragment mHomeFragment;
    private VideoFragment mVideoFragment;
    private MineFragment mMineFragment;

    /**
     * mTabs and mFragments are parallel: tab i shows fragment i, in the order message, dynamic,
     * home, video, mine, and selectTab walks both with the same index.
     */
    private TextView[] mTabs;
    private Fragment[] mFragments;
    /**
     * Starts at -1 so the first selectTab(0) is not taken for a repeat of the current tab and
     * skipped.
     */
    private int mCurrentTab = -1;
    /**
     * Unread badge on the message tab, filled by updateMessageNum.
     */
    private TextView mMessageNumTv;
    // 已拉取离线消息的用户：一次启动（一次登录）只拉取一次
    private String mOfflineUserId;

    /**
     * Registered in onCreate with LoginHelper's filter and unregistered in onDestroy; it is
     * delivered on the main thread, so it shares mOfflineUserId with the rest of the activity
     * without locking.
     */
    private final BroadcastReceiver mUserLogInOutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.i(TAG + "======登录状态广播:" + action);
            if (LoginHelper.ACTION_LOGIN.equals(action)) {
                // A new login turns push on and asks for offline messages; loadOfflineMessage
                // itself returns early if this user's messages were already requested.
                ThirdPushManager.getInstance().turnOnPush();
                loadOfflineMessage();
                if (mDynamicFragment != null) {
                    mDynamicFragment.refreshLogin();
                }
            } else if (LoginHelper.ACTION_LOGOUT.equals(action)) {
                ThirdPushManager.getInstance().turnOffPush();
                // Clearing the remembered user lets the next login load offline messages again,
                // even when the same account logs back in.
                mOfflineUserId = null;
            } else if (LoginHelper.ACTION_CONFLICT.equals(action)) {
                onLoginConflict();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, which looks up the tab views and selects tab 0
        // into main_content.
        setContentView(R.layout.activity_main);
        initView();

        // 同步服务器时间、语言
        mPresenter = new MainActivityPresenter(this);
        // 发送消息、通知等事件
        EventBusHelper.register(this);
        // Registered after mPresenter exists, because an ACTION_LOGIN delivery calls
        // loadOfflineMessage, which uses the presenter.
        registerReceiver(mUserLogInOutReceiver, LoginHelper.getLogInOutActionFilter());

        // 聊天连接
        XmppServiceManager.getInstance().startService(this, this);
        // 检查保存的登录
        LoginHelper.checkStatusForUpdate(this, () -> LogUtil.i(TAG + "======登录状态检查失败"));
        // Covers a login restored from storage; later logins arrive through the receiver, and
        // mOfflineUserId keeps the two paths from requesting the same user twice.
        loadOfflineMessage();
        // Same condition loadOfflineMessage uses: both the saved user and its status must be
        // present before the statistics upload starts.
        if (CoreManager.getSelf(this) != null && CoreManager.getSelfStatus(this) != null) {
            // 上传记录的用户行为统计
            startService(new Intent(this, MyIntentService.class).putExtra("taskName", "task1"));
        }
        mPresenter.selectPush();
        mPresenter.initKeepLive();
    }

    /**
     * Builds all five fragments and binds the tab views in matching order, then selects tab 0 so
     * the message page is the first one added.
     */
    private void initView() {
        mMessageFragment = new MessageFragment();
        mDynamicFragment = new DynamicFragment();
        mHomeFragment = new HomeFragment();
        mVideoFragment = new VideoFragment();
        mMineFragment = new MineFragment();
        mFragments = new Fragment[]{mMessageFragment, mDynamicFragment, mHomeFragment, mVideoFragment, mMineFragment};
        mTabs = new TextView[]{findViewById(R.id.tab_message), findViewById(R.id.tab_dynamic),
                findViewById(R.id.tab_home), findViewById(R.id.tab_video), findViewById(R.id.tab_mine)};
        mMessageNumTv = findViewById(R.id.tv_message_num);
        for (int i = 0; i < mTabs.length; i++) {
            // A per-iteration final copy of i is captured by the click lambda, so each tab selects
            // its own index.
            final int index = i;
            mTabs[i].setOnClickListener(v -> selectTab(index));
        }
        selectTab(0);
    }

    /**
     * 切换页面：第一次选中时才加入，之后显示、隐藏
     */
    private void selectTab(int index) {
        // Clicking the tab already shown does nothing, so no empty transaction is committed.
        if (index == mCurrentTab) {
            return;
        }
        // One transaction updates every fragment: the chosen one is added or shown and every other
        // added one is hidden, so only one page is visible at a time.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.length; i++) {
            Fragment fragment = mFragments[i];
            if (i == index) {
                // First selection adds the fragment tagged with its class name; later selections
                // show it again. Example from launch: tapping tab 2 adds HomeFragment and hides
                // MessageFragment; tapping tab 0 then shows MessageFragment and hides
                // HomeFragment, while DynamicFragment, never added, is left alone.
                if (!fragment.isAdded()) {
                    transaction.add(R.id.main_content, fragment, fragment.getClass().getSimpleName());
                } else {
                    transaction.show(fragment);
                    // Hide and show do not change the visible hint, so it is set here to let
                    // fragments that read it know when they are on screen.
                    fragment.setUserVisibleHint(true);
                }
            } else if (fragment.isAdded()) {
                transaction.hide(fragment);
                fragment.setUserVisibleHint(false);
            }
            // Every tab's selected state is rewritten, so only the chosen tab is highlighted.
            mTabs[i].setSelected(i == index);
        }
        // Unlike commit, this does not throw when called after the activity state has been saved;
        // the fragment change may then be lost on restore.
        transaction.commitAllowingStateLoss();
        mCurrentTab = index;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recounts the badge each time the screen returns, for example after reading messages in a
        // chat screen.
        updateMessageNum();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls see it instead of the one that created
        // the activity.
        setIntent(intent);
        // Fragments whose tabs were never opened are not added and get no refresh call.
        if (mMessageFragment.isAdded()) {
            mMessageFragment.onNewIntentRefresh();
        }
        if (mMineFragment.isAdded()) {
            mMineFragment.onNewIntentRefresh();
        }
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        // A null result, or a dynamic page that was never added, drops the returned data.
        super.onActivityReenter(resultCode, data);
        // 从动态详情返回时，把位置交给动态页
        if (data != null && mDynamicFragment.isAdded()) {
            mDynamicFragment.setActivityReenterIndex(data);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return of the scan request with extras goes further; every other
        // result is ignored.
        if (requestCode != REQUEST_SCAN || resultCode != RESULT_OK || data == null || data.getExtras() == null) {
            return;
        }
        // The scanned text is read from the "result_content" extra; an empty or missing value
        // stops here.
        String result = data.getExtras().getString("result_content");
        LogUtil.i(TAG + "======二维码扫描结果：" + result);
        if (TextUtils.isEmpty(result)) {
            return;
        }
        // Parses the scanned text's query into a map. Example: a result containing shikuId whose
        // action parameter is "group" calls joinRoomByCode with the shikuId and roomid values; any
        // other text, including one with shikuId but a different action, goes to the generic scan
        // handler.
        Map<String, String> params = UrlUtils.URLRequest(result);
        if (result.contains("shikuId") && TextUtils.equals(params.get("action"), "group")) {
            joinRoomByCode(params.get("shikuId"), params.get("roomid"), result);
        } else {
            HandleQRCodeScanUtil.handleScanResult(this, result);
        }
    }

    /**
     * 扫描群二维码：已在群内或需要验证的群按二维码处理，否则直接加入
     */
    private void joinRoomByCode(String roomJid, String roomId, String result) {
        // A locally stored group with status 0 skips the server lookup and is passed to the
        // generic handler with the original text.
        Group group = GroupDao.getInstance().getGroup(roomJid);
        if (group != null && group.getStatus() == 0) {
            HandleQRCodeScanUtil.handleScanResult(this, result);
            return;
        }
        // Asks the server for the room by its roomid; a failing result code or empty data shows
        // the server message, and a thrown error shows the network error toast.
        BaseHttpManager.loadRoomMembers(roomId)
                .subscribe(roomResult -> {
                    if (roomResult.getResultCode() != Result.CODE_SUCCESS || roomResult.getData() == null) {
                        ToastUtil.showToast(this, roomResult.getResultMsg());
                        return;
                    }
                    MucRoomBean room = roomResult.getData();
                    // Rooms with isNeedVerify 1 go through the generic handler; any other value
                    // joins straight away as the current user.
                    if (room.getIsNeedVerify() == 1) {
                        HandleQRCodeScanUtil.handleScanResult(this, result);
                    } else {
                        mPresenter.joinRoom(room, CoreManager.requireSelf(this).getUserId(), mHandler);
                    }
                }, throwable -> ToastUtil.showNetError(this));
    }

    /**
     * 拉取离线消息：从上次离线的时间开始，同一用户只拉取一次
     */
    private void loadOfflineMessage() {
        // Requires a saved user and status. mOfflineUserId is set before the request is made, so
        // this activity does not ask again for the same user until a logout clears it, whatever
        // the request's outcome.
        User self = CoreManager.getSelf(this);
        if (self == null || CoreManager.getSelfStatus(this) == null || TextUtils.equals(self.getUserId(), mOfflineUserId)) {
            return;
        }
        mOfflineUserId = self.getUserId();
        // The user's stored offline time, turned into a string, is where the presenter starts
        // fetching.
        mPresenter.loadOfflineMessage(String.valueOf(self.getOfflineTime()));
    }

    /**
     * 消息页的未读数
     */
    private void updateMessageNum() {
        User self = CoreManager.getSelf(this);
        // With no saved user the count is 0 and the badge is hidden.
        int num = self == null ? 0 : DatabaseHelper.getAllUnreadMessageNum(self.getUserId());
        if (num > 0) {
            // Counts above 99 are capped for display: 120 shows "99+", 7 shows "7".
            mMessageNumTv.setText(num > 99 ? "99+" : String.valueOf(num));
            mMessageNumTv.setVisibility(View.VISIBLE);
        } else {
            mMessageNumTv.setVisibility(View.GONE);
        }
    }

    /**
     * 账号在别处登录：要求重新登录
     */
    private void onLoginConflict() {
        // Reached from both the ACTION_CONFLICT broadcast and the connection's
        // STATE_LOGIN_CONFLICT. It marks the current status as token overdue when a status exists,
        // records the "login_conflict" flag in preferences and opens UserCheckedActivity with
        // FLAG_XMPP.
        if (CoreManager.getSelfStatus(this) != null) {
            CoreManager.getSelfStatus(this).setUserStatus(LoginHelper.STATUS_USER_TOKEN_OVERDUE);
        }
        SPUtils.putBoolean(ModuleBase.getContext(), "login_conflict", true);
        UserCheckedActivity.start(this, UserCheckedActivity.FLAG_XMPP, null);
    }

    /**
     * Called by the presenter while offline messages load; show is passed on to the message page
     * if it is added, and the badge is recounted only when show is true.
     */
    @Override
    public void onLoadOffMessageState(boolean show) {
        if (mMessageFragment.isAdded()) {
            mMessageFragment.setLoadOfflineMsgStatus(show);
        }
        if (show) {
            updateMessageNum();
        }
    }

    @Override
    public void onXmppConnectionStatusChange(int status) {
        LogUtil.i(TAG + "======聊天连接状态:" + status);
        // The connection state reaches the message page only once it is added; a login conflict
        // from the chat server leads to the same handling as the conflict broadcast.
        if (mMessageFragment.isAdded()) {
            mMessageFragment.changeStatus(status);
        }
        if (status == XmppConnectionManager.STATE_LOGIN_CONFLICT) {
            onLoginConflict();
        }
    }

    /**
     * The send and notification events are delivered on the main thread and forwarded unchanged to
     * the chat and notification helpers; this activity only relays them while it is registered.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(EventMessageObj.EventSendChatMessage event) {
        XChatHelper.getInstance().sendMessageForEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(EventMessageObj.EventSendGroupChatMessage event) {
        XMultiChatHelper.getInstance().EventSendGroupChatMessage(event);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(EventMessageObj.EventSendNewFriend event) {
        XChatHelper.getInstance().sendNewFriendMessage(event);
    }

    /**
     * Hands a user change to the chat manager.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(EventMessageObj.EventChangeUser event) {
        XmppManager.getInstance().changeUser(event);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(EventMessageObj.EventNotifications event) {
        MyNotificationUtils.notificationMessage(event);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(EventMessageObj.EventGameInvite event) {
        MyNotificationUtils.notificationMessageGame(event.getChatMessage());
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(EventMessageObj.EventCleanNotifications event) {
        MyNotificationUtils.clearAllNotification(event);
    }

    /**
     * Lets any part of the app ask for the badge to be recounted.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(EventMessageObj.EventUpdateNumMessage event) {
        updateMessageNum();
    }

    @Override
    protected void onDestroy() {
        // Undoes onCreate's registrations: the login receiver, the chat service started with this
        // listener, and any pending handler work, all before super.onDestroy.
        unregisterReceiver(mUserLogInOutReceiver);
        XmppServiceManager.getInstance().stopService(this, this);
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
