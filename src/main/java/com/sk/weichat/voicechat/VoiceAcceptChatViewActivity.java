/*
 * Runs the answering side of a one-to-one Agora voice call. On open it shows the caller's name and
 * avatar with a cycling dot animation, starts a 60-second no-answer timeout, and creates the RTC
 * engine once audio recording permission is granted. Pressing accept fetches a channel token and
 * joins the caller's channel; the onUserJoined callback then switches the screen to the connected
 * layout and starts a per-second duration ticker. Reject, hang-up, remote offline, connection
 * loss, timeout, denied permission and an unknown caller all end in endCall, which stops the call
 * and finishes the screen; onDestroy then releases the receiver, callbacks, animator and engine.
 */
package com.sk.weichat.voicechat;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Service;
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
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;

import com.evrinia.handlerlib.WeakHandler;
import com.sk.thridsdk.net.http.api.response.ApiResponse;
import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.call.CallNotifier;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.helper.AvatarLoader;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.base.LoginUserHelper;
import com.sk.weichat.util.LogUtils;
import com.sk.weichat.util.ToastUtils;
import com.sk.weichat.view.SelectionFrame;
import com.sk.weichat.yuewansdk.db.dao.FriendDao;
import com.sk.weichat.yuewansdk.manager.YuewanSDK;

import de.greenrobot.event.EventBus;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.reactivex.functions.Consumer;

/**
 * CallHandler is built with this activity, and the view methods near the end give it the friend,
 * the call type and the status text.
 */
public class VoiceAcceptChatViewActivity extends BaseActivity implements CallContract.CallView {


    /**
     * Created only after the caller is found as a friend, so it stays null when onCreate returns
     * early; onDestroy checks for that.
     */
    private CallHandler callHelper;

    private static final String logTag = VoiceAcceptChatViewActivity.class.getSimpleName();
    /**
     * Matched in onRequestPermissionsResult to tell the RECORD_AUDIO result apart from other
     * requests.
     */
    private static final int requestCodeAudio = 22;

    //呼叫方基础信息
    private String userId;

    /**
     * Set to true only in onUserJoined; it chooses reject or hang-up in onEncCallClicked and the
     * value getCallType returns.
     */
    private boolean accepted;

    /**
     * Set when the remote user joins; it is the base for the ticker and is passed to the float
     * window service.
     */
    private long connectStartTime;
    private long ringStartTime;

    private Friend friend;
    private HeadsetPlugReceiver headsetReceiver;//耳机插拔广播监听

    private ImageView userHeadIV;
    private TextView userNameText;
    private TextView descText;//时长或接通 挂断状态显示;
    private TextView voiceDotText;//等待接听动画View
    private ValueAnimator dotAnimator;//等待接听动画
    /**
     * Indexed by the animator value modulo the array length, so the final value 4 of ofInt(0, 4)
     * wraps to frame 0 (4 % 4 = 0).
     */
    private String[] dotFrames = new String[]{"", " . ", " . . ", " . . ."};
    private TextView silentText;
    private TextView acceptText;
    private TextView handsFreeText;

    private RtcEngine rtcEngine;
    private String agoraToken;
    private String channelId;

    /**
     * Both runnables below are posted on this handler and removed from it in onDestroy.
     */
    private Handler handler = new WeakHandler(this);

    //通话计时 每秒刷新一次时长
    private Runnable timeTicker = new Runnable() {
        @Override
        public void run() {
            String time = fm.jiecao.jcvideoplayer_lib.e.a((int) (System.currentTimeMillis() - connectStartTime));
            descText.setText(time);
            // Reposts itself every second until onDestroy removes it; onUserJoined posts its first
            // run.
            handler.postDelayed(this, 1000);
        }
    };

    //等待接听超时检测 超过60秒结束通话
    private Runnable timeoutChecker = new Runnable() {
        @Override
        public void run() {
            int elapsed = (int) (System.currentTimeMillis() - ringStartTime);
            // Integer division counts whole seconds: 60,500 ms gives 60 and ends the call, 59,999
            // ms gives 59 and keeps waiting.
            if (elapsed > 0 && elapsed / 1000 >= 60) {
                CallManager.getInstance().stop();
                CallNotifier.forType(2).stop();
                endCall();
            }
            // Keeps rescheduling even after endCall, until onUserJoined or onDestroy removes it.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_chat_view);
        //标记通话状态
        CallStateManager.setState(2);
        //呼叫开始时间 用于计算超时
        ringStartTime = System.currentTimeMillis();

        // Posted before the friend lookup, so the timeout runs even if the call ends at once.
        handler.post(timeoutChecker);

        //呼叫方发送的频道信息
        channelId = getIntent().getStringExtra("channelId");
        //呼叫方的UserId
        userId = getIntent().getStringExtra("userId");
        // If the caller is not a stored friend, the call ends before the views, receiver and
        // engine are set up.
        friend = FriendDao.getInstance().getFriend(userId);

        if (friend == null) {
            endCall();
            return;
        }


        callHelper = new CallHandler(this);
        callHelper.init();

        initViews();

        registerHeadsetReceiver();

        //检查权限 开启音频通话
        if (checkAndRequestPermission(Manifest.permission.RECORD_AUDIO, requestCodeAudio)) {
            //初始化声网 开启音频通话
            startAudioCall();
        }
    }


    private void initViews() {
        userHeadIV = (ImageView) findViewById(R.id.img_user_head);
        userNameText = (TextView) findViewById(R.id.tv_user_name);
        descText = (TextView) findViewById(R.id.tv_voice_dsc);
        voiceDotText = (TextView) findViewById(R.id.tv_voice_dot);

        silentText = (TextView) findViewById(R.id.tv_voice_silent);
        acceptText = (TextView) findViewById(R.id.tv_voice_accept);
        handsFreeText = (TextView) findViewById(R.id.tv_voice_hf);
        acceptText.setVisibility(View.VISIBLE);
        descText.setText(R.string.tips_voice_wait_accept);
        // A non-empty remark name is shown in place of the nickname.
        userNameText.setText(TextUtils.isEmpty(friend.getRemarkName()) ? friend.getNickName() : friend.getRemarkName());
        AvatarLoader.getInstance().displayAvatar(userId, userHeadIV, false);

        if (dotAnimator == null) {
            // Repeats without end over 3000 ms per cycle until onUserJoined or onDestroy cancels
            // it.
            dotAnimator = ValueAnimator.ofInt(0, 4).setDuration(3000);
            dotAnimator.setRepeatCount(ValueAnimator.INFINITE);
            dotAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    voiceDotText.setText(dotFrames[value % dotFrames.length]);
                }
            });
        }

        dotAnimator.start();
    }

    /**
     * The engine must exist before onAcceptCallClicked can join a channel; CallManager.start pairs
     * with the CallManager.stop calls on each end path.
     */
    private void startAudioCall() {
        initRtcEngine();
        CallManager.getInstance().start();
    }

    /**
     * Returns true only when already granted; otherwise it asks for the permission and returns
     * false, and setup continues in onRequestPermissionsResult.
     */
    public boolean checkAndRequestPermission(String permission, int requestCode) {

        Log.i(logTag, "checkSelfPermission " + permission + " " + requestCode);
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            return false;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.i(logTag, "onRequestPermissionsResult " + Arrays.toString(grantResults) + " " + requestCode);

        if (requestCode == requestCodeAudio) {
            // An empty result array, as when the request is interrupted, counts as a denial and
            // ends the call.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startAudioCall();
            } else {
                showToast(getString(R.string.tip_reject_permission_record_audio));
                endCall();
            }
        }
    }

    /**
     * Runs on the UI thread so RTC callbacks off that thread can show toasts.
     */
    public final void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showText(getApplicationContext(), message);
            }
        });
    }

    /**
     * Initial connection that only fetches the service; bindFloatWindow replaces it with a fresh
     * one before binding.
     */
    ServiceConnection floatConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            FloatVideoWindowService.LocalBinder binder = (FloatVideoWindowService.LocalBinder) iBinder;
            binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    @Override
    protected void onRestart() {
        super.onRestart();
        // On return from the floating window the service is unbound and the field cleared, so a
        // later restart skips this; if unbinding throws, the field and floating flag stay as they
        // were.
        if (floatConnection != null) {
            try {
                unbindService(floatConnection);
                floatConnection = null;
                CallStateManager.setFloating(false);
                //重新赋已启动图标
                handsFreeText.setSelected(CallManager.getInstance().isHandsFree());
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


        LogUtils.info(logTag, "onDestroy()");
        // Each release is null-checked because onCreate can return before these objects exist.
        if (headsetReceiver != null) {
            unregisterHeadsetReceiver();
        }

        if (callHelper != null) {
            callHelper.release();
        }
        //取消回调
        handler.removeCallbacks(timeTicker);
        handler.removeCallbacks(timeoutChecker);
        if (dotAnimator != null) {
            dotAnimator.cancel();
        }
        if (rtcEngine != null) {
            rtcEngine.enableAudio();
            leaveChannel();
            rtcEngine = null;
        }
        //释放电话通道资源
        CallNotifier.forType(2).release();
        CallManager.getInstance().stop();
        //释放声网资源
        leaveChannel();
        // The static destroy releases the SDK engine after the channel has been left.
        RtcEngine.destroy();

    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the overlay settings screen opened from showOverlayPermissionDialog.
        if (requestCode == 0) {
            if (!Settings.canDrawOverlays(this)) {
                Toast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "授权成功", Toast.LENGTH_SHORT).show();
                bindFloatWindow();
            }
        }
    }

    //开启悬浮窗
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onFloatWindowClicked(View view) {
        // Without overlay permission the user is first sent to the system settings; binding
        // follows in onActivityResult once granted.
        if (!Settings.canDrawOverlays(this)) {
            showOverlayPermissionDialog();
        } else {
            bindFloatWindow();
        }
    }

    private void showOverlayPermissionDialog() {
        SelectionFrame mSf = new SelectionFrame(this);
        mSf.setData(getString(R.string.tips_voice_overlays_title), getString(R.string.tips_voice_overlays_content),
                getString(R.string.cancel), getString(R.string.open),
                new SelectionFrame.SelectionConfirmListener() {
                    @Override
                    public void confirmClick() {
                        // The package URI opens this app's own overlay permission page; the result
                        // returns with request code 0.
                        startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), 0);
                    }

                    @Override
                    public void cancelClick() {
                    }
                });
        mSf.show();
    }

    /**
     * The selected state of the button is both the toggle and the mute flag sent to the engine.
     */
    public void onLocalAudioMuteClicked(View view) {
        TextView te = (TextView) view;
        if (te.isSelected()) {
            te.setSelected(false);
        } else {
            te.setSelected(true);
        }
        rtcEngine.muteLocalAudioStream(te.isSelected());//停止发送本地音频流。
    }

    /**
     * Same toggle pattern: selected means play through the speakerphone.
     */
    public void onSwitchSpeakerphoneClicked(View view) {
        TextView te = (TextView) view;
        if (te.isSelected()) {
            te.setSelected(false);
        } else {
            te.setSelected(true);
        }
        rtcEngine.setEnableSpeakerphone(view.isSelected());//是：使用扬声器播放，否：使用耳机、听筒或蓝牙耳机播放。
    }

    /**
     * Before the remote user joins this rejects the call; after, it sends a call record with the
     * current duration text, such as "01:23".
     */
    public void onEncCallClicked(View view) {
        //记录点击了 拒绝/挂断选项
        if(!accepted){
            //未接就点了拒绝
            callHelper.reject();
            ToastUtils.showTextRes(mContext, R.string.tips_voice_accept_refuse);
        }else{
            //已接听挂断 发送聊天记录
            callHelper.sendCallRecord(descText.getText().toString(), 1);
            ToastUtils.showTextRes(mContext, R.string.tips_voice_send_end);
        }
        rtcEngine.disableAudio();
        CallManager.getInstance().stop();
        CallNotifier.forType(2).stop();
        endCall();
    }

    //声网回调
    private final IRtcEngineEventHandler rtcEventHandler = new IRtcEngineEventHandler() {

        //对方上线后的回调 接通
        @Override
        public void onUserJoined(final int uid, int elapsed) {
            super.onUserJoined(uid, elapsed);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Audio is turned on 300 ms after the join; the null check covers the screen
                    // being destroyed in that gap, since onDestroy sets rtcEngine to null.
                    CallManager.getInstance().stop();
                    CallNotifier.forType(2).stop();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //开启音频
                            if (rtcEngine != null) {
                                rtcEngine.enableAudio();
                            }
                        }
                    }, 300);

                    accepted = true;
                    //动画->已接听
                    dotAnimator.cancel();
                    // Nulled here so onDestroy does not cancel it a second time.
                    dotAnimator = null;
                    voiceDotText.setVisibility(View.GONE);
                    acceptText.setVisibility(View.GONE);

                    silentText.setVisibility(View.VISIBLE);
                    handsFreeText.setVisibility(View.VISIBLE);
                    //计时
                    connectStartTime = System.currentTimeMillis();
                    descText.setText("00:00");

                    // Removing the timeout stops a connected call being cut off: if answered after
                    // 40 seconds of ringing, it would otherwise end 20 seconds later.
                    handler.removeCallbacks(timeoutChecker);
                    handler.post(timeTicker);

                    showToast("已接通");
                    // Gives other subscribers the connect time so they can show the same duration.
                    EventBus.getDefault().post(new CallConnectedEvent(connectStartTime));
                }
            });

        }


        //对方下线时的回调
        @Override
        public void onUserOffline(int uid, int reason) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(getString(R.string.tips_voice_accept_end));
                    // The record carries the status text as it stands: the duration if connected,
                    // the waiting tip if not.
                    callHelper.sendCallRecord(descText.getText().toString(), 1);
                    rtcEngine.disableAudio();
                    CallNotifier.forType(2).stop();
                    endCall();
                }
            });

        }

        //对方静音/取消静音时的回调
        @Override
        public void onUserMuteAudio(final int uid, final boolean muted) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onRemoteAudioMuteChanged(uid, muted);
                }
            });
        }

        @Override
        public void onConnectionStateChanged(int state, int reason) {
            Log.i(VoiceAcceptChatViewActivity.this.TAG, "onConnectionStateChanged " + state + "... " + reason);
            super.onConnectionStateChanged(state, reason);
        }

        @Override
        public void onConnectionLost() {
            //网络问题导致的断开
            Log.i(VoiceAcceptChatViewActivity.this.TAG, "onConnectionLost ");
            super.onConnectionLost();
            //网络断开导致的异常退出
            callHelper.sendCallRecord(descText.getText().toString(), 1);
            endCall();
        }
    };

    /**
     * Receives remote mute changes from onUserMuteAudio; its body is empty, so they have no
     * effect.
     */
    private void onRemoteAudioMuteChanged(int uid, boolean muted) {

    }

    @SuppressLint("CheckResult")
    public void onAcceptCallClicked(View view) {
        // Joins only when the response has result code 1 and non-empty data; any other response
        // shows a data error, and a failed request shows a request error.
        YuewanSDK.getAgoraToken(channelId).subscribe((Consumer<ApiResponse<String>>) response -> {
                    //需要根据token返回值 去做后续操作
                    if (response.getResultCode() == 1) {
                        if (!TextUtils.isEmpty(response.getData())) {
                            //加入token频道
                            agoraToken = response.getData();
                            joinChannel();

                        } else {
                            ToastUtils.showDataError(mContext);
                        }
                    } else {
                        ToastUtils.showDataError(mContext);
                    }
        }, error -> ToastUtils.showRequestError(mContext));
    }

    private void initRtcEngine() {
        try {
            // The engine reports its events to rtcEventHandler; any failure is rethrown as a
            // RuntimeException, which stops the activity.
            rtcEngine = RtcEngine.create(getBaseContext(), "YOUR_AGORA_APP_ID", rtcEventHandler);
            rtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_COMMUNICATION);
        } catch (Exception e) {
            Log.e(logTag, Log.getStackTraceString(e));
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
    }

    private void joinChannel() {
        /*
          Allows a user to join a channel.
         */
        if (TextUtils.equals(agoraToken, "") || TextUtils.equals(agoraToken, "#YOUR ACCESS TOKEN#")) {
            agoraToken = null; // default, no token
        }

        // The local uid is the logged-in user id parsed with Integer.valueOf, which throws
        // NumberFormatException if the id is not numeric.
        rtcEngine.joinChannel(agoraToken, channelId, "Extra Optional Data", Integer.valueOf(LoginUserHelper.getLoginUser(MyApplication.getInstance()).getUserId()));
    }

    private void leaveChannel() {
        if (rtcEngine != null) {
            rtcEngine.leaveChannel();
        }
    }

    /**
     * Moves the task to the background and binds the float service with the source tag and connect
     * time; onRestart unbinds it when the user returns.
     */
    public void bindFloatWindow() {
        floatConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                FloatVideoWindowService.LocalBinder binder = (FloatVideoWindowService.LocalBinder) iBinder;
                binder.getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {

            }
        };
        moveTaskToBack(true);

        Intent intent = new Intent(this, FloatVideoWindowService.class);
        intent.putExtra("from", "accept");
        intent.putExtra("connectTime", connectStartTime);
        bindService(intent, floatConnection, Service.BIND_AUTO_CREATE);
    }


    ////////////////////////////////////////////
    /* 电话呼叫相关Common逻辑 */
    ////////////////////////////////////////////

    @Override
    public Friend getFriend2() {
        return friend;
    }

    @Override
    public void endCall() {

        // Stops audio and the call, resets the call state and finishes; the remaining releases
        // happen in onDestroy.
        if (rtcEngine != null) {
            rtcEngine.disableAudio();
        }
        CallManager.getInstance().stop();
        CallNotifier.forType(2).stop();

        CallStateManager.setState(0);
        finish();
    }

    @Override
    public int getCallType() {
        // Returns 13 once the remote user has joined and 11 before that.
        if (accepted) {
            return 13;
        } else {
            return 11;
        }
    }

    @Override
    public String getStatusText() {
        // Before connecting this is the waiting tip; after connecting it is the duration written
        // by timeTicker.
        return descText.getText().toString();
    }

    //耳机插拔监听
    private void registerHeadsetReceiver() {
        // Registered only after the friend check passes, so onDestroy unregisters it only when it
        // exists.
        headsetReceiver = new HeadsetPlugReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetReceiver, intentFilter);
    }

    private void unregisterHeadsetReceiver() {
        unregisterReceiver(headsetReceiver);
    }
}
