/*
 * Runs the answering side of a one-to-one Agora voice call. On creation it records when waiting
 * began, starts a once-a-second wait counter and loads the caller as a Friend. Once record-audio
 * permission is granted it creates the RtcEngine and starts the ring. Tapping accept fetches a
 * channel token and joins the channel. The engine's onUserJoined callback then switches the screen
 * to connected mode, and from then on the duration counter writes the call time shown in
 * mTvVoiceDsc, which the presenter reads back. Hang-up, remote leave, connection loss, a 60-second
 * unanswered wait, a denied permission or a missing friend all exit through finishActivity.
 * onDestroy leaves the channel and destroys the engine.
 */
package com.evrinia.yueliao.module_im.chat.call;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.handler.WeakRefHandler;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.base.view.dialog.SelectionFrameDialog;
import com.evrinia.yueliao.module_base.funtion.audio.player.NoticeVoicePlayer;
import com.evrinia.yueliao.module_base.funtion.message.CallChatUtil;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.evrinia.yueliao.module_im.IMHttpManager;
import com.evrinia.yueliao.module_im.ModuleIM;
import com.evrinia.yueliao.module_im.R;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;

import de.greenrobot.event.EventBus;

import fm.jiecao.jcvideoplayer_lib.JCUtils;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

/**
 * Implements the UIView side of the contract so VoiceChatPresenter can read the friend, the
 * numeric call state and the displayed call time.
 */
public class VoiceAcceptChatViewActivity extends BaseActivity implements VoiceChatContract.UIView {
    private VoiceChatPresenter mVoiceChatPresenter;
    /**
     * Four dot frames indexed by the animator's value modulo 4, so the end value 4 wraps back to
     * frame 0.
     */
    private String[] dotText = new String[]{"", " . ", " . . ", " . . ."};
    private TextView mTvVoiceDot;
    private TextView mTvVoiceSilent;
    private TextView mTvVoiceAccept;
    private TextView mTvVoiceHf;
    private TextView mTvVoiceUserName;
    private TextView mTvVoiceDsc;
    /**
     * Both counters and the delayed enableAudio run on this handler, and onDestroy removes the two
     * counters from it.
     */
    private Handler mHandler = new WeakRefHandler(this);
    private ValueAnimator mValueAnimator;
    private String mAccessToken;// 需要申请声网服务账号，用来生成Token
    private String mChannelId;
    private String mUserId;//对方用户id
    private long mWaitTime; // 开始等待接通的时间
    private long mConnectTime; // 接通时间
    /**
     * Set only in onUserJoined; it decides between refusing and ending in onEncCallClicked and
     * between 13 and 11 in getVoiceState.
     */
    private boolean mIsConnect;
    private Friend mFriend;

    /**
     * Reposts itself every second, writing the milliseconds since mConnectTime, formatted by
     * JCUtils, into mTvVoiceDsc; that text is what saveVoiceCallEnd and getCallTime receive.
     */
    private Runnable mConnectCounter = new Runnable() {
        @Override
        public void run() {
            long time = System.currentTimeMillis() - mConnectTime;
            String format = JCUtils.stringForTime((int) time);
            mTvVoiceDsc.setText(format);
            mHandler.postDelayed(this, 1000);
        }
    };
    /**
     * Rings out an unanswered call: with mWaitTime 61,500 ms in the past, time / 1000 is 61, which
     * is at least 60, so the ring stops and the screen finishes; onUserJoined removes this
     * runnable first.
     */
    private Runnable mWaitCounter = new Runnable() {
        @Override
        public void run() {
            int time = (int) (System.currentTimeMillis() - mWaitTime);
            if (time > 0 && time / 1000 >= 60) {
                VoiceChatPlayer.getInstance().stop();
                NoticeVoicePlayer.getInstance(NoticeVoicePlayer.VOICE_TYPE_CONNECT).start();
                finishActivity();
            }
            // The runnable keeps rescheduling even after finishActivity, until onDestroy removes
            // it.
            mHandler.postDelayed(this, 1000);
        }
    };
    /**
     * Echoed back in onRequestPermissionsResult to pick out this request.
     */
    private static final int PERMISSION_REQ_ID_RECORD_AUDIO = 22;////区分不同动态权限校验的唯一ID

    private RtcEngine mRtcEngine;// 声网 API引擎
    /**
     * Engine callbacks that change views or players post their work with runOnUiThread.
     */
    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onUserMuteAudio(final int uid, final boolean muted) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onRemoteUserVoiceMuted(uid, muted);
                }
            });
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            super.onUserJoined(uid, elapsed);
            VoiceAcceptChatViewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VoiceChatPlayer.getInstance().stop();
                    NoticeVoicePlayer.getInstance(NoticeVoicePlayer.VOICE_TYPE_CONNECT).start();
                    // Audio is re-enabled 300 ms after the connect tone starts; the null check
                    // covers an engine cleared by onDestroy in the meantime.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mRtcEngine != null) {
                                mRtcEngine.enableAudio();
                            }
                        }
                    }, 300);

                    mIsConnect = true;
                    // The animator is nulled after cancelling, so onDestroy's null check skips it
                    // later.
                    mValueAnimator.cancel();
                    mValueAnimator = null;
                    mTvVoiceDot.setVisibility(View.GONE);
                    mTvVoiceAccept.setVisibility(View.GONE);
                    mTvVoiceSilent.setVisibility(View.VISIBLE);
                    mTvVoiceHf.setVisibility(View.VISIBLE);
                    mConnectTime = System.currentTimeMillis();
                    mTvVoiceDsc.setText("00:00");
                    // The wait counter is removed before the duration counter starts, so the
                    // 60-second limit no longer applies.
                    mHandler.removeCallbacks(mWaitCounter);
                    mHandler.post(mConnectCounter);
                    showLongToast("已接通");
                    // Publishes the connect time so other subscribers can count from the same
                    // start.
                    EventBus.getDefault().post(new EventMessageObj.EventFloatVideo(mConnectTime));
                }
            });
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            VoiceAcceptChatViewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VoiceAcceptChatViewActivity.this.showLongToast(getString(R.string.tips_voice_accept_end));
                    mVoiceChatPresenter.saveVoiceCallEnd(mTvVoiceDsc.getText().toString(), 1);
                    mRtcEngine.disableAudio();
                    NoticeVoicePlayer.getInstance(NoticeVoicePlayer.VOICE_TYPE_CONNECT).start();
                    VoiceAcceptChatViewActivity.this.finishActivity();
                }
            });
        }

        @Override
        public void onConnectionStateChanged(int state, int reason) {
            LogUtil.i("onConnectionStateChanged " + state + "... " + reason);
            super.onConnectionStateChanged(state, reason);
        }

        @Override
        public void onConnectionLost() {
            LogUtil.i("onConnectionLost ");
            super.onConnectionLost();
            mVoiceChatPresenter.saveVoiceCallEnd(mTvVoiceDsc.getText().toString(), 1);
            finishActivity();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_chat_view);
        // Marks a voice screen as open with state 2; finishActivity resets it to 0.
        CallChatUtil.setVoiceOpenState(2);
        mWaitTime = System.currentTimeMillis();
        mHandler.post(mWaitCounter);
        mChannelId = getIntent().getStringExtra("channelId");
        mUserId = getIntent().getStringExtra("userId");
        mFriend = FriendDao.getInstance().getFriend(mUserId);
        // Without a friend record the screen exits before the presenter or headset receiver exist,
        // which is why onDestroy null-checks both.
        if (mFriend == null) {
            finishActivity();
            return;
        }
        // Presenter
        mVoiceChatPresenter = new VoiceChatPresenter(this);
        mVoiceChatPresenter.start();

        initView();
        registerHeadsetPlugReceiver();

        // 声网
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO, PERMISSION_REQ_ID_RECORD_AUDIO)) {
            initAgoraEngineAndJoinChannel();
        }
    }

    private void initView() {
        ImageView img_user_head = (ImageView) findViewById(R.id.img_user_head);
        mTvVoiceUserName = (TextView) findViewById(R.id.tv_user_name);
        mTvVoiceDsc = (TextView) findViewById(R.id.tv_voice_dsc);
        mTvVoiceDot = (TextView) findViewById(R.id.tv_voice_dot);
        mTvVoiceSilent = (TextView) findViewById(R.id.tv_voice_silent);
        mTvVoiceAccept = (TextView) findViewById(R.id.tv_voice_accept);
        mTvVoiceHf = (TextView) findViewById(R.id.tv_voice_hf);
        mTvVoiceAccept.setVisibility(View.VISIBLE);
        mTvVoiceDsc.setText(R.string.tips_voice_wait_accept);
        // Shows the remark name and falls back to the nickname when the remark is empty.
        mTvVoiceUserName.setText(TextUtils.isEmpty(mFriend.getRemarkName()) ? mFriend.getNickName() : mFriend.getRemarkName());
        AvatarHelper.getInstance().displayPersonalAvatar(mUserId, img_user_head, false);
        if (mValueAnimator == null) {
            // Counts 0 to 4 every 3000 ms, repeating, to cycle the waiting dots.
            mValueAnimator = ValueAnimator.ofInt(0, 4).setDuration(3000);
            mValueAnimator.setRepeatCount(ValueAnimator.INFINITE);//无限循环
            mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int current = (int) animation.getAnimatedValue();
                    mTvVoiceDot.setText(dotText[current % dotText.length]);
                }
            });
        }
        mValueAnimator.start();
    }

    /**************************************声网初始化****************************************************/
    private void initAgoraEngineAndJoinChannel() {
        // Only creates the engine and starts the ring; the channel join happens later, in
        // onAcceptCallClicked.
        initializeAgoraEngine();
        VoiceChatPlayer.getInstance().start();
    }

    /**
     * Returns true when the permission is already granted; otherwise it fires the system request
     * and returns false.
     */
    public boolean checkSelfPermission(String permission, int requestCode) {
        LogUtil.i("checkSelfPermission " + permission + " " + requestCode);
        if (ContextCompat.checkSelfPermission(this,
                permission)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{permission},
                    requestCode);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // grantResults can be empty when the request is interrupted, so -1 is logged and the
        // denial branch is taken.
        LogUtil.i("onRequestPermissionsResult " + (grantResults.length > 0 ? grantResults[0] : -1) + " " + requestCode);
        switch (requestCode) {
            case PERMISSION_REQ_ID_RECORD_AUDIO: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initAgoraEngineAndJoinChannel();
                } else {
                    showLongToast(getString(R.string.tip_reject_permission_record_audio));
                    finishActivity();
                }
                break;
            }
        }
    }

    /**
     * Posts to the UI thread so engine callbacks can call it from any thread.
     */
    public final void showLongToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showLongToast(getApplicationContext(), msg);
            }
        });
    }

    /*从浮窗恢复*/
    @Override
    protected void onRestart() {
        super.onRestart();
        if (mVideoServiceConnection != null) {
            // Unbinding a connection that was never bound throws; the exception is swallowed, so
            // the field stays set and the flag is unchanged.
            try {
                unbindService(mVideoServiceConnection);
                mVideoServiceConnection = null;
                CallChatUtil.setFloatVideoOpen(false);
                mTvVoiceHf.setSelected(VoiceChatPlayer.getInstance().isSpeakerphoneOn());
            } catch (Exception e) {
            }
        }
    }

    /* 当Activity销毁的时候，停止通信
    * */
    @Override
    protected void onDestroy() {
        // Teardown stops the timers and animator, unbinds the service, disables audio and leaves
        // the channel, then stops both players. RtcEngine.destroy comes last to release the SDK
        // engine.
        super.onDestroy();
        UnRegisterHeadsetPlugReceiver();
        if (mVoiceChatPresenter != null) {
            mVoiceChatPresenter.stop();
        }
        mHandler.removeCallbacks(mConnectCounter);
        mHandler.removeCallbacks(mWaitCounter);
        if (mValueAnimator != null) {
            mValueAnimator.cancel();
        }
        if (mVideoServiceConnection != null) {
            try {
                unbindService(mVideoServiceConnection);
                mVideoServiceConnection = null;
            } catch (Exception e) {
            }
        }
        if (mRtcEngine != null) {
            mRtcEngine.disableAudio();
            mRtcEngine.leaveChannel();
            mRtcEngine = null;
        }
        NoticeVoicePlayer.getInstance(NoticeVoicePlayer.VOICE_TYPE_CONNECT).stop();
        VoiceChatPlayer.getInstance().stop();
        leaveChannel();
        RtcEngine.destroy();
    }


    /**
     * 从悬浮窗权限设置页返回后，根据授权结果处理
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 获取到请求权限返回的code
        if (requestCode == 0) {
            // 判断用户是否同意授权
            if (!Settings.canDrawOverlays(this)) {
                Toast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "授权成功", Toast.LENGTH_SHORT).show();
                startVideoService();
            }
        }
    }

    /**
     * 点击了浮窗
     */

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onFloatWindowClicked(View view) {
        // Drawing over other apps needs overlay permission; without it the user is asked to open
        // settings first.
        if (!Settings.canDrawOverlays(this)) {
            showFloatPermissionDialog();
        } else {
            startVideoService();
        }
    }

    /**
     * 弹出浮动框权限的操作跳转窗口
     */
    private void showFloatPermissionDialog() {
        SelectionFrameDialog selectionFrameDialog = new SelectionFrameDialog(VoiceAcceptChatViewActivity.this);
        selectionFrameDialog.setSomething(getString(R.string.tips_voice_overlays_title), getString(R.string.tips_voice_overlays_content),
                getString(R.string.cancel), getString(R.string.open), new SelectionFrameDialog.OnSelectionFrameClickListener() {
                    @Override
                    public void cancelClick() {
                    }

                    @Override
                    public void confirmClick() {
                        // Opens the system overlay-permission page for this package; the result
                        // comes back through onActivityResult with code 0.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, 0);
                    }
                });
        selectionFrameDialog.show();
    }


    /**
     * 设置 UI 静音点击事件
     */
    public void onLocalAudioMuteClicked(View view) {
        // The selected state doubles as the mute flag: selected means the local audio stream is
        // muted.
        TextView tv = (TextView) view;
        if (tv.isSelected()) {
            tv.setSelected(false);
        } else {
            tv.setSelected(true);
        }
        mRtcEngine.muteLocalAudioStream(tv.isSelected());
    }

    /**
     * 设置 UI 免提点击事件
     */
    public void onSwitchSpeakerphoneClicked(View view) {
        // Selected means speakerphone on; view and tv are the same object.
        TextView tv = (TextView) view;
        if (tv.isSelected()) {
            tv.setSelected(false);
        } else {
            tv.setSelected(true);
        }
        mRtcEngine.setEnableSpeakerphone(view.isSelected());
    }

    /**
     * 设置 UI 挂断 点击事件
     */
    public void onEncCallClicked(View view) {
        // Before connecting, hanging up sends a refusal; after connecting, it saves an end record
        // with the displayed duration.
        if (!mIsConnect) {
            mVoiceChatPresenter.sendVoiceRefuse();
            ToastUtil.showToast(mContext, R.string.tips_voice_accept_refuse);
        } else {
            mVoiceChatPresenter.saveVoiceCallEnd(mTvVoiceDsc.getText().toString(), 1);
            ToastUtil.showToast(mContext, R.string.tips_voice_send_end);
        }
        mRtcEngine.disableAudio();
        VoiceChatPlayer.getInstance().stop();
        NoticeVoicePlayer.getInstance(NoticeVoicePlayer.VOICE_TYPE_CONNECT).start();
        finishActivity();
    }

    /**
     * 设置 UI 接听 点击事件
     */
    @SuppressLint("CheckResult")
    public void onAcceptCallClicked(View view) {
        // A token is requested on every accept tap, and the join happens only on a success code
        // with non-empty data; any failure shows a toast and leaves the screen waiting.
        IMHttpManager.getInstance().getAgoraToken(mChannelId)
                .subscribe(result -> {
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        if (!TextUtils.isEmpty(result.getData())) {
                            mAccessToken = result.getData();
                            joinChannel();
                        } else {
                            ToastUtil.showErrorData(mContext);
                        }
                    } else {
                        ToastUtil.showErrorData(mContext);
                    }
                }, throwable -> ToastUtil.showNetError(mContext));
    }


    /*声网 初始化加入频道*/
    private void initializeAgoraEngine() {
        try {
            // Creation failure is rethrown unchecked, crashing the screen instead of continuing
            // without an engine.
            mRtcEngine = RtcEngine.create(getBaseContext(), "YOUR_AGORA_APP_ID", mRtcEventHandler);
            mRtcEngine.setChannelProfile(0);
        } catch (Exception e) {
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n");
        }
    }

    private void joinChannel() {
        // An empty token or this literal is turned into null before joining.
        if (TextUtils.equals(mAccessToken, "")
                || TextUtils.equals(mAccessToken, "#YOUR ACCESS TOKEN#")) {
            mAccessToken = null; // default, no token
        }
        // The signed-in user's id is parsed as the channel uid; a non-numeric id throws
        // NumberFormatException here.
        int userId = Integer.valueOf(CoreManager.requireSelf(ModuleIM.getContext()).getUserId());
        mRtcEngine.joinChannel(mAccessToken, mChannelId, "Extra Optional Data", userId);
    }

    private void onRemoteUserVoiceMuted(int uid, boolean muted) {

    }

    /**
     * Null-safe, so it is harmless after onDestroy has cleared mRtcEngine.
     */
    private void leaveChannel() {
        if (mRtcEngine != null) {
            mRtcEngine.leaveChannel();
        }
    }

    /**
     * -----------------------用来定义悬浮窗被 Activity 绑定使用的类---------------------------------------
     */
    ServiceConnection mVideoServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            FloatVideoWindowService.MyBinder binder = (FloatVideoWindowService.MyBinder) service;
            FloatVideoWindowService mService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };//ServiceConnection

    //启动服务
    public void startVideoService() {
        // A fresh connection object is used for each bind.
        mVideoServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                FloatVideoWindowService.MyBinder binder = (FloatVideoWindowService.MyBinder) service;
                FloatVideoWindowService mService = binder.getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };//ServiceConnection

        // The call screen goes to the background while the service shows the floating window. The
        // service gets the source "accept" and mConnectTime, which is still 0 before the call
        // connects.
        moveTaskToBack(true);
        Intent intent = new Intent(this, FloatVideoWindowService.class);
        intent.putExtra("from", "accept");
        intent.putExtra("connectTime", mConnectTime);
        bindService(intent, mVideoServiceConnection, BIND_AUTO_CREATE);
    }

    @Override
    public Friend getFriend() {
        return mFriend;
    }

    @Override
    public void finishActivity() {
        if (mRtcEngine != null) {
            mRtcEngine.disableAudio();
        }
        VoiceChatPlayer.getInstance().stop();
        NoticeVoicePlayer.getInstance(NoticeVoicePlayer.VOICE_TYPE_CONNECT).start();
        CallChatUtil.setVoiceOpenState(0);
        finish();
    }

    @Override
    public int getVoiceState() {
        // 13 once connected, 11 while still ringing; the presenter reads these through the
        // contract.
        int state = mIsConnect ? 13 : 11;
        return state;
    }

    @Override
    public String getCallTime() {
        // Before connecting, this returns the waiting tip text rather than a duration.
        return mTvVoiceDsc.getText().toString();
    }

    /*------------------------------------- 注册监听耳机状态广播------------------------------------*/
    private HeadsetPlugReceiver headsetPlugReceiver;

    /**
     * Registered in onCreate after initView and unregistered in onDestroy; the null guard there
     * covers the early exit when no friend is found.
     */
    private void registerHeadsetPlugReceiver() {
        headsetPlugReceiver = new HeadsetPlugReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        this.registerReceiver(headsetPlugReceiver, filter);
    }

    private void UnRegisterHeadsetPlugReceiver() {
        if (headsetPlugReceiver != null) {
            this.unregisterReceiver(headsetPlugReceiver);
        }
    }

}
