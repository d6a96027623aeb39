/*
 * Runs the calling side of a one-to-one voice call with the Agora RtcEngine. onCreate loads the
 * friend, starts a ringing timer and, once record-audio permission is granted, sends the call
 * invite, creates the engine and joins the channel with audio off while a ringback plays. When the
 * remote user joins, onUserJoined switches the UI to the talking state, turns audio on and starts
 * a call-length timer. The call ends through hang-up, remote leave, lost connection or 60 seconds
 * without an answer, and each of these goes through finishActivity. The back key hands the call to
 * a floating-window service instead of ending it.
 */
package com.evrinia.yueliao.module_im.chat.call;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.evrinia.yueliao.module_im.ModuleIM;
import com.evrinia.yueliao.module_im.R;

import de.greenrobot.event.EventBus;

import fm.jiecao.jcvideoplayer_lib.JCUtils;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

/**
 * 发语音 UI
 */
public class VoiceSendChatViewActivity extends BaseActivity implements VoiceChatContract.UIView {
    private static final String LOG_TAG = VoiceSendChatViewActivity.class.getSimpleName();

    /**
     * Request code that onRequestPermissionsResult matches to decide between joining the channel
     * and closing the screen.
     */
    private static final int PERMISSION_REQ_ID_RECORD_AUDIO = 22;

    /**
     * Stays null until permission is granted and initializeAgoraEngine runs; onDestroy,
     * finishActivity and the delayed enable task check for null before using it.
     */
    private RtcEngine mRtcEngine;// The RTC engine instance
    private TextView mTvVoiceUserName;
    private TextView mTvVoiceDsc;
    private TextView mTvVoiceDot;
    private TextView mTvVoiceSilent;
    private TextView mTvVoiceEnd;
    private TextView mTvVoiceAccept;
    private TextView mTvVoiceHf;

    private Friend mFriend;
    private String mUserId;
    private String mChannelId;
    private String mAccessToken;

    private ValueAnimator mValueAnimator;
    private boolean mIsConnect;
    /**
     * Wall-clock millis when ringing started; mWaitCounter measures the no-answer timeout against
     * it.
     */
    private long mWaitTime;
    /**
     * Set only when the remote user joins, so it is 0 before that; the float service and
     * EventFloatVideo receive this value.
     */
    private long mConnectTime;

    private VoiceChatPresenter mVoiceChatPresenter;

    /**
     * Both counters are posted on this handler and removed from it in onDestroy.
     */
    private Handler mHandler = new WeakRefHandler(VoiceSendChatViewActivity.this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_chat_view);
        // 进入语音界面
        CallChatUtil.setVoiceOpenState(1);

        // The wait timer starts before the friend lookup; if the screen closes early, onDestroy
        // still removes it.
        mWaitTime = System.currentTimeMillis();
        mHandler.post(mWaitCounter);

        // 如果获取不到好友的数据，就直接结束页面
        mChannelId = getIntent().getStringExtra("channelId");
        mUserId = getIntent().getStringExtra("userId");
        mAccessToken = getIntent().getStringExtra("accessToken");
        mFriend = FriendDao.getInstance().getFriend(mUserId);
        // With no friend record, the presenter, views and engine are never created, and
        // onDestroy's null checks allow for that.
        if (mFriend == null) {
            finishActivity();
            return;
        }

        mVoiceChatPresenter = new VoiceChatPresenter(this);
        mVoiceChatPresenter.start();

        initView();
        // If permission is missing, a request is issued and the join happens later in
        // onRequestPermissionsResult.
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO, PERMISSION_REQ_ID_RECORD_AUDIO)) {
            initAgoraEngineAndJoinChannel();
        }
    }

    private void initView() {
        ImageView ivUserHead = (ImageView) findViewById(R.id.img_user_head);
        mTvVoiceUserName = (TextView) findViewById(R.id.tv_user_name);
        mTvVoiceDsc = (TextView) findViewById(R.id.tv_voice_dsc);
        mTvVoiceDot = (TextView) findViewById(R.id.tv_voice_dot);
        mTvVoiceSilent = (TextView) findViewById(R.id.tv_voice_silent);
        mTvVoiceEnd = (TextView) findViewById(R.id.tv_voice_end);
        mTvVoiceAccept = (TextView) findViewById(R.id.tv_voice_accept);
        mTvVoiceHf = (TextView) findViewById(R.id.tv_voice_hf);

        mTvVoiceEnd.setText(getString(R.string.cancel));
        // The remark name is shown when it is non-empty; otherwise the nickname is shown.
        mTvVoiceUserName.setText(TextUtils.isEmpty(mFriend.getRemarkName()) ? mFriend.getNickName() : mFriend.getRemarkName());
        AvatarHelper.getInstance().displayPersonalAvatar(mUserId, ivUserHead, false);
        if (mValueAnimator == null) {
            // Cycles the values 0 to 4 over 3 s and repeats forever; 4 % 4 = 0 picks the empty
            // entry, so the dots go "", " . ", " . . ", " . . ." and wrap.
            mValueAnimator = ValueAnimator.ofInt(0, 4).setDuration(3000);
            mValueAnimator.setRepeatCount(-1);
            mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int num = (int) animation.getAnimatedValue();
                    mTvVoiceDot.setText(dotText[num % dotText.length]);
                }
            });
        }
        mValueAnimator.start();
    }


    private String[] dotText = {"", " . ", " . . ", " . . ."};
    /**
     * Order matters: the invite goes out first, and joinChannel needs the mRtcEngine that
     * initializeAgoraEngine creates.
     */
    private void initAgoraEngineAndJoinChannel() {
        VoiceChatManager.sendChatVoice(mFriend, mChannelId);
        initializeAgoraEngine();
        joinChannel();
    }

    /**
     * Returns true only if the permission is already held; otherwise it starts the asynchronous
     * request and returns false so the caller defers the join.
     */
    public boolean checkSelfPermission(String permission, int requestCode) {
        Log.i(LOG_TAG, "checkSelfPermission " + permission + " " + requestCode);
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
        // Logs the first result, or -1 when the array is empty because the request was
        // interrupted.
        Log.i(LOG_TAG, "onRequestPermissionsResult " + (grantResults.length > 0 ? grantResults[0] : -1) + " " + requestCode);
        if (requestCode == PERMISSION_REQ_ID_RECORD_AUDIO) {
            // An empty result array counts as a denial, so the screen closes with a toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initAgoraEngineAndJoinChannel();
            } else {
                showLongToast(getString(R.string.tip_reject_permission_record_audio));
                finishActivity();
            }
        }
    }

    /**
     * Posts to the UI thread so engine callbacks can call it directly.
     */
    public final void showLongToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showLongToast(getApplicationContext(), msg);
            }
        });
    }

    private Runnable mConnectCounter = new Runnable() {
        @Override
        public void run() {
            // The elapsed millis since connect are formatted by JCUtils.stringForTime; getCallTime
            // and saveVoiceCallEnd later read this text back as the call length.
            long seconds = System.currentTimeMillis() - mConnectTime;
            String time = JCUtils.stringForTime((int) seconds);
            mTvVoiceDsc.setText(time);
            // Reschedules itself every second until onDestroy removes it.
            mHandler.postDelayed(this, 1000);
        }
    };

    private Runnable mWaitCounter = new Runnable() {
        @Override
        public void run() {
            // The name notwithstanding, this holds milliseconds elapsed since ringing began.
            int seconds = (int) (System.currentTimeMillis() - mWaitTime);
            // Integer division gives 20 for 20000–20999 ms; with one-second ticks, usually one
            // tick lands in that window, so the hint normally shows once.
            if (seconds > 0 && seconds / 1000 == 20) {
                ToastUtil.showLongToast(getApplicationContext(), "对方手机可能不在身边，建议稍后再重试");
            }
            // Reached only if onUserJoined has not removed this runnable. At 60 s the no-response
            // notice is sent and the screen closes.
            if (seconds > 0 && seconds / 1000 >= 60) {
                // 结束通话通知
                mVoiceChatPresenter.sendVoiceNoResponse();
                VoiceChatPlayer.getInstance().stop();
                NoticeVoicePlayer.getInstance(NoticeVoicePlayer.VOICE_TYPE_CONNECT).start();
                finishActivity();
            }
            // The runnable reposts even after finishActivity; the removeCallbacks in onDestroy
            // stops it.
            mHandler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning from the floating window unbinds the service, clears the float flag and syncs
        // the speaker button with VoiceChatPlayer's speakerphone state.
        if (mVideoServiceConnection != null) {
            try {
                unbindService(mVideoServiceConnection);
                mVideoServiceConnection = null;
                CallChatUtil.setFloatVideoOpen(false);
                mTvVoiceHf.setSelected(VoiceChatPlayer.getInstance().isSpeakerphoneOn());
            } catch (Exception e) {
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 监听返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back does not end the call; it goes to the floating-window path, which moves the
            // task to the background.
            onFloatWindowClicked(null);
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leave the channel
        leaveChannel();
        // The engine reference is dropped here; the static RtcEngine.destroy call below is what
        // releases the engine itself.
        if (mRtcEngine != null) {
            mRtcEngine.enableAudio();
            mRtcEngine = null;
        }
        // Destroy the engine
        RtcEngine.destroy();
        if (mVoiceChatPresenter != null) {
            mVoiceChatPresenter.stop();
        }
        mHandler.removeCallbacks(mWaitCounter);
        mHandler.removeCallbacks(mConnectCounter);
        if (mValueAnimator != null) {
            mValueAnimator.cancel();
        }
        VoiceChatPlayer.getInstance().stop();
        NoticeVoicePlayer.getInstance(NoticeVoicePlayer.VOICE_TYPE_CONNECT).stop();

        // Unbinds only while still bound; onRestart nulls the field after its own unbind.
        if (mVideoServiceConnection != null){
            unbindService(mVideoServiceConnection);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void onFloatWindowClicked(View view) {
        // Overlay permission exists from API 23, hence the TargetApi annotation. Without the
        // permission, only the explanation dialog appears and the call stays on screen.
        if (!Settings.canDrawOverlays(this)) {
            showFloatPermissionDialog();
            return;
        }

        // 开启浮动窗口
        startVideoService();
    }

    // 提示开启浮窗权限
    private void showFloatPermissionDialog() {
        SelectionFrameDialog dialog = new SelectionFrameDialog(this);
        dialog.setSomething(getString(R.string.tips_voice_overlays_title), getString(R.string.tips_voice_overlays_content),
                getString(R.string.cancel), getString(R.string.open), new SelectionFrameDialog.OnSelectionFrameClickListener() {

                    @Override
                    public void confirmClick() {
                        // Opens the system overlay-permission page for this package; the user can
                        // retry the back key afterwards.
                        startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), 0);
                    }

                    @Override
                    public void cancelClick() {
                    }
                });
        dialog.show();
    }

    public void onAcceptCallClicked(View view) {

    }

    /**
     * Toggles the button's selected state and mutes the local microphone stream while it is
     * selected.
     */
    public void onLocalAudioMuteClicked(View view) {
        TextView tvSilent = (TextView) view;
        if (tvSilent.isSelected()) {
            tvSilent.setSelected(false);
        } else {
            tvSilent.setSelected(true);
        }
        mRtcEngine.muteLocalAudioStream(tvSilent.isSelected());

    }

    /**
     * Same toggle pattern: the selected state turns the speakerphone on.
     */
    public void onSwitchSpeakerphoneClicked(View view) {
        TextView tvHf = (TextView) view;
        if (tvHf.isSelected()) {
            tvHf.setSelected(false);
        } else {
            tvHf.setSelected(true);
        }
        mRtcEngine.setEnableSpeakerphone(view.isSelected());
    }

    public void onEncCallClicked(View view) {
        // Before connection the peer is sent a cancel notice; after connection the end is recorded
        // with the displayed timer text as the duration.
        if (!mIsConnect) {//当前没有连接，这个操作是取消
            // 结束通话通知
            mVoiceChatPresenter.sendVoiceCancel();
            ToastUtil.showToast(mContext, R.string.tips_voice_send_cancel);
        } else {// 连接了，这个操作是关闭
            // 结束通话通知
            mVoiceChatPresenter.saveVoiceCallEnd(mTvVoiceDsc.getText().toString(), 0);
            ToastUtil.showToast(mContext, R.string.tips_voice_send_end);
        }
        mRtcEngine.disableAudio();
        VoiceChatPlayer.getInstance().stop();
        NoticeVoicePlayer.getInstance(NoticeVoicePlayer.VOICE_TYPE_CONNECT).start();
        finishActivity();
    }

    private void initializeAgoraEngine() {
        try {
            // Any creation failure is logged and rethrown as a RuntimeException, which ends the
            // app rather than leaving a half-built call.
            mRtcEngine = RtcEngine.create(getBaseContext(), "YOUR_AGORA_APP_ID", mRtcEventHandler);
            // The communication profile suits the one-to-one call this screen handles.
            mRtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_COMMUNICATION);
        } catch (Exception e) {
            Log.e(LOG_TAG, Log.getStackTraceString(e));
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
    }

    private void joinChannel() {
        // Either of these two token values becomes null before joining.
        if (TextUtils.equals(mAccessToken, "") || TextUtils.equals(mAccessToken, "#YOUR ACCESS TOKEN#")) {
            mAccessToken = null;
        }
        // The local uid is the own user id parsed as an int; a non-numeric id makes
        // Integer.valueOf throw NumberFormatException.
        mRtcEngine.joinChannel(mAccessToken, mChannelId, "Extra Optional Data", Integer.valueOf(CoreManager.requireSelf(ModuleIM.getContext()).getUserId()));
        // Audio stays off while ringing and the ringback plays; onUserJoined turns audio on again.
        mRtcEngine.disableAudio();
        VoiceChatPlayer.getInstance().start();
    }

    private void leaveChannel() {
        if (mRtcEngine != null) {
            mRtcEngine.leaveChannel();
        }
    }

    /**
     * The engine reports events on its own thread, so each handler moves its UI work onto the main
     * thread.
     */
    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onUserJoined(int uid, int elapsed) {
            super.onUserJoined(uid, elapsed);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VoiceChatPlayer.getInstance().stop();
                    NoticeVoicePlayer.getInstance(NoticeVoicePlayer.VOICE_TYPE_CONNECT).start();
                    // Audio is enabled 300 ms after the connect tone starts; the null check covers
                    // an engine already released by then.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mRtcEngine != null) {
                                mRtcEngine.enableAudio();
                            }
                        }
                    }, 300);
                    // mIsConnect is set only here and never cleared; it decides cancel versus
                    // hang-up in onEncCallClicked and onConnectionLost, and the value of getVoiceState.
                    mIsConnect = true;
                    // 已经连上了
                    mValueAnimator.cancel();
                    mValueAnimator = null;
                    mTvVoiceDot.setVisibility(View.GONE);
                    mTvVoiceUserName = (TextView) findViewById(R.id.tv_user_name);
                    mTvVoiceAccept.setVisibility(View.GONE);
                    mTvVoiceSilent.setVisibility(View.VISIBLE);
                    mTvVoiceHf.setVisibility(View.VISIBLE);
                    mTvVoiceEnd.setText(getString(R.string.tips_voice_end));

                    mConnectTime = System.currentTimeMillis();
                    mTvVoiceDsc.setText("00:00");
                    // The call timer starts and the wait timer is removed, so the 60-second
                    // no-answer path can no longer fire.
                    mHandler.post(mConnectCounter);
                    mHandler.removeCallbacks(mWaitCounter);
                    showLongToast("已接通");
                    // 广播发出
                    EventBus.getDefault().post(new EventMessageObj.EventFloatVideo(mConnectTime));
                }
            });
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLongToast(getString(R.string.tips_voice_accept_end));
                    mVoiceChatPresenter.saveVoiceCallEnd(mTvVoiceDsc.getText().toString(), 0);
                    if (mRtcEngine != null) {
                        mRtcEngine.disableAudio();
                    }
                    NoticeVoicePlayer.getInstance(NoticeVoicePlayer.VOICE_TYPE_CONNECT).start();
                    finishActivity();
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
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Same split as onEncCallClicked: a lost connection before answer is a cancel,
                    // and after answer it is a recorded end.
                    if (!mIsConnect) {
                        mVoiceChatPresenter.sendVoiceCancel();
                    } else {
                        mVoiceChatPresenter.saveVoiceCallEnd(mTvVoiceDsc.getText().toString(), 0);
                    }
                    finishActivity();
                }
            });
        }
    };

    /**
     * Non-null while this activity is bound to FloatVideoWindowService; onRestart and onDestroy
     * unbind based on it.
     */
    private ServiceConnection mVideoServiceConnection;
    /**
     * 开启服务
     */
    public void startVideoService() {
        mVideoServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                FloatVideoWindowService.MyBinder binder = (FloatVideoWindowService
                        .MyBinder) service;
                binder.getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        // The float flag is set before the task goes to the background. The service receives the
        // "send" origin and the connect time, which is 0 if not yet answered.
        CallChatUtil.setFloatVideoOpen(true);
        moveTaskToBack(true);
        Intent intent = new Intent(this, FloatVideoWindowService.class);
        intent.putExtra("from", "send");
        intent.putExtra("connectTime", mConnectTime);
        bindService(intent, mVideoServiceConnection, BIND_AUTO_CREATE);
    }

    @Override
    public Friend getFriend() {
        return mFriend;
    }

    @Override
    public void finishActivity() {
        LogUtil.i("finishActivity");
        if (mRtcEngine!= null){
            mRtcEngine.disableAudio();
        }
        VoiceChatPlayer.getInstance().stop();
        NoticeVoicePlayer.getInstance(NoticeVoicePlayer.VOICE_TYPE_CONNECT).start();
        CallChatUtil.setVoiceOpenState(0);
        finish();
    }

    @Override
    public int getVoiceState() {
        if (mIsConnect) {
            return 12;
        }
        return 10;
    }

    @Override
    public String getCallTime() {
        return mTvVoiceDsc.getText().toString();
    }

}
