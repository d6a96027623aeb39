/*
 * Runs the "more" settings screen for another user's profile. It shows or hides the remark, label,
 * unfollow, remove-fan and delete-friend rows, and it drives a blacklist switch. Row visibility
 * comes from the status of the locally stored Friend, which is read in initView and again on every
 * onResume, plus the statusFriend extra for the delete row. Each action sends a server request
 * and, on success, updates the database, posts EventBus events and sends broadcasts. Blacklist
 * changes also send a friend message whose packet id is remembered, so the later send-state
 * callback can be matched to it.
 */
package com.evrinia.yueliao.module_mine.personal;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.config.AppBroadcast;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.bean.NewFriendMessage;
import com.evrinia.yueliao.module_base.base.db.bean.Session;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.db.dao.NewFriendDao;
import com.evrinia.yueliao.module_base.base.db.dao.SessionDao;
import com.evrinia.yueliao.module_base.base.db.helper.InternationalizationHelper;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.base.view.dialog.SelectionFrameDialog;
import com.evrinia.yueliao.module_base.funtion.message.IMListenerManager;
import com.evrinia.yueliao.module_base.funtion.user.NewFriendListener;
import com.evrinia.yueliao.module_base.funtion.user.utils.FriendUtil;
import com.evrinia.yueliao.module_mine.UserHttpManager;
import com.evrinia.yueliao.module_mine.report.ReportWebActivity;
import com.suke.widget.SwitchButton;

import de.greenrobot.event.EventBus;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Callers pass "userId" and optionally "statusFriend" as extras. Both the generated injector and
 * initView read these extras.
 */
@Route(path = "/user/PersonalCenterMoreActivity")
public class PersonalCenterMoreActivity  extends BaseActivity implements View.OnClickListener, NewFriendListener {

    private static final int REQUEST_CODE_SET_REMARK = 201;

    /**
     * Its checked state mirrors friend status -1. Touches go through gestureDetector, and the
     * dialog and request callbacks set the state explicitly.
     */
    private SwitchButton mSwitchToBlack;

    /**
     * The local Friend row for mUserId, or null when FriendDao has none. It is reloaded in
     * initView and onResume, and the blacklist callbacks change it in place.
     */
    private Friend mFriend;

    private String mLoginUserId;

    /**
     * Guards removeBlacklist against repeated taps. It is cleared before the request and set back
     * to true 1000 ms after any response or error.
     */
    AtomicBoolean isClickAble = new AtomicBoolean(true);

    /**
     * Packet id of the last blacklist-add message. msgSendSuccess and msgSendFailed compare
     * incoming ids against it, and it stays null until addBlacklist succeeds.
     */
    private String mAddblackid;

    /**
     * Packet id of the last remove-from-blacklist message, set by removeBlacklist on success and
     * matched in the send-state callbacks.
     */
    private String mRemoveblack;

    @Autowired(name="userId")
    public String mUserId;
    /**
     * The delete-friend row is visible only when this is 2 or 3.
     */
    @Autowired(name="statusFriend")
    public int statusFriend;

    /**
     * Interprets touches on mSwitchToBlack. Only a single tap-up leads to a blacklist action.
     */
    GestureDetector gestureDetector;

    SelectionFrameDialog mBlacklistDialog;

    SelectionFrameDialog mRemoveAttentionDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_more);
        initActionBar();
        initView();
        // Registers for new-friend send-state callbacks. onDestroy removes the registration.
        IMListenerManager.getInstance().addNewFriendListener(this);

        // onDown returns true so the detector keeps receiving the gesture and can report
        // onSingleTapUp.
        gestureDetector = new GestureDetector(mContext, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }
            @Override
            public void onShowPress(MotionEvent e) {
            }
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }
            @Override
            public void onLongPress(MotionEvent e) {
            }
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The action depends on the switch's current state. An unchecked switch opens the
                // confirmation dialog to blacklist, while a checked switch removes the blacklist
                // at once with no dialog.
                if (!mSwitchToBlack.isChecked()) {
                    // With no local Friend there is nothing to blacklist, so the tap is consumed
                    // and the switch stays off.
                    if (mFriend == null) {
                        return true;
                    }
                    // The dialog is built once and captures the Friend passed at that moment.
                    // Later reloads of mFriend in onResume do not change which instance its
                    // confirm button acts on.
                    if (mBlacklistDialog == null) {
                        setupBlacklistDialog(mFriend);
                    }
                    if (!mBlacklistDialog.isShowing()) {
                        mBlacklistDialog.show();
                    }
                } else {
                     // 防止重复点击，请求结束后延时恢复
                     if(isClickAble.get()){
                        isClickAble.set(false);
                        removeBlacklist(mFriend);
                    }
                }
                return true;
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the Friend on every resume so status changes written by this screen's requests,
        // or while it was in the background, show up in the rows.
        mFriend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(mUserId);
        // Without a local Friend, the label, unfollow and remove-fan rows are hidden and the
        // switch shows off. The delete row keeps the visibility initView gave it.
        if (mFriend == null) {
            findViewById(R.id.layout_more_label).setVisibility(View.GONE);
            findViewById(R.id.layout_more_attention).setVisibility(View.GONE);
            findViewById(R.id.layout_more_fans).setVisibility(View.GONE);
            mSwitchToBlack.setChecked(false);
            return;
        }
        // Example: status 2 shows all three rows, status 1 shows only the unfollow row, status 5
        // shows only the remove-fan row, and any other value hides all three.
        if (mFriend.getStatus() == 2) {
            findViewById(R.id.layout_more_label).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_more_label).setVisibility(View.GONE);
        }
        //互相关注/关注时 才显示取消关注按钮
        if (mFriend.getStatus() == 2 || mFriend.getStatus() == 1) {
            findViewById(R.id.layout_more_attention).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_more_attention).setVisibility(View.GONE);
        }
        //粉丝 按钮
        if (mFriend.getStatus() == 2 || mFriend.getStatus() == 5) {
            findViewById(R.id.layout_more_fans).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_more_fans).setVisibility(View.GONE);
        }
        // Status -1 is the value addBlacklist stores, so a blacklist made on an earlier visit
        // shows as on.
        mSwitchToBlack.setChecked(mFriend.getStatus() == -1);
    }
    private void initActionBar() {
        // The platform action bar is hidden and the layout's own title bar is used instead. Its
        // left icon finishes the activity through onClick.
        getSupportActionBar().hide();
        findViewById(R.id.mergerStatus).setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        TextView title = (TextView) findViewById(R.id.tv_title_center);
        title.setText(R.string.more);
        findViewById(R.id.iv_title_left).setOnClickListener(this);
    }

    private void initView() {
        // Reads the extras again after injection. Here a missing statusFriend becomes 0, which
        // hides the delete row.
        mUserId = getIntent().getStringExtra("userId");
        statusFriend = getIntent().getIntExtra("statusFriend",0);
        // This id is the sender recorded in the EventNotifyNewFriend events posted later.
        mLoginUserId = CoreManager.requireSelf( ModuleBase.getContext()).getUserId();
        mFriend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(mUserId);
        // Uses the same visibility rules as onResume, with a null check in every condition because
        // mFriend may be absent.
        if ((mFriend != null && mFriend.getStatus() == 2)) {
            findViewById(R.id.layout_more_label).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_more_label).setVisibility(View.GONE);
        }
        if ((mFriend != null && mFriend.getStatus() == 2) || (mFriend != null && mFriend.getStatus() == 1)) {
            findViewById(R.id.layout_more_attention).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_more_attention).setVisibility(View.GONE);
        }
        if ((mFriend != null && mFriend.getStatus() == 2) || (mFriend != null && mFriend.getStatus() == 5)) {
            findViewById(R.id.layout_more_fans).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_more_fans).setVisibility(View.GONE);
        }
        // 解除好友按钮
        if(statusFriend == 2 || statusFriend == 3){
            findViewById(R.id.layout_more_delete).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.layout_more_delete).setVisibility(View.GONE);
        }
        // Every row shares this activity as its click listener, and onClick dispatches on the view
        // id.
        findViewById(R.id.layout_more_remark).setOnClickListener(this);
        findViewById(R.id.layout_more_label).setOnClickListener(this);
        findViewById(R.id.layout_more_report).setOnClickListener(this);
        findViewById(R.id.layout_more_attention).setOnClickListener(this);
        findViewById(R.id.layout_more_fans).setOnClickListener(this);
        findViewById(R.id.layout_more_delete).setOnClickListener(this);
        mSwitchToBlack = (SwitchButton) findViewById(R.id.switch_to_black);
        mSwitchToBlack.setChecked(mFriend != null && mFriend.getStatus() == -1);
        // Each touch event goes to gestureDetector. When it returns true, the SwitchButton's own
        // touch handling is skipped for that event.
        mSwitchToBlack.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    /**
     * Other values of newState are ignored. The handlers act only when the packet id matches one
     * this screen recorded.
     */
    @Override
    public void onNewFriendSendStateChange(String toUserId, NewFriendMessage message, int newState) {
        // 1：发送成功，2：发送失败
        if (newState == 1) {
            msgSendSuccess(message, message.getPacketId());
        } else if (newState == 2) {
            msgSendFailed(message.getPacketId());
        }
    }
    /**
     * Incoming new-friend messages are not handled here; this screen only reacts to send-state
     * changes.
     */
    @Override
    public boolean onNewFriend(NewFriendMessage message) {
        return false;
    }
    /**
     * Completes the local side of a blacklist change once its message is reported sent. For an
     * add, it sets status -1, stores it, runs the blacklist extras, notifies listeners and deletes
     * the chat session. For a remove, it only resets the in-memory status to 0 and posts the
     * notification, because removeBlacklist has already saved the Friend.
     */
    private void msgSendSuccess(NewFriendMessage message, String packetId) {
        //拉入黑名单操作,EventBus发送到观察该问题的界面(页面)处理...
        if (mAddblackid != null && mAddblackid.equals(packetId)) {
            Toast.makeText(getApplicationContext(), getString(R.string.add_blacklist_succ), Toast.LENGTH_SHORT).show();
            mFriend.setStatus(-1);
            BaseHttpManager.getDBDao(FriendDao.class).updateFriendStatus(message.getUserId(), mFriend.getStatus());
            FriendUtil.addBlacklistExtraOperation(message.getOwnerId(), message.getUserId());
            EventBus.getDefault().post(new EventMessageObj.EventNotifyNewFriend(mLoginUserId, message, true));
            // The session is looked up by the friend's user id. broadcastUpdateUi then lets other
            // screens redraw without it.
            Session session = BaseHttpManager.getDBDao(SessionDao.class).getSession(mFriend.getUserId());
            if (session != null) {
                BaseHttpManager.getDBDao(SessionDao.class).deleteSession(session);
            }
            AppBroadcast.broadcastUpdateUi(mContext);
        } else if (mRemoveblack != null && mRemoveblack.equals(packetId)) {//移出黑名单操作
            Toast.makeText(getApplicationContext(), InternationalizationHelper.getString("REMOVE_BLACKLIST"), Toast.LENGTH_SHORT).show();
            if (mFriend != null) {
                mFriend.setStatus(0);
            }
            EventBus.getDefault().post(new EventMessageObj.EventNotifyNewFriend(mLoginUserId, message, true));
        }
    }

    /**
     * packetId must not be null, because equals is called on it. The fields may still be null,
     * since they are only the argument.
     */
    public void msgSendFailed(String packetId) {
        dismissProgressDialog();
        if (packetId.equals(mAddblackid)) {
            Toast.makeText(this, R.string.tip_put_black_failed, Toast.LENGTH_SHORT).show();
        } else if (packetId.equals(mRemoveblack)) {
            Toast.makeText(this, R.string.tip_remove_black_failed, Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onClick(View view) {
        // The unfollow row asks for confirmation first. The remove-fan and delete rows send their
        // request immediately.
        int id = view.getId();
        if (id == R.id.iv_title_left) {
            finish();
        } else if (id == R.id.layout_more_remark) {
            SetRemarkActivity.startForResult(this, mUserId, REQUEST_CODE_SET_REMARK);
        } else if (id == R.id.layout_more_label) {
            Intent intent = new Intent(this, SetLabelActivity.class);
            intent.putExtra("userId", mUserId);
            startActivity(intent);
        } else if (id == R.id.layout_more_report) {
            startActivity(new Intent(this, ReportWebActivity.class).putExtra("reportType", "502")
                    .putExtra("toUserId", mUserId).putExtra("pageType", 1));
        } else if (id == R.id.layout_more_attention) {
            // The dialog is created lazily and reused. Its confirm button reads mFriend when
            // clicked, so it always uses the latest loaded record.
            if (mRemoveAttentionDialog == null) {
                mRemoveAttentionDialog = new SelectionFrameDialog(this);
                mRemoveAttentionDialog.setSomething(getString(R.string.dialog_title), getString(R.string.new_sure_cancel_attention), new SelectionFrameDialog.OnSelectionFrameClickListener() {
                    @Override
                    public void confirmClick() {
                        cancelAttention(mFriend);
                    }
                    @Override
                    public void cancelClick() {
                    }
                });
            }
            if (!mRemoveAttentionDialog.isShowing()) {
                mRemoveAttentionDialog.show();
            }
        } else if (id == R.id.layout_more_fans) {
            removeFans(mFriend.getUserId());
        } else if (id == R.id.layout_more_delete) {
            deleteFriend();
        }
    }
    /**
     * Deletes the friend mUserId with a progress dialog shown while subscribed. On success it
     * hides the delete row, saves the local Friend with statusFriend 0 and drops the chat session.
     * It then asks contacts and other screens to refresh and navigates to the main activity.
     */
    @SuppressLint("CheckResult")
    public void deleteFriend(){
        BaseHttpManager.deleteFriend(mUserId).doOnSubscribe(disposable -> {
            showDefaultMessageProgressDialog();//加载提示框
        }).subscribe(result -> {
            dismissProgressDialog(); //取消加载提示框
            if (result.getResultCode() == Result.CODE_SUCCESS) {
                findViewById(R.id.layout_more_delete).setVisibility(View.GONE);
                ToastUtil.showToast(mContext, "删除好友成功");
                if (mFriend != null) {
                    mFriend.setStatusFriend(0);
                    FriendDao.getInstance().createOrUpdateFriend(mFriend);
                }
                Session session = BaseHttpManager.getDBDao(SessionDao.class).getSession(mUserId);
                if (session != null) {
                    // The unread count goes out with the badge update before the session is
                    // deleted, because it cannot be read afterwards.
                    if (session.getUnReadCount() > 0) {
                        AppBroadcast.broadcastMsgNumUpdate(mContext, false, session.getUnReadCount());
                    }
                    BaseHttpManager.getDBDao(SessionDao.class).deleteSession(session);
                    AppBroadcast.broadcastMsgUiUpdate(mContext);
                }
                sendBroadcast(new Intent("com.evrinia.yueliao.module_basecontacts_refresh"));//通知联系人刷新
                Intent intent= new Intent();
                intent.setAction("com.evrinia.yueliao.module_baseSEND_MULTI_NOTIFY");
                mContext.sendBroadcast(intent);
                // Navigation to the main activity happens only on success. Failures stay on this
                // screen and show a toast.
                ARouter.getInstance().build("/main/MainActivity").navigation();
            } else {
                // Falls back to a generic server-error string when the server returns an empty
                // message.
                if (!TextUtils.isEmpty(result.getResultMsg())) {
                    ToastUtil.showToast(mContext, result.getResultMsg());
                } else {
                    ToastUtil.showToast(mContext, R.string.tip_server_error);
                }
            }
        }, throwable -> {
            // An error only dismisses the dialog and shows a fixed failure toast, with no local
            // state change.
            dismissProgressDialog(); //取消加载提示框
            Toast.makeText(mContext, "删除好友失败",Toast.LENGTH_SHORT ).show();
        });
    }

    /**
     * 取消粉丝
     */
    @SuppressLint("CheckResult")
    private void removeFans(final String userId) {
        // No progress dialog is shown for this request. On success the fans row is hidden and the
        // server message is shown.
        UserHttpManager.getInstance().removeFans(userId).subscribe(result -> {
            if (result.getResultCode() == Result.CODE_SUCCESS) {
                findViewById(R.id.layout_more_fans).setVisibility(View.GONE);
                ToastUtil.showToast(PersonalCenterMoreActivity.this, result.getResultMsg());

                // Only status 2 changes local data: it drops to status 1 and a 617 message is
                // stored with new-friend state 31. For example, a status 5 user just loses the
                // row, with no database write.
                if (mFriend.getStatus() == 2) {
                    NewFriendMessage message = NewFriendMessage.createWillSendMessage(CoreManager.requireSelf(ModuleBase.getContext()), 617, null, mFriend);
                    NewFriendDao.getInstance().createOrUpdateNewFriend(message);
                    NewFriendDao.getInstance().changeNewFriendState(message.getUserId(), 31);
                    EventBus.getDefault().post(new EventMessageObj.EventNotifyNewFriend(mLoginUserId, message, true));
                    BaseHttpManager.getDBDao(FriendDao.class).updateFriendStatus(message.getUserId(), 1);
                    AppBroadcast.broadcastUpdateUi(PersonalCenterMoreActivity.this);
                    sendBroadcast(new Intent("com.evrinia.yueliao.module_basecontacts_refresh"));
                }
            } else {
                ToastUtil.showToast(PersonalCenterMoreActivity.this, result.getResultMsg());
            }
        }, throwable -> {
            ToastUtil.showErrorNet(PersonalCenterMoreActivity.this);
        });
    }

    /**
     * Unfollows the friend's user id. On success it hides the unfollow row and posts
     * EventUpdateVideoCollect. An error only closes the progress dialog.
     */
    @SuppressLint("CheckResult")
    private void cancelAttention(final Friend friend) {
        BaseHttpManager.cancelAttention(friend.getUserId()).doOnSubscribe(disposable -> {
            showDefaultMessageProgressDialog();
        }).subscribe(result -> {
            dismissProgressDialog(); //取消加载提示框
            if (result.getResultCode() == Result.CODE_SUCCESS) {
                findViewById(R.id.layout_more_attention).setVisibility(View.GONE);
                ToastUtil.showToast(PersonalCenterMoreActivity.this, result.getResultMsg());
                EventBus.getDefault().post(new EventMessageObj.EventUpdateVideoCollect(true));
                // Example: status 2 is stored as 5 for mUserId, and contacts are refreshed. Status
                // 1 leaves the database unchanged.
                if (mFriend.getStatus() == 2) {
                    BaseHttpManager.getDBDao(FriendDao.class).updateFriendStatus(mUserId, 5);
                    AppBroadcast.broadcastUpdateUi(mContext);
                    sendBroadcast(new Intent("com.evrinia.yueliao.module_basecontacts_refresh"));
                }
            } else {
                ToastUtil.showToast(PersonalCenterMoreActivity.this, result.getResultMsg());
            }
        }, throwable -> {
            dismissProgressDialog(); //取消加载提示框
        });
    }

    /**
     * Cancel forces the switch off, and confirm turns it on before the request runs. addBlacklist
     * therefore turns it back off on failure.
     */
    private void setupBlacklistDialog(final Friend friend) {
        mBlacklistDialog = new SelectionFrameDialog(this);
        mBlacklistDialog.setSomething(getString(R.string.dialog_title), getString(R.string.sure_add_friend_blacklist), new SelectionFrameDialog.OnSelectionFrameClickListener() {
            @Override
            public void cancelClick() {
                mSwitchToBlack.setChecked(false);//点击取消开关不打开
            }
            @Override
            public void confirmClick() {
                mSwitchToBlack.setChecked(true);//点击确定开关开启
                addBlacklist(friend);
            }
        });
    }

    @SuppressLint("CheckResult")
    private void addBlacklist(final Friend friend) {
        // On server success it hides the unfollow row and posts a 507 message for sending, keeping
        // its packet id in mAddblackid. It then saves the friend with status -1 and isBeBlack 1.
        // The rest of the work waits for msgSendSuccess when that packet is reported sent.
        BaseHttpManager.addBlacklist(friend.getUserId()).doOnSubscribe(disposable -> {
            showDefaultMessageProgressDialog();
        }).subscribe(result -> {
            dismissProgressDialog(); //取消加载提示框
            if (result.getResultCode() == Result.CODE_SUCCESS) {
                findViewById(R.id.layout_more_attention).setVisibility(View.GONE);
                NewFriendMessage message = NewFriendMessage.createWillSendMessage(CoreManager.requireSelf(ModuleBase.getContext()), 507, null, friend);
                EventBus.getDefault().post(new EventMessageObj.EventSendNewFriend(message));
                mAddblackid = message.getPacketId();
                friend.setStatus(-1);
                friend.setIsBeBlack(1);
                FriendDao.getInstance().createOrUpdateFriend(friend);
                sendBroadcast(new Intent("com.evrinia.yueliao.module_basecontacts_refresh"));
            } else {
                // Undoes the switch state that confirmClick set before the request.
                mSwitchToBlack.setChecked(false);
                if (!TextUtils.isEmpty(result.getResultMsg())) {
                    ToastUtil.showToast(mContext, result.getResultMsg());
                } else {
                    ToastUtil.showToast(mContext, R.string.tip_server_error);
                }
            }
        }, throwable -> {
            dismissProgressDialog(); //取消加载提示框
            mSwitchToBlack.setChecked(false);
            Toast.makeText(mContext, getString(R.string.add_blacklist_fail), Toast.LENGTH_SHORT).show();
        });
    }


    @SuppressLint("CheckResult")
    private void removeBlacklist(final Friend friend) {
       BaseHttpManager.getInstance(this);
        // The request is keyed by mUserId, but the message and local update use the friend
        // argument. On success a 509 message is posted and its packet id kept in mRemoveblack. The
        // friend is then saved with status 0 and isBeBlack 0.
        BaseHttpManager.removeBlacklist(mUserId).doOnSubscribe(disposable -> {
            showDefaultMessageProgressDialog();
        }).subscribe(result -> {
            dismissProgressDialog(); //取消加载提示框
            if (result.getResultCode() == Result.CODE_SUCCESS) {
                NewFriendMessage message = NewFriendMessage.createWillSendMessage(CoreManager.requireSelf(ModuleBase.getContext()), 509, null, friend);
                EventBus.getDefault().post(new EventMessageObj.EventSendNewFriend(message));
                mRemoveblack = message.getPacketId();
                friend.setStatus(0);
                friend.setIsBeBlack(0);
                FriendDao.getInstance().createOrUpdateFriend(friend);
                mSwitchToBlack.setChecked(false);
            } else {
                if (!TextUtils.isEmpty(result.getResultMsg())) {
                    ToastUtil.showToast(mContext, result.getResultMsg());
                } else {
                    ToastUtil.showToast(mContext, R.string.tip_server_error);
                }
            }
            // Re-enabling waits 1000 ms after any server response, so a quick second tap cannot
            // start another request.
            mSwitchToBlack.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isClickAble.set(true);
                }
            }, 1000);
        }, throwable -> {
            // The error path also re-enables the switch. Otherwise isClickAble would stay false
            // and later taps on a checked switch would do nothing.
            mSwitchToBlack.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isClickAble.set(true);
                }
            }, 1000);
            dismissProgressDialog(); //取消加载提示框
            Toast.makeText(mContext, R.string.tip_remove_black_failed, Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so IMListenerManager stops calling back into this
        // destroyed activity.
        IMListenerManager.getInstance().removeNewFriendListener(this);
    }

}
