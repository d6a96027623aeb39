/*
 * Screen with extra actions on one contact: opening the remark and label editors, reporting,
 * removing a fan, cancelling a follow, and toggling the contact's blacklist state. Which rows are
 * visible depends on the locally stored friend's status, which is read when the views are built
 * and read again on every resume. A blacklist change takes two steps. First an HTTP call goes to
 * the server; on success an XMPP new-friend message is sent and its packet id is kept, so the
 * later delivery callback through MessageListener can be matched to the add or remove request. The
 * activity registers as a new-friend listener in onCreate and unregisters in onDestroy. Touches on
 * the switch go through a GestureDetector, so a tap opens a confirmation or starts removal instead
 * of toggling the switch directly.
 */
package com.sk.weichat.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sk.weichat.R;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.Report;
import com.sk.weichat.bean.User;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.bean.message.NewFriendMessage;
import com.sk.weichat.broadcast.BroadcastSender;
import com.sk.weichat.db.LocalizedStrings;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.db.dao.MessageDao;
import com.sk.weichat.helper.FriendCache;
import com.sk.weichat.helper.ProgressDialogUtil;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.message.single.SetLabelActivity2;
import com.sk.weichat.ui.message.single.SetRemarkActivity;
import com.sk.weichat.util.TimeUtil;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.view.ReportDialog;
import com.sk.weichat.view.SelectionFrame;
import com.sk.weichat.xmpp.XmppManager;
import com.sk.weichat.xmpp.listener.MessageListener;
import com.suke.widget.SwitchButton;
import com.xuan.xuanhttplibrary.okhttp.callback.ListCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;

/**
 * 个人中心 - 更多
 */

public class PersonalCenterMoreActivity extends BaseActivity implements View.OnClickListener, MessageListener {
    /**
     * Request code handed to SetRemarkActivity.start when the remark row is tapped.
     */
    private static final int REQUEST_REMARK = 201;
    /**
     * Blacklist confirmation dialog, built by showBlackConfirm on the first tap while the switch
     * is off and reused on later taps.
     */
    SelectionFrame selectionFrame;
    /**
     * Receives every touch event on blackSwitch from its OnTouchListener; onSingleTapUp decides
     * what a tap does.
     */
    GestureDetector gestureDetector;
    /**
     * Contact id taken from the "userId" intent extra; with myUserId it keys the FriendDao
     * lookups.
     */
    private String otherUserId;
    private String myUserId;
    /**
     * Local record of the contact, reloaded in onResume; its status drives row visibility and the
     * switch, and the blacklist and fan/follow callbacks write status back through it.
     */
    private Friend friend;
    private SwitchButton blackSwitch;
    /**
     * Packet ids of the last add and remove blacklist XMPP messages, null until a server request
     * succeeds; applyBlackResult and onBlackFailed compare incoming packet ids against them.
     */
    private String addBlackPacketId;
    private String removeBlackPacketId;
    /**
     * Blocks repeated removal taps: cleared just before a removal request and set back to true
     * 1000 ms after its response or error.
     */
    AtomicBoolean blackToggleEnabled = new AtomicBoolean(true);

    /**
     * initViews must run before the first touch, because the touch listener reads blackSwitch and
     * friend; listener registration lets onNewFriendResult receive send results for this screen's
     * messages.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_more);
        initTitleBar();
        initViews();
        XmppManager.getInstance().addNewFriendListener(PersonalCenterMoreActivity.this);


        gestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Consuming the down event makes onTouchEvent return true, so the switch's own
                // touch handling is skipped and its checked state changes only through setChecked
                // calls in this class.
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {
                Log.e("lzs", "onShowPress ");
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Switch off means not blacklisted, so a tap asks for confirmation; switch on
                // means blacklisted, so a tap starts removal at once with no dialog.
                if (!blackSwitch.isChecked()) {
                    if (selectionFrame == null) {
                        showBlackConfirm(friend);
                    }
                    // Only shown when not already visible, so quick repeated taps do not stack
                    // dialogs.
                    if (!selectionFrame.isShowing()) {
                        selectionFrame.show();
                    }
                } else {
                    // 防止连续点击重复移出黑名单
                    if (blackToggleEnabled.get()) {
                        blackToggleEnabled.set(false);
                        removeFromBlacklist(friend);
                    }
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scroll and fling are not handled; returning false here is passed straight back
                // from the touch listener.
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded so that status written while this screen was in the background, or by its own
        // fan, follow and blacklist callbacks, is reflected on return.
        friend = FriendDao.getInstance().getFriend(myUserId, otherUserId);
        // Same visibility rules as initViews: label row only for status 2, follow row for status 1
        // or 2, fans row for status 2 or 5; change both places together.
        if (friend.getStatus() == 2) {
            this.findViewById(R.id.layout_more_label).setVisibility(View.VISIBLE);
        } else {
            this.findViewById(R.id.layout_more_label).setVisibility(View.GONE);
        }
        if (friend.getStatus() == 2 || friend.getStatus() == 1) {
            this.findViewById(R.id.layout_more_attention).setVisibility(View.VISIBLE);
        } else {
            this.findViewById(R.id.layout_more_attention).setVisibility(View.GONE);
        }

        if (friend.getStatus() == 2 || friend.getStatus() == 5) {
            this.findViewById(R.id.layout_more_fans).setVisibility(View.VISIBLE);
        } else {
            this.findViewById(R.id.layout_more_fans).setVisibility(View.GONE);
        }
        // Status -1 is the value this class writes when blacklisting, so it alone sets the switch
        // on.
        boolean isBlackUser = friend.getStatus() == -1;
        blackSwitch.setChecked(isBlackUser);
    }

    private void initTitleBar() {
        // The default action bar is hidden; the layout's own title bar is used instead, with the
        // left icon wired to onClick for finish.
        getSupportActionBar().hide();
        findViewById(R.id.mergerStatus).setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_center);
        tvTitle.setText(R.string.more);
        findViewById(R.id.iv_title_left).setOnClickListener(this);
    }

    private void initViews() {
        otherUserId = getIntent().getStringExtra("userId");
        myUserId = coreManager.getSelf().getUserId();
        friend = FriendDao.getInstance().getFriend(myUserId, otherUserId);

        if (friend.getStatus() == 2) {
            this.findViewById(R.id.layout_more_label).setVisibility(View.VISIBLE);
        } else {
            this.findViewById(R.id.layout_more_label).setVisibility(View.GONE);
        }
        if (friend.getStatus() == 2 || friend.getStatus() == 1) {
            this.findViewById(R.id.layout_more_attention).setVisibility(View.VISIBLE);
        } else {
            this.findViewById(R.id.layout_more_attention).setVisibility(View.GONE);
        }
        if (friend.getStatus() == 2 || friend.getStatus() == 5) {
            this.findViewById(R.id.layout_more_fans).setVisibility(View.VISIBLE);
        } else {
            this.findViewById(R.id.layout_more_fans).setVisibility(View.GONE);
        }

        findViewById(R.id.layout_more_remark).setOnClickListener(this);
        findViewById(R.id.layout_more_label).setOnClickListener(this);
        findViewById(R.id.layout_more_report).setOnClickListener(this);
        findViewById(R.id.layout_more_attention).setOnClickListener(this);
        findViewById(R.id.layout_more_fans).setOnClickListener(this);
        blackSwitch = (SwitchButton) findViewById(R.id.switch_to_black);
        // Initial switch state follows the stored status, with the same -1 rule as onResume.
        boolean isBlackUser = friend.getStatus() == -1;
        blackSwitch.setChecked(isBlackUser);

        // Every event goes to gestureDetector and its result is returned, so when it reports the
        // event handled the switch never sees it.
        blackSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = gestureDetector.onTouchEvent(event);
                return result;
            }
        });
    }

    /**
     * Routes send results: operate 1 goes to applyBlackResult, operate 2 goes to onBlackFailed,
     * and any other value is ignored.
     */
    @Override
    public void onNewFriendResult(String message, NewFriendMessage result, int operate) {
        if (operate == 1) {
            applyBlackResult(result, result.getPacketId());
        } else if (operate == 2) {
            onBlackFailed(result.getPacketId());
        }
    }

    /**
     * Acts only when the packet id matches a pending request from this screen. For example, after
     * addToBlacklist stores id "p1", a result carrying "p1" takes the first branch; a result for
     * any other packet matches neither field and does nothing. The add branch sets status -1 in
     * the DAO and FriendCache. It also records a notice as the last message of the "10001"
     * conversation, saves the new-friend message, sets its state to 18, notifies listeners and
     * broadcasts a friend update.
     */
    private void applyBlackResult(NewFriendMessage newFriendMessage, String receivePacketId) {
        if (addBlackPacketId != null && addBlackPacketId.equals(receivePacketId)) {
            Toast.makeText(getApplicationContext(), getString(R.string.add_blacklist_succ), Toast.LENGTH_SHORT).show();
            friend.setStatus(-1);
            FriendDao.getInstance().updateFriendStatus(newFriendMessage.getOwnerId(), newFriendMessage.getUserId(), friend.getStatus());
            FriendCache.markBlacklisted(newFriendMessage.getOwnerId(), newFriendMessage.getUserId());
            // 插入一条消息
            ChatMessage notice = new ChatMessage();
            notice.setContent("你拉黑了" + friend.getNickName());
            notice.setTimeSend(TimeUtil.getCurrentTime());

            FriendDao.getInstance().updateLastChatMessage(myUserId, "10001", notice);
            MessageDao.getInstance().saveNewFriendMessage(newFriendMessage);
            MessageDao.getInstance().updateNewFriendState(otherUserId, 18);
            XmppManager.getInstance().notifyNewFriend(myUserId, newFriendMessage, true);
            BroadcastSender.sendFriendUpdate(context);
        } else if (removeBlackPacketId != null && removeBlackPacketId.equals(receivePacketId)) {
            Toast.makeText(getApplicationContext(), LocalizedStrings.getString("REMOVE_BLACKLIST"), Toast.LENGTH_SHORT).show();
            if (friend != null) {
                friend.setStatus(0);
            }
            // 插入一条消息
            ChatMessage notice = new ChatMessage();
            notice.setContent("你把" + friend.getNickName() + "移出黑名单");
            notice.setTimeSend(TimeUtil.getCurrentTime());

            FriendDao.getInstance().updateLastChatMessage(myUserId, "10001", notice);
            MessageDao.getInstance().saveNewFriendMessage(newFriendMessage);
            MessageDao.getInstance().updateNewFriendState(newFriendMessage.getUserId(), 29);
            XmppManager.getInstance().notifyNewFriend(myUserId, newFriendMessage, true);
            BroadcastSender.sendFriendUpdate(context);
        }
    }

    /**
     * Dismisses the progress dialog, then picks a toast by which pending id matches. The argument
     * must be non-null; equals against a null field is false, so an id matching neither request
     * shows no toast.
     */
    public void onBlackFailed(String remoteUserIdOrPacketId) {
        ProgressDialogUtil.dismiss();
        if (remoteUserIdOrPacketId.equals(addBlackPacketId)) {
            Toast.makeText(this, R.string.tip_put_black_failed, Toast.LENGTH_SHORT).show();
        } else if (remoteUserIdOrPacketId.equals(removeBlackPacketId)) {
            Toast.makeText(this, R.string.tip_remove_black_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns false for every message; this screen reacts only to send results through
     * onNewFriendResult.
     */
    @Override
    public boolean handleNewFriendMessage(NewFriendMessage message) {
        return false;
    }

    /**
     * Dispatches the row taps; the report row opens ReportDialog, and the Report chosen there is
     * passed to reportUser with the current friend.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_more_label:
                Intent intent = new Intent(this, SetLabelActivity2.class);
                intent.putExtra("userId", otherUserId);
                startActivity(intent);
                break;
            case R.id.layout_more_remark:
                SetRemarkActivity.start(this, otherUserId, REQUEST_REMARK);
                break;
            case R.id.layout_more_report:
                // 举报
                new ReportDialog(this, false, new ReportDialog.OnReportListener() {
                    @Override
                    public void onReport(Report report) {
                        reportUser(friend, report);
                    }
                }).show();
                break;
            case R.id.layout_more_fans:
                //移粉
                removeFan(friend.getUserId());
                break;
            case R.id.layout_more_attention:
                //取关
                cancelAttention(friend);
                break;
            case R.id.iv_title_left:
                finish();
                break;
        }
    }

    /**
     * GET to fansDeleteUrl with the access token and target id. On result code 1 the fans row is
     * hidden and the server message is shown. If the local status was 2, a notice and a type 617
     * new-friend message are stored, the message state is set to 31, listeners are notified, and
     * the local status becomes 1. For example, status 2 becomes 1, so the next onResume hides the
     * label and fans rows but keeps the follow row. A status-5 contact only loses the row.
     */
    private void removeFan(final String toUserId) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("toUserId", toUserId);

        com.xuan.xuanhttplibrary.okhttp.HttpUtils.get()
                .url(coreManager.getConfig().fansDeleteUrl)
                .params(params)
                .build().execute(new ListCallback<User>(User.class) {
            @Override
            public void onResponse(ArrayResult<User> result) {
                if (result.getResultCode() == 1) {
                    findViewById(R.id.layout_more_fans).setVisibility(View.GONE);
                    ToastUtil.showToast(PersonalCenterMoreActivity.this, result.getResultMsg());

                    if (friend.getStatus() == 2) {
                        ChatMessage notice = new ChatMessage();
                        notice.setContent("你移除" + friend.getNickName() + "粉丝，解除好友关系");
                        notice.setTimeSend(TimeUtil.getCurrentTime());

                        FriendDao.getInstance().updateLastChatMessage(myUserId, "10001", notice);

                        NewFriendMessage message = NewFriendMessage.createWillSendMessage(coreManager.getSelf(), 617, null, friend);
                        MessageDao.getInstance().saveNewFriendMessage(message);
                        MessageDao.getInstance().updateNewFriendState(message.getUserId(), 31);
                        XmppManager.getInstance().notifyNewFriend(myUserId, message, true);
                        FriendDao.getInstance().updateFriendStatus(myUserId, message.getUserId(), 1);
                        BroadcastSender.sendFriendUpdate(PersonalCenterMoreActivity.this);
                    }
                } else {
                    ToastUtil.showToast(PersonalCenterMoreActivity.this, result.getResultMsg());
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.showNetError(PersonalCenterMoreActivity.this);
            }
        });
    }

    /**
     * POST to attentionDeleteUrl behind a progress dialog. On success the follow row is hidden. If
     * the field friend's status is 2, a notice and a type 615 message are stored, the state is set
     * to 27, and the local status becomes 5. onClick passes the field, so the parameter and the
     * field are the same record. For example, status 2 becomes 5, so the next onResume shows only
     * the fans row of the three. Errors only dismiss the dialog.
     */
    private void cancelAttention(Friend friend) {//取关

        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("toUserId", friend.getUserId());

        ProgressDialogUtil.show(this);
        com.xuan.xuanhttplibrary.okhttp.HttpUtils.post()
                .url(coreManager.getConfig().attentionDeleteUrl)
                .params(params)
                .build()
                .execute(new com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        ProgressDialogUtil.dismiss();
                        if (result.getResultCode() == 1) {
                            findViewById(R.id.layout_more_attention).setVisibility(View.GONE);
                            ToastUtil.showToast(PersonalCenterMoreActivity.this, result.getResultMsg());

                            if (PersonalCenterMoreActivity.this.friend.getStatus() == 2) {
                                // 插入一条消息
                                ChatMessage notice = new ChatMessage();
                                notice.setContent("你取关了" + PersonalCenterMoreActivity.this.friend.getNickName() + "，解除好友关系");
                                notice.setTimeSend(TimeUtil.getCurrentTime());

                                FriendDao.getInstance().updateLastChatMessage(myUserId, "10001", notice);

                                NewFriendMessage message = NewFriendMessage.createWillSendMessage(coreManager.getSelf(), 615, null, friend);
                                MessageDao.getInstance().saveNewFriendMessage(message);
                                MessageDao.getInstance().updateNewFriendState(message.getUserId(), 27);
                                XmppManager.getInstance().notifyNewFriend(myUserId, message, true);
                                FriendDao.getInstance().updateFriendStatus(myUserId, message.getUserId(), 5);
                                BroadcastSender.sendFriendUpdate(context);
                            }
                        } else {
                            ToastUtil.showToast(PersonalCenterMoreActivity.this, result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ProgressDialogUtil.dismiss();
                    }
                });
    }

    /**
     * Sends the chosen report id as "reason". Only result code 1 gives feedback; other codes and
     * errors just dismiss the progress dialog.
     */
    private void reportUser(Friend friend, Report report) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("toUserId", friend.getUserId());
        params.put("reason", String.valueOf(report.getReportId()));

        ProgressDialogUtil.show(this);
        com.xuan.xuanhttplibrary.okhttp.HttpUtils.post()
                .url(coreManager.getConfig().reportUrl)
                .params(params)
                .build()
                .execute(new com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        ProgressDialogUtil.dismiss();
                        if (result.getResultCode() == 1) {
                            // 上报成功
                            ToastUtil.showToast(PersonalCenterMoreActivity.this, R.string.report_success);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ProgressDialogUtil.dismiss();
                    }
                });
    }

    /**
     * Cancel forces the switch off. Confirm sets it on before the server replies and calls
     * addToBlacklist, whose failure paths set it back off.
     */
    private void showBlackConfirm(Friend friend) {
        selectionFrame = new SelectionFrame(this);
        selectionFrame.setContent(getString(R.string.dialog_title), getString(R.string.sure_add_friend_blacklist)
                , new SelectionFrame.OnSelectionActionListener() {

                    @Override
                    public void onCancel() {
                        blackSwitch.setChecked(false);
                    }

                    @Override
                    public void onConfirm() {
                        blackSwitch.setChecked(true);
                        addToBlacklist(friend);
                    }

                });
    }

    /**
     * POST to blacklistAddUrl. On success the follow row is hidden, and a type 507 message is
     * built and sent over XMPP to the contact. Its packet id is kept so applyBlackResult can
     * recognise the delivery result, and status -1 with isBeBlack 1 is saved locally at once. On a
     * failure code the switch is reverted and the server message is shown, or a generic error when
     * that message is empty.
     */
    private void addToBlacklist(final Friend friend) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("toUserId", friend.getUserId());

        // 增加黑名单
        ProgressDialogUtil.show(this);
        com.xuan.xuanhttplibrary.okhttp.HttpUtils.post().url(coreManager.getConfig().blacklistAddUrl).params(params).build()
                .execute(new com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        ProgressDialogUtil.dismiss();

                        if (result.getResultCode() == 1) {// 发送添加黑名单的消息
                            findViewById(R.id.layout_more_attention).setVisibility(View.GONE);

                            NewFriendMessage message = NewFriendMessage.createWillSendMessage(coreManager.getSelf(), 507, null, friend);
                            coreManager.sendNewFriendMessage(friend.getUserId(), message);
                            // 将黑名单状态同步到本地
                            addBlackPacketId = message.getPacketId();
                            friend.setStatus(-1);
                            friend.setIsBeBlack(1);
                            FriendDao.getInstance().createOrUpdateFriend(friend);
                        } else {
                            blackSwitch.setChecked(false);
                            if (!TextUtils.isEmpty(result.getResultMsg())) {
                                com.sk.weichat.util.ToastUtil.showToast(context, result.getResultMsg());
                            } else {
                                com.sk.weichat.util.ToastUtil.showToast(context, R.string.tip_server_error);
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ProgressDialogUtil.dismiss();
                        blackSwitch.setChecked(false);
                        Toast.makeText(context, getString(R.string.add_blacklist_fail), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * POST to blacklistDeleteUrl with otherUserId as the target. On success a type 509 message is
     * sent over XMPP, its packet id is kept for applyBlackResult, and status 0 with isBeBlack 0 is
     * saved. On a failure code the switch keeps its checked state, since the tap was consumed
     * before reaching it.
     */
    private void removeFromBlacklist(final Friend friend) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("toUserId", otherUserId);

        ProgressDialogUtil.show(this);
        com.xuan.xuanhttplibrary.okhttp.HttpUtils.post().url(coreManager.getConfig().blacklistDeleteUrl).params(params).build()
                .execute(new com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        ProgressDialogUtil.dismiss();
                        if (result.getResultCode() == 1) {
                            // 发送移出黑名单的消息
                            NewFriendMessage message = NewFriendMessage.createWillSendMessage(coreManager.getSelf(), 509, null, friend);
                            coreManager.sendNewFriendMessage(friend.getUserId(), message);
                            removeBlackPacketId = message.getPacketId();

                            friend.setStatus(0);
                            friend.setIsBeBlack(0);
                            FriendDao.getInstance().createOrUpdateFriend(friend);
                            blackSwitch.setChecked(false);
                        } else {
                            if (!TextUtils.isEmpty(result.getResultMsg())) {
                                com.sk.weichat.util.ToastUtil.showToast(context, result.getResultMsg());
                            } else {
                                com.sk.weichat.util.ToastUtil.showToast(context, R.string.tip_server_error);
                            }
                        }
                        // Re-enabling is delayed on both response and error. For example, a tap at
                        // time t clears the flag, and a reply at t+300 ms sets it again at t+1300
                        // ms; taps before then are ignored.
                        blackSwitch.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                blackToggleEnabled.set(true);
                            }
                        }, 1000);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        blackSwitch.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                blackToggleEnabled.set(true);
                            }
                        }, 1000);
                        ProgressDialogUtil.dismiss();
                        // 移除黑名单失败
                        Toast.makeText(context, R.string.tip_remove_black_failed, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Unregisters the listener added in onCreate, so XmppManager stops delivering results to this
     * finished screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        XmppManager.getInstance().removeNewFriendListener(PersonalCenterMoreActivity.this);
    }
}
