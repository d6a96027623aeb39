/*
 * Runs the screen for a voice call that waits for the other user to pick up. On create it starts a
 * ringing timeout and loads the callee from FriendDao. Once microphone permission is granted, it
 * creates an RTC engine, joins the channel with audio off and starts CallManager. When the remote
 * user joins, rtcEventHandler switches the UI to the in-call layout, stops CallManager and
 * CallNotifier, turns audio on shortly after and starts a one-second elapsed timer. Ending, remote
 * leave, connection loss and timeout all go through callHandler and then finishActivity, with the
 * connected flag choosing cancel or hang-up; the back key hands the call to a floating window
 * service instead.
 */
package com.sk.weichat.voicechat;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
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

import com.evrinia.handlerlib.WeakHandler;
import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.call.CallNotifier;
import com.sk.weichat.display.AvatarLoader;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.base.LoginUserHelper;
import com.sk.weichat.util.LogUtils;
import com.sk.weichat.util.ToastUtils;
import com.sk.weichat.view.SelectionFrame;
import com.sk.weichat.yuewansdk.db.dao.FriendDao;

import de.greenrobot.event.EventBus;

import fm.jiecao.jcvideoplayer_lib.JCUtils;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

public class VoiceSendChatViewActivity extends BaseActivity implements CallContract.CallView {

    private static final String TAG = VoiceSendChatViewActivity.class.getSimpleName();
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult; results for any
     * other code fall through the switch and are ignored.
     */
    private static final int PERMISSION_REQUEST_CODE = 22;
    private String channelId;
    private String accessToken;
    private String userId;
    private Friend friend;
    private TextView userNameText;
    private TextView acceptText;
    private TextView endText;
    private TextView silentText;
    private TextView hfText;
    private TextView dscText;
    private TextView dotText;
    private ValueAnimator dotAnimator;
    /**
     * Index 0 is empty, so each animation cycle starts with no dots and grows to three.
     */
    private String[] dotFrames = {"", " . ", " . . ", " . . ."};

    private RtcEngine rtcEngine;
    private ServiceConnection floatServiceConnection;

    private CallHandler callHandler;

    /**
     * Set to true only in onUserJoined; it decides cancel versus hangUp when the call ends and the
     * value getCallType returns.
     */
    private boolean connected;

    /**
     * One handler runs timeoutTask, timerTask and the delayed enableAudio; onDestroy removes the
     * two repeating tasks.
     */
    private Handler handler = new WeakHandler(this);
    /**
     * Zero until the remote user joins, so startFloatWindow sends 0 as the connect time before
     * that.
     */
    private long callStartTime;
    private long ringStartTime;

    private Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            // Elapsed milliseconds since connect; an int holds this for about 24 days before the
            // cast overflows.
            long time = System.currentTimeMillis() - callStartTime;

            String ts = JCUtils.stringForTime((int) time);
            dscText.setText(ts);
            // Reposts itself every second and stops only when onDestroy removes it.
            handler.postDelayed(this, 1000);
        }
    };
    // Hints after 20 s of ringing and gives up after 60 s without an answer.
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            int time = (int) (System.currentTimeMillis() - ringStartTime);
            // Integer division maps 20000–20999 ms to 20, so the hint shows only on ticks that
            // land inside that one-second window.
            if (time > 0 && time / 1000 == 20) {
                ToastUtils.showToast(getApplicationContext(), "对方手机可能不在身边，建议稍后再重试");
            }
            // At 60 s or more, the timeout is reported, CallManager and CallNotifier are stopped,
            // and the screen closes; the task still reposts until onDestroy removes it.
            if (time > 0 && time / 1000 >= 60) {
                callHandler.timeout();

                CallManager.getInstance().stop();
                CallNotifier.getInstance(2).stop();

                finishActivity();
            }
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_chat_view);

        // Set before anything else; finishActivity sets it back to 0 on every exit path.
        CallStateManager.setCallState(1);

        // The timeout clock starts before the friend lookup, so an early finish still leaves the
        // task queued until onDestroy clears it.
        ringStartTime = System.currentTimeMillis();
        handler.post(timeoutTask);

        channelId = getIntent().getStringExtra("channelId");
        userId = getIntent().getStringExtra("userId");
        accessToken = getIntent().getStringExtra("accessToken");
        friend = FriendDao.getInstance().getFriend(userId);
        // With an unknown user, callHandler stays null; onDestroy checks for that.
        if (friend == null) {
            finishActivity();
            return;
        }
        callHandler = new CallHandler(this);
        callHandler.start();

        initView();

        // If permission is already granted the call starts now; otherwise the system dialog is
        // shown and onRequestPermissionsResult either starts the call or closes the screen.
        if (checkSelfPermission(android.Manifest.permission.RECORD_AUDIO, PERMISSION_REQUEST_CODE)) {
            startCall();
        }
    }

    private void initView() {
        ImageView portraitImage = findViewById(R.id.img_user_head);
        userNameText = findViewById(R.id.tv_user_name);
        dscText = findViewById(R.id.tv_voice_dsc);
        dotText = findViewById(R.id.tv_voice_dot);
        silentText = findViewById(R.id.tv_voice_silent);
        endText = findViewById(R.id.tv_voice_end);
        acceptText = findViewById(R.id.tv_voice_accept);
        hfText = findViewById(R.id.tv_voice_hf);
        // Starts out labelled as cancel; onUserJoined relabels it to end.
        endText.setText(getString(R.string.cancel));

        // A non-empty remark name takes priority over the nickname.
        userNameText.setText(TextUtils.isEmpty(friend.getRemarkName()) ? friend.getNickName() : friend.getRemarkName());
        AvatarLoader.getInstance().displayAvatar(userId, portraitImage, false);

        if (dotAnimator == null) {
            // Values run 0 to 4 over 3 s and repeat; the modulo maps 4 back to 0, so 3 shows " . .
            // ." and 4 shows the empty frame.
            dotAnimator = ValueAnimator.ofInt(0, 4).setDuration(3000);
            dotAnimator.setRepeatCount(ValueAnimator.INFINITE);
            dotAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int time = (Integer) animation.getAnimatedValue();
                    dotText.setText(dotFrames[time % dotFrames.length]);
                }
            });
        }
        dotAnimator.start();
    }

    private void startCall() {
        // The order matters: joinChannel uses rtcEngine, so the engine must be created first.
        CallStateManager.setCallInfo(friend, channelId);
        initializeAgoraEngine();
        joinChannel();
    }

    /**
     * Returns true only when permission is already granted; after it triggers a request it returns
     * false, and the answer arrives later in onRequestPermissionsResult.
     */
    public boolean checkSelfPermission(String permission, int requestCode) {
        Log.i(TAG, "checkSelfPermission " + permission + " " + requestCode);
        if (ContextCompat.checkSelfPermission(this,
                permission) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // grantResults can be empty when the request is interrupted, so its length is checked
        // before indexing here and below.
        Log.i(TAG, "onRequestPermissionsResult " + (grantResults.length > 0 ? String.valueOf(grantResults[0]) : "") + " " + requestCode);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCall();
                } else {
                    // A denied or cancelled request shows a toast and closes the screen, so the
                    // call never starts.
                    showToast(getString(R.string.tip_reject_permission_record_audio));
                    finishActivity();
                }
                break;
            }
        }
    }

    /**
     * Posts to the UI thread, so RTC callbacks and other threads can call it.
     */
    public final void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(getApplicationContext(), message);
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back from the floating window unbinds the service, clears the floating flag and
        // syncs the speaker button with CallManager's speaker state; exceptions from unbinding are
        // swallowed.
        if (floatServiceConnection != null) {
            try {
                unbindService(floatServiceConnection);
                floatServiceConnection = null;
                CallStateManager.setFloating(false);
                hfText.setSelected(CallManager.getInstance().isSpeakerOn());
            } catch (Exception e) {
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does not end the call. It takes the floating-window path, and other keys report
        // unhandled without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onFloatWindowClicked(null);
            return true;
        } else return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown leaves the channel first, then drops the engine reference and destroys the
        // RtcEngine singleton, then stops the animation, tasks, CallManager and notifier, and
        // unbinds the float service if it is still bound.
        leaveChannel();

        if (callHandler != null) {
            callHandler.release();
        }

        if (rtcEngine != null) {
            rtcEngine.enableAudio();
            rtcEngine = null;
        }
        RtcEngine.destroy();
        if (dotAnimator != null) {
            dotAnimator.cancel();
            dotAnimator = null;
        }
        handler.removeCallbacks(timeoutTask);
        handler.removeCallbacks(timerTask);
        CallManager.getInstance().stop();
        CallNotifier.getInstance(2).release();
        if (floatServiceConnection != null) {
            unbindService(floatServiceConnection);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void onFloatWindowClicked(View view) {
        // Without overlay permission the user is asked to grant it; with it, the call moves into
        // the floating window.
        if (!Settings.canDrawOverlays(this)) {
            showOverlayPermissionDialog();
        } else {
            // Launch Float Window service.
            startFloatWindow();
        }
    }

    private void showOverlayPermissionDialog() {
        SelectionFrame mSF = new SelectionFrame(this);
        mSF.setData(getString(R.string.tips_voice_overlays_title),
                getString(R.string.tips_voice_overlays_content),
                getString(R.string.cancel),
                getString(R.string.open),
                new SelectionFrame.SelectionListener() {
                    @Override
                    public void onConfirm() {
                        // Opens the system overlay-permission settings for this package;
                        // cancelling the dialog does nothing.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, 0);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
        mSF.show();
    }

    /**
     * Selected means muted; the toggled state is passed straight to the engine.
     */
    public void onLocalAudioMuteClicked(View view) {
        TextView v = (TextView) view;
        if (v.isSelected()) {
            v.setSelected(false);
        } else {
            v.setSelected(true);
        }
        rtcEngine.muteLocalAudioStream(v.isSelected());
    }

    /**
     * Selected means speakerphone on.
     */
    public void onSwitchSpeakerphoneClicked(View view) {
        TextView v = (TextView) view;
        if (v.isSelected()) {
            v.setSelected(false);
        } else {
            v.setSelected(true);
        }
        rtcEngine.setEnableSpeakerphone(view.isSelected());
    }

    public void onEncCallClicked(View view) {
        // Before connect the call is cancelled; after connect it is hung up with the displayed
        // duration text. Either way audio is disabled and CallManager and CallNotifier are stopped
        // before finishing.
        if (!connected) {
            callHandler.cancel();
            ToastUtils.showToastRes(context, R.string.tips_voice_send_cancel);
        } else {
            callHandler.hangUp(dscText.getText().toString(), 0);
            ToastUtils.showToastRes(context, R.string.tips_voice_send_end);
        }

        rtcEngine.disableAudio();

        CallManager.getInstance().stop();
        CallNotifier.getInstance(2).stop();

        finishActivity();
    }

    public void onAcceptCallClicked(View view) {
        // do nothing
    }

    /**
     * Every callback that touches views or callHandler wraps its work in runOnUiThread.
     */
    private final IRtcEngineEventHandler rtcEventHandler = new IRtcEngineEventHandler() {

        @Override
        public void onUserJoined(final int uid, int elapsed) {
            super.onUserJoined(uid, elapsed);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CallManager.getInstance().stop();
                    CallNotifier.getInstance(2).stop();

                    // Audio comes back on 300 ms after CallManager and CallNotifier stop; the null
                    // check covers an engine already cleared by onDestroy.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (rtcEngine != null)
                                rtcEngine.enableAudio();
                        }
                    }, 300);

                    connected = true;
                    dotAnimator.cancel();
                    // Set to null so onDestroy skips cancelling it again.
                    dotAnimator = null;
                    dotText.setVisibility(View.GONE);
                    userNameText = findViewById(R.id.tv_user_name);
                    acceptText.setVisibility(View.GONE);
                    silentText.setVisibility(View.VISIBLE);
                    hfText.setVisibility(View.VISIBLE);
                    endText.setText(getString(R.string.tips_voice_end));

                    // Same base as timerTask. The event carries this start time, and removing
                    // timeoutTask lifts the 60 s limit for the rest of the call.
                    callStartTime = System.currentTimeMillis();
                    dscText.setText("00:00");
                    handler.post(timerTask);
                    handler.removeCallbacks(timeoutTask);
                    showToast("已接通");

                    EventBus.getDefault().post(new CallConnectedEvent(callStartTime));
                }
            });
        }

        @Override
        public void onUserOffline(final int uid, int elapsed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A remote user leaving is treated as a hang-up carrying the currently
                    // displayed duration.
                    showToast(getString(R.string.tips_voice_accept_end));
                    callHandler.hangUp(dscText.getText().toString(), 0);
                    if (rtcEngine != null)
                        rtcEngine.disableAudio();
                    CallNotifier.getInstance(2).stop();
                    finishActivity();
                }
            });
        }

        @Override
        public void onConnectionStateChanged(final int state, int reason) {
            Log.i(logTag, "onConnectionStateChanged " + state + "... " + reason);
            super.onConnectionStateChanged(state, reason);
        }

        @Override
        public void onConnectionLost() {
            Log.i(logTag, "onConnectionLost ");
            super.onConnectionLost();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Losing the connection before pickup cancels the call; after pickup it hangs
                    // up with the shown duration.
                    if (!connected) {
                        callHandler.cancel();
                    } else {
                        callHandler.hangUp(dscText.getText().toString(), 0);
                    }
                    finishActivity();
                }
            });
        }
    };

    private void initializeAgoraEngine() {
        try {
            rtcEngine = RtcEngine.create(getBaseContext(), "YOUR_AGORA_APP_ID", rtcEventHandler);
            rtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_COMMUNICATION);

        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));

            // Rethrowing crashes the app, so startCall never reaches joinChannel with a null
            // engine.
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
    }

    private void joinChannel() {
        // An empty token or this literal marker string becomes null before joining.
        if (TextUtils.equals(accessToken, "")
                || TextUtils.equals(accessToken, "#YOUR ACCESS TOKEN#")) {
            accessToken = null;
        }
        // The local uid is the logged-in user's id parsed as an Integer, so a non-numeric id
        // throws NumberFormatException here.
        rtcEngine.joinChannel(accessToken, channelId, "Extra Optional Data", Integer.valueOf(LoginUserHelper.getLoginUser(MyApplication.getInstance()).getUserId()));

        // Audio stays off after joining until onUserJoined turns it back on; CallManager runs
        // until connect or any end path stops it.
        rtcEngine.disableAudio();
        CallManager.getInstance().start();
    }

    private void leaveChannel() {
        if (rtcEngine != null) {
            rtcEngine.leaveChannel();
        }
    }

    public void startFloatWindow() {
        // The connection is kept in a field so onRestart or onDestroy can unbind it later; the
        // binder's getService result is not used.
        floatServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                final FloatVideoWindowService.FloatBinder binder = (FloatVideoWindowService.FloatBinder) service;
                binder.getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        CallStateManager.setFloating(true);

        // The task moves to the back first, then the service binds, marked as coming from this
        // side, with the connect time for its own timer.
        moveTaskToBack(true);
        Intent intentService = new Intent(this, FloatVideoWindowService.class);
        {
            intentService.putExtra("from", "send");
            intentService.putExtra("connectTime", callStartTime);
        }
        bindService(intentService, floatServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public Friend getFriend() {
        return friend;
    }

    @Override
    public void finishActivity() {
        LogUtils.info(logTag, "finishActivity");
        if (rtcEngine != null) {
            rtcEngine.disableAudio();
        }

        CallManager.getInstance().stop();
        CallNotifier.getInstance(2).stop();

        CallStateManager.setCallState(0);
        finish();
    }

    @Override
    public int getCallType() {
        // Returns 12 once connected, otherwise 10.
        if (connected)
            return 12;
        else
            return 10;
    }

    @Override
    public String getCallTime() {
        // Returns whatever dscText shows, which after connect is the timer text that hangUp also
        // receives.
        return dscText.getText().toString();
    }
}
