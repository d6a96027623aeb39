/*
 * Runs an H5 game inside a Tencent X5 WebView and bridges it to native chat, sharing, login, ads
 * and Agora voice chat. onCreate reads the launch extras and classifies the game URL with openApp.
 * It then gets the GameBean from the intent or fetches it by gameId, and initGame lays out the
 * screen and loads the page only when openApp returned 4. Pages call back through the
 * webAppInterface object registered as "android", and the activity answers by loading javascript:
 * URLs, including every relayed Agora engine event. The fields userId, appid and engineValues are
 * shared state: the page fills them over time, so an engine created after record-audio permission
 * arrives can still join with the settings the page sent earlier.
 */
package com.evrinia.yueliao.module_game;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.RomUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.google.gson.Gson;
import com.evrinia.yueliao.camera_lib.util.DeviceUtil;
import com.evrinia.yueliao.camera_lib.util.LogUtil;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.bean.GameInviteBean;
import com.evrinia.yueliao.module_base.base.config.AppConstant;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.db.dao.SessionDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.callback.BaseCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.okhttp.utils.HttpUtil;
import com.evrinia.yueliao.module_base.base.okhttp.utils.JsonUtil;
import com.evrinia.yueliao.module_base.base.util.AdUtils;
import com.evrinia.yueliao.module_base.base.util.DialogUtil;
import com.evrinia.yueliao.module_base.base.util.RxUtils;
import com.evrinia.yueliao.module_base.base.util.UrlUtils;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;
import com.evrinia.yueliao.module_base.base.util.tools.AppUtil;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.base.view.dialog.AuthorDialog;
import com.evrinia.yueliao.module_base.funtion.game.GameBean;
import com.evrinia.yueliao.module_base.funtion.group.SearchUserAndRoomBean;
import com.evrinia.yueliao.module_base.funtion.message.bean.MucRoomBean;
import com.evrinia.yueliao.module_base.funtion.share.InstantMessageActivity;
import com.evrinia.yueliao.module_base.funtion.user.utils.GameInfoUtil;
import com.evrinia.yueliao.module_base.funtion.user.utils.UserInfoUtil;
import com.evrinia.yueliao.module_base.utils.CommonUtils;
import com.evrinia.yueliao.module_game.floatview.FloatView;
import com.evrinia.yueliao.module_game.share.ShareGameDialog;
import com.evrinia.yueliao.module_game.share.ShareGameRightDialog;
import com.evrinia.yueliao.module_im.chat.gameresult.GameResultPresenter;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import crossoverone.statuslib.StatusUtil;

import de.greenrobot.event.EventBus;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;

/**
 * H5游戏交互界面
 */
@Route(path = "/game/GameWebActivity")
public class GameWebActivity extends BaseActivity {
    /**
     * Intent extra key for the game URL; onCreate reads it into mUrl.
     */
    public static final String EXTRA_URL = "url";
    /**
     * Request code for the RECORD_AUDIO request; onRequestPermissionsResult creates the Agora
     * engine only for this code.
     */
    private static final int PERMISSION_REQ_ID_RECORD_AUDIO = 22;
    /**
     * SharedPreferences key for the player's own mic state. "1" means mic on, which needs
     * record-audio permission and an engine; a missing value reads as "0".
     */
    private static final String KEY_MY_MIC_TYPE = "KEY_MY_MIC_TYPE";
    /**
     * SharedPreferences key for the mic shield state; it is only stored and read back to the page,
     * never applied to the engine.
     */
    private static final String KEY_MIC_SHIELD_TYPE = "KEY_MIC_SHIELD_TYPE";
    /**
     * Request code for the forward screen opened by shareGameSuccess; onActivityResult reports any
     * result to the page without checking this code.
     */
    private static final int CODE_REQUEST_WEB = 101;
    /**
     * Time of the last unconfirmed back press, in milliseconds; onKeyDown exits on a second press
     * within 2000 ms of it.
     */
    long exitTime;
    /**
     * Besides injection, onCreate overwrites this with the "url" extra whenever an intent is
     * present.
     */
    @Autowired(name = "url")
    public String mUrl;
    //是否是匹配界面跳转过来
    @Autowired(name = "isMatchingActivityJump")
    public boolean isMatchingActivityJump;
    /**
     * Chat partner of the game. Share messages are saved into this chat, and on exit from a match
     * it becomes AppConstant.noShowGameResultsId.
     */
    @Autowired(name = "toUserId")
    public String toUserId;
    /**
     * If still empty after the extras are read, onCreate derives it from mUrl with getGameId.
     */
    @Autowired(name = "gameId")
    public String mGameId;
    /**
     * Cover image placed in every share message, whatever image the page supplies.
     */
    @Autowired(name = "gameImgUrl")
    public String mGameImgUrl;
    /**
     * Packet id of the stored invite message that buildGameResult rewrites with the result;
     * onCreate does not read it from the extras.
     */
    @Autowired(name = "messageId")
    public String mMessageId;

    /**
     * Kept so onResume can refresh the user info while the dialog is still showing.
     */
    PersonalInfoDialog personalInfoDialog;
    RelativeLayout rlContent;
    /**
     * Set to null in onDestroy; the Agora and ad callbacks test for null because they can arrive
     * after that.
     */
    private WebView mWebView;
    /**
     * Shown or hidden by the page through setBackIcoHidden.
     */
    private ImageView gameBack;
    /**
     * title, desc and link come from the GameBean, via the extra or loadGameInfo, and feed the
     * share and group actions in dynamicClick.
     */
    private String title;
    private String desc;
    private String link;
    /**
     * Null until the extra is read or loadGameInfo returns; initGame and buildGameResult do
     * nothing while it is null.
     */
    private GameBean game;

    /**
     * 是否已经进入游戏标志
     */
    private boolean mIsEnterGame = false;
    /**
     * Opponent's user id, set by the page through jsSendPlayersId. 0 means no opponent is known,
     * so the back and close buttons just finish instead of opening a chat.
     */
    private long userId = 0;
    /**
     * Circle id passed to the share dialogs and followed by focusCircle.
     */
    private String circleId;
    /**
     * Passed through unchanged into the share JSON built by shareGameSuccess.
     */
    private String isCompeteGame;
    private int currentProgress;
    /**
     * Created only after the page has sent an app id and record-audio permission is granted; every
     * bridge call that uses it is a no-op while it is null.
     */
    private RtcEngine mRtcEngine;
    /**
     * Group whose join flow dynamicClick starts for action "1".
     */
    private String shikuRoomId;
    /**
     * Agora app id from agora_init, kept so the engine can be created later in
     * onRequestPermissionsResult or setMyMicType.
     */
    private String appid;
    /**
     * Makes jsSendGameResultWithNoOpr act only once until onResume clears it again.
     */
    boolean isJumpRe = false;
    /**
     * openApp's result for mUrl, computed in initView; initGame loads the page only when it is 4.
     */
    private int mOpenResult;
    /**
     * Caches the voice settings the page sends (profile, token, channelId, info, uid, interval,
     * smooth) as strings, so join() can replay them on an engine created later.
     */
    HashMap<String, String> engineValues = new HashMap<String, String>();

    //IRtcEngineEventHandler  声网回调
    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onJoinChannelSuccess(final String channel, final int uid, final int elapsed) {
            Log.i("声网", "onJoinChannelSuccess ");
            super.onJoinChannelSuccess(channel, uid, elapsed);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mWebView != null) {
                        mWebView.loadUrl("javascript:androidAgoraJoinChannelSuccess('" + channel + "','" + uid + "','" + elapsed + "')");
                    }
                }
            });
        }

        @Override
        public void onRejoinChannelSuccess(final String channel, final int uid, final int elapsed) {
            Log.i("声网", "onRejoinChannelSuccess ");
            super.onRejoinChannelSuccess(channel, uid, elapsed);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mWebView != null) {
                        mWebView.loadUrl("javascript:androidAgoraRejoinChannelSuccess('" + channel + "','" + uid + "','" + elapsed + "')");
                    }
                }
            });
        }

        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            Log.i("声网", "onNetworkQuality ");
            super.onNetworkQuality(uid, txQuality, rxQuality);
        }

        @Override
        public void onUserJoined(final int uid, final int elapsed) {
            Log.i("声网", "onUserJoined ");
            super.onUserJoined(uid, elapsed);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mWebView != null) {
                        mWebView.loadUrl("javascript:androidAgoraUserJoined('" + uid + "','" + elapsed + "')");
                    }
                }
            });
        }

        @Override
        public void onUserOffline(final int uid, final int reason) {
            Log.i("声网", "onUserOffline ");
            super.onUserOffline(uid, reason);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mWebView != null) {
                        mWebView.loadUrl("javascript:androidAgoraUserOffline('" + uid + "','" + reason + "')");
                    }
                }
            });
        }


        @Override
        public void onUserMuteAudio(final int uid, final boolean muted) {
            Log.i("声网", "onUserMuteAudio ");
            super.onUserMuteAudio(uid, muted);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mWebView != null) {
                        mWebView.loadUrl("javascript:androidAgoraUserMuteAudio('" + uid + "','" + muted + "')");
                    }
                }
            });
        }

        @Override
        public void onAudioQuality(int uid, int quality, short delay, short lost) {
            Log.i("声网", "onAudioQuality ");
            super.onAudioQuality(uid, quality, delay, lost);
        }

        @Override
        public void onConnectionInterrupted() {
            Log.i("声网", "onConnectionInterrupted ");
            super.onConnectionInterrupted();
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mWebView != null) {
                        mWebView.loadUrl("javascript:androidAgoraConnectionInterrupted()");
                    }
                }
            });
        }

        @Override
        public void onConnectionLost() {
            Log.i("声网", "onConnectionLost ");
            super.onConnectionLost();
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mWebView != null) {
                        mWebView.loadUrl("javascript:androidAgoraConnectionLost()");
                    }
                }
            });
        }

        @Override
        public void onConnectionBanned() {
            Log.i("声网", "onConnectionBanned ");
            super.onConnectionBanned();
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mWebView != null) {
                        mWebView.loadUrl("javascript:androidAgoraConnectionBanned()");
                    }
                }
            });
        }

        @Override
        public void onAudioRouteChanged(final int routing) {
            Log.i("声网", "onAudioRouteChanged ");
            super.onAudioRouteChanged(routing);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mWebView != null) {
                        mWebView.loadUrl("javascript:androidAgoraAudioRoutingChanged('" + routing + "')");
                    }
                }
            });
        }

        @Override
        public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, final int totalVolume) {
            Log.i("声网", "onAudioVolumeIndication ");
            super.onAudioVolumeIndication(speakers, totalVolume);
            final String speakersJson = new Gson().toJson(speakers);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mWebView != null) {
                        mWebView.loadUrl("javascript:androidAgoraAudioVolumeIndication('" + speakersJson + "','" + speakers.length + "','" + totalVolume + "')");
                    }
                }
            });
        }

        @Override
        public void onLeaveChannel(final IRtcEngineEventHandler.RtcStats stats) {
            Log.i("声网", "onLeaveChannel ");
            super.onLeaveChannel(stats);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mWebView != null) {
                        mWebView.loadUrl("javascript:androidAgoraLeaveChannel('" + stats.toString() + "')");
                    }
                }
            });
        }

        @Override
        public void onError(final int error) {
            Log.i("声网", "onError ");
            super.onError(error);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mWebView != null) {
                        mWebView.loadUrl("javascript:androidAgoraError('" + error + "')");
                    }
                }
            });
        }

        @Override
        public void onWarning(final int warn) {
            Log.i("声网", "onWarning ");
            super.onWarning(warn);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mWebView != null) {
                        mWebView.loadUrl("javascript:androidAgoraWarning('" + warn + "')");
                    }
                }
            });
        }

        @Override
        public void onRequestToken() {
            Log.i("声网", "onRequestToken ");
            super.onRequestToken();
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mWebView != null) {
                        mWebView.loadUrl("javascript:androidAgoraRequestToken()");
                    }
                }
            });
        }

        @Override
        public void onClientRoleChanged(final int oldRole, final int newRole) {
            Log.i("声网", "onClientRoleChanged ");
            super.onClientRoleChanged(oldRole, newRole);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mWebView != null) {
                        mWebView.loadUrl("javascript:androidAgoraClientRoleChanged('" + oldRole + "','" + newRole + "')");
                    }
                }
            });
        }
    };

    /**
     * Static, so it outlives any one activity instance; jsSendGameResult calls it just before
     * finishing.
     */
    static TurnToHomeIndexListener listener;

    /**
     * @param listener 回到首页监听
     */
    public static void setTurnToHomeIndexListener(TurnToHomeIndexListener listener) {
        GameWebActivity.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_webview);
        LogUtil.i("onCreate---");


        getSupportActionBar().hide();
        // Full screen is used everywhere except on Huawei devices with a notch.
        if (!RomUtils.isHuawei()) {
            ScreenUtils.setFullScreen(this);
        } else {
            // 是否刘海屏
            if (!CommonUtils.isNotch()) {
                ScreenUtils.setFullScreen(this);
            }
        }
        if (getIntent() != null) {
            mUrl = getIntent().getStringExtra(EXTRA_URL);
            mGameId = getIntent().getStringExtra("gameId");
            mGameImgUrl = getIntent().getStringExtra("gameImgUrl");
            toUserId = getIntent().getStringExtra("toUserId");
            circleId = getIntent().getStringExtra("circleId");
            isCompeteGame = getIntent().getStringExtra("isCompeteGame");
            shikuRoomId = getIntent().getStringExtra("shikuRoomId");
            // The serializable GameBean extra lets the activity skip the network lookup of game
            // info.
            game = (GameBean) getIntent().getSerializableExtra("game");
        }
        // Covers launches that pass only a URL; the id is cut from the path between "game/" and
        // "/index".
        if (TextUtils.isEmpty(mGameId)) {
            mGameId = getGameId(mUrl);
        }
        initView();
        initClient();
        // title, desc and link are copied before initGame so the share dialogs have them.
        if (null != game) {
            title = game.getGameName();
            desc = game.getGameIntroduce();
            link = game.getGameApiUrl();
            initGame();
        } else {
            loadGameInfo(mGameId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (mWebView != null) {
                mWebView.destroy();
                mWebView = null;
            }
            if (mRtcEngine != null) {
                mRtcEngine.enableAudio();
                mRtcEngine = null;
                RtcEngine.destroy();
            }
            FloatView.getInstance().removeFloatball(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (mWebView != null) {
                mWebView.onPause();
                mWebView.pauseTimers();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (mWebView != null) {
                mWebView.pauseTimers();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (mWebView != null) {
                mWebView.onResume();
                mWebView.resumeTimers();
            }
            DialogUtil.dismissProgressDialog(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Allows a later result report from the page to act again after the user returns.
        isJumpRe = false;

        //检查查看用户信息
        if (personalInfoDialog != null && personalInfoDialog.isShowing()) {
            personalInfoDialog.getUserInfo();
        }

    }

    /**
     * Returns true only if the permission is already granted. Otherwise it starts the system
     * request and returns false, so callers create the engine later in onRequestPermissionsResult.
     * This two-argument overload is separate from the framework's one-argument
     * checkSelfPermission.
     */
    public boolean checkSelfPermission(String permission, int requestCode) {
        Log.i("声网", "checkSelfPermission " + permission + " " + requestCode);
        if (ContextCompat.checkSelfPermission(GameWebActivity.this,
                permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(GameWebActivity.this,
                    new String[]{permission},
                    requestCode);
            return false;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.i("声网", "onRequestPermissionsResult " + (grantResults.length > 0 ? String.valueOf(grantResults[0]) : "none") + " " + requestCode);
        switch (requestCode) {
            case PERMISSION_REQ_ID_RECORD_AUDIO: {
                // An interrupted request can deliver an empty array, which counts as a denial
                // here.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        if (!TextUtils.isEmpty(appid)) {
                            mRtcEngine = RtcEngine.create(getBaseContext(), appid, mRtcEventHandler);
                            mRtcEngine.setDefaultAudioRoutetoSpeakerphone(true);
                            join();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showLongToast(getApplicationContext(), getString(R.string.tip_reject_permission_record_audio));
                        }
                    });

                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {//返回键
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                ToastUtil.showToast(GameWebActivity.this, "再按一次退出游戏");
                exitTime = System.currentTimeMillis();
            } else {
                // Coming from matching, this opponent id is recorded in
                // AppConstant.noShowGameResultsId before leaving.
                if (isMatchingActivityJump) {
                    AppConstant.noShowGameResultsId = toUserId;
                }
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * HTML5分享回调事件
     *
     * @param requestCode 请求码
     * @param resultCode  成功或取消
     * @param data        回调数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK counts as a successful share, so cancelling the forward screen reports
        // '0' to onAndroidShare.
        if (resultCode == Activity.RESULT_OK) {//分享成功！
            LogUtil.i("onActivityResult...1");
            mWebView.loadUrl("javascript:onAndroidShare('" + 1 + "')");
        } else {
            LogUtil.i("onActivityResult...0");
            mWebView.loadUrl("javascript:onAndroidShare('" + 0 + "')");
        }
    }

    private void initView() {
        // Sets up the view references, the WebView settings and the JavaScript bridge, then
        // classifies mUrl. For an auth page, that classification already starts the login flow.
        rlContent = findViewById(R.id.rl_content);
        gameBack = findViewById(R.id.game_back);
        gameBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.i("gameBack.onClick()...mIsEnterGame:" + mIsEnterGame);

                // With no opponent known, leaving just closes; otherwise intoChatActivity decides
                // whether a chat opens.
                if (userId == 0) {
                    finish();
                } else {
                    intoChatActivity();
                    finish();
                }
            }
        });
        mWebView = findViewById(R.id.x5_webView);
        mWebView.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
        mWebView.setBackgroundResource(R.color.white);

        // JavaScript must be on for the bridge, and DOM storage for pages that keep state in
        // localStorage.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);//设置js可以直接打开窗口，如window.open()，默认为false
        // LOAD_NO_CACHE fetches every page from the network, so game updates show up at once.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//设置 缓存模式
        mWebView.getSettings().setDomStorageEnabled(true); // 开启 DOM storage API 功能
        mWebView.getSettings().setUseWideViewPort(true);//自适应屏幕
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setBuiltInZoomControls(false);   //隐藏缩放控件
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);// 提高渲染的优先级
        // Pages loaded from file URLs are kept from reading other files or other origins, while
        // plain file access stays on.
        mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);

        mWebView.getSettings().setGeolocationEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        String ua = mWebView.getSettings().getUserAgentString();
        // The app version is appended to the default user agent, so the page can tell it runs
        // inside this client.
        mWebView.getSettings().setUserAgentString(ua + " YuewanClient" + "/" + AppUtil.getAppVersion(mContext));

        // Page scripts reach webAppInterface as window.android; only its @JavascriptInterface
        // methods are exposed.
        mWebView.addJavascriptInterface(new webAppInterface(), "android");

        // This must run before initGame, which reads mOpenResult to decide whether to load mUrl.
        mOpenResult = openApp(mUrl);
    }

    private void intoChatActivity() {
        // String.valueOf of a long is never empty, so only the friend test decides. A non-friend,
        // or statusFriend 0, just finishes; otherwise a chat with no game result opens.
        Friend friend = FriendDao.getInstance().getFriend(String.valueOf(userId));
        if (!TextUtils.isEmpty(String.valueOf(userId)) && (friend == null || friend.getStatusFriend() == 0)) {
            finish();
        } else {
            jumpChatActivity("");
        }
    }

    /**
     * Portrait version of the more menu; moreDialogRight is the landscape one, and both send the
     * chosen action to dynamicClick.
     */
    private void moreDialog() {
        new ShareGameDialog(GameWebActivity.this, circleId, game, new ShareGameDialog.onItemClick() {
            @Override
            public void onDynamicClick(String type) {
                dynamicClick(type);
            }
        }).show();
    }

    private void moreDialogRight() {
        new ShareGameRightDialog(GameWebActivity.this, circleId, game, new ShareGameRightDialog.onItemClick() {
            @Override
            public void onDynamicClick(String type) {
                dynamicClick(type);
            }
        }).show();
    }

    /**
     * Actions: "1" starts the group join flow, "2" follows the circle, "3" shares the game, and
     * "4" restarts it. Any other value does nothing.
     */
    private void dynamicClick(String clickType) {
        if ("1".equals(clickType)) {
            getRoomInfo(shikuRoomId, title);
        } else if ("2".equals(clickType)) {
            focusCircle(circleId);
        } else if ("3".equals(clickType)) {
            shareGameSuccess(title, desc, link, mGameImgUrl, mGameId, "");
        } else if ("4".equals(clickType)) {
            GameWebActivity activity = GameWebActivity.this;
            // game is captured before finish(); EventRestart is posted 500 ms later, after this
            // activity has already begun finishing.
            RxUtils.timer(500, () -> EventBus.getDefault().post(new EventMessageObj.EventRestart(activity.game)));
            finish();
        }
    }

    public void loadGameInfo(String gameId) {
        // Async lookup. On success it fills the same fields as the extra path and runs initGame;
        // on error it only shows a toast, so the page is never loaded.
        GameInfoUtil.getGameInfo(gameId, new GameInfoUtil.OnGameInfoCallback() {
            @Override
            public void result(GameBean bean) {
                title = bean.getGameName();
                desc = bean.getGameIntroduce();
                link = bean.getGameApiUrl();
                GameWebActivity.this.game = bean;
                initGame();
            }

            @Override
            public void onError(Exception e) {
                ToastUtil.showErrorNet(mContext);
            }
        });
    }

    public void focusCircle(String id) {
        // POSTs the access token, the circle id and type "1"; success and failure both end in a
        // toast.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", CoreManager.getSelfStatus(ModuleGame.getContext()).accessToken);
        params.put("id", id);
        params.put("type", "1");
        HttpUtil.post().url(CoreManager.getConfig().MSG_SUBSCRIBE_CIECLE)
                .params(params)
                .build()
                .execute(new BaseCallback<Void>(Void.class) {

                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        ToastUtil.showToast(mContext, getResources().getString(R.string.focus_success));
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showToast(mContext, e.getMessage());
                    }

                });
    }

    /**
     * 房间信息接口,判断群聊类型,申请加群
     *
     * @param roomId 群聊id
     */
    @SuppressLint("CheckResult")
    public void getRoomInfo(String roomId, String title) {
        // Decision tree: when verification is needed, status 3 asks the user's own question, 4
        // sends the question and answer with a RoomsBean, 2 waits for the owner, 1 opens the group
        // chat and 0 refuses. Without verification, status 0 refuses, and anything else joins
        // directly only if members may invite friends.
        GameWebActivity activity = this;
        BaseHttpManager.loadRoomMembers(roomId)
                .subscribe(result -> {
                    if (result.getResultCode() == Result.CODE_SUCCESS && result.getData() != null) {
                        MucRoomBean data = result.getData();
                        if (data.getIsNeedVerify() == 1) {  //需要验证申请加群
                            if (data.getAddRoomStatus().equals("3")) {//设置了问题--使用从服务器返回的问题和答案
                                ARouter.getInstance().build("/im/ApplyForAddGroupActivity")
                                        .withString("RoomId", data.getId())
                                        .withString("RoomName", data.getName())
                                        .withString("status", data.getAddRoomStatus())
                                        .withString("type", "game")
                                        .withString("type_name", title)
                                        .withString("question", data.getRoomQuestionDTOByMe().getQuestion())
                                        .withBoolean("isGroupChat", true)
                                        .navigation();
                            } else if (data.getAddRoomStatus().equals("4")) {
                                //设置了问题和答案--使用从服务器返回的问题和答案
                                SearchUserAndRoomBean.RoomsBean roomsBean = new SearchUserAndRoomBean.RoomsBean();
                                roomsBean.setUserId(data.getUserId());
                                roomsBean.setNickname(data.getNickName());
                                roomsBean.setDesc(data.getDesc());
                                roomsBean.setId(data.getId());
                                roomsBean.setTalkTime(data.getTalkTime());
                                roomsBean.setJid(data.getJid());
                                ARouter.getInstance().build("/im/ApplyForAddGroupActivity")
                                        .withString("RoomId", data.getId())
                                        .withString("RoomName", data.getName())
                                        .withString("status", data.getAddRoomStatus())
                                        .withString("type", "scann")
                                        .withString("type_name", title)
                                        .withSerializable("room", roomsBean)
                                        .withString("question", data.getRoomQuestionDTO().getQuestion())
                                        .withString("answer", data.getRoomQuestionDTO().getAnswer())
                                        .withBoolean("isGroupChat", true)
                                        .navigation();
                            } else if (data.getAddRoomStatus().equals("2")) {
                                //需要群主同意
                                ARouter.getInstance().build("/im/ApplyForAddGroupActivity")
                                        .withString("RoomId", data.getId())
                                        .withString("RoomName", data.getName())
                                        .withString("status", data.getAddRoomStatus())
                                        .withString("type", "scann")
                                        .withString("type_name", title)
                                        .withString("question", "")
                                        .withString("answer", "")
                                        .withBoolean("isGroupChat", true)
                                        .navigation();
                            } else if (data.getAddRoomStatus().equals("1")) {
                                //直接进入群聊
                                ARouter.getInstance().build("/im/MucChatActivity")
                                        .withString("userId", data.getId())
                                        .withString("RoomId", data.getId())
                                        .withString("nickName", data.getName())
                                        .withBoolean("isGroupChat", true)
                                        .navigation();
                            } else if (data.getAddRoomStatus().equals("0")) {
                                Toast.makeText(activity, "该群不允许任何人加入", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            //不需邀请验证申请加群
                            if (data.getAddRoomStatus().equals("0")) {// 任何人都不能加入
                                Toast.makeText(activity, "该群不允许任何人加入", Toast.LENGTH_SHORT).show();
                            } else {
                                if (data.getAllowInviteFriend() == 1) {//允许群成员邀请好友加入
                                    // The current user's id lets joinRoom tell whether the user
                                    // owns the room.
                                    activity.joinRoom(data, CoreManager.requireSelf(ModuleBase.getContext()).getUserId());
                                } else {
                                    Toast.makeText(activity, "该群不允许任何人加入", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    } else {
                        ToastUtil.showToast(activity, result.getResultMsg());
                    }
                }, e -> {
                    ToastUtil.showNetError(activity);
                });
    }

    /**
     * 加入群
     */
    @SuppressLint("CheckResult")
    private void joinRoom(final MucRoomBean bean, String userId) {
        // Type "1" is used when the current user owns the room, "2" otherwise; for example owner
        // "1001" joined by "1001" sends "1".
        String type = bean.getUserId().equals(userId) ? "1" : "2";
        GameWebActivity activity = this;
        BaseHttpManager.joinRoom(bean.getId(), type)
                .doOnSubscribe(new Consumer() {

                    @Override
                    public void accept(Object o) throws Exception {
                        onSubscribe((Disposable) o);
                    }

                    public void onSubscribe(Disposable disposable) throws Exception {
                    }
                })
                .subscribe((Consumer<ObjectResult<Void>>) result -> {
                    // On success, the home list is told about the new group first, and the chat or
                    // apply page opens 500 ms later.
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        //通知首页刷新列表——添加群
                        EventBus.getDefault().post(new EventMessageObj.EventCreateGroupFriend(bean));
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (bean.getAddRoomStatus().equals("3")) {//设置了问题--使用从服务器返回的问题和答案
                                    activity.enterMucChat(bean.getJid(), bean.getName(), bean.getAddRoomStatus(),
                                            bean.getRoomQuestionDTOByMe().getQuestion(), "");
                                } else if (bean.getAddRoomStatus().equals("4")) {//设置了问题和答案--使用从服务器返回的问题和答案
                                    activity.enterMucChat(bean.getJid(), bean.getName(), bean.getAddRoomStatus(),
                                            bean.getRoomQuestionDTO().getQuestion(), bean.getRoomQuestionDTO().getAnswer());
                                } else if (bean.getAddRoomStatus().equals("2")) {//需要群主同意 -- 进入群申请页面
                                    activity.enterMucChat(bean.getJid(), bean.getName(), bean.getAddRoomStatus(), "", "");
                                } else {//直接进入群聊
                                    activity.enterMucChat(bean.getJid(), bean.getName(), bean.getAddRoomStatus(), "", "");
                                }
                            }
                        }, 500);
                    } else if (result.getResultCode() == 0) {
                        ToastUtil.showToast(activity, "群人数已达上限，不能继续加入");
                    } else {
                        ToastUtil.showToast(activity, result.getResultMsg());
                    }
                }, (Consumer<Throwable>) e -> {
                    ToastUtil.showErrorNet(activity);
                });
    }

    final void enterMucChat(String jid, String name, String status, String question, String answer) {
        // An empty status, or one outside "1" to "4" such as "0", navigates nowhere. The jid is
        // passed as RoomId, and as userId for status "1".
        if (!TextUtils.isEmpty(status)) {
            if (status.equals("3")) {
                ARouter.getInstance().build("/im/ApplyForAddGroupActivity")
                        .withString("RoomId", jid)
                        .withString("RoomName", name)
                        .withString("status", status)
                        .withString("type", "scann")
                        .withString("question", question)
                        .withBoolean("isGroupChat", true)
                        .navigation();
            } else if (status.equals("4")) {
                ARouter.getInstance().build("/im/ApplyForAddGroupActivity")
                        .withString("RoomId", jid)
                        .withString("RoomName", name)
                        .withString("status", status)
                        .withString("type", "scann")
                        .withString("question", question)
                        .withString("answer", answer)
                        .withBoolean("isGroupChat", true)
                        .navigation();
            } else if (status.equals("2")) {
                ARouter.getInstance().build("/im/ApplyForAddGroupActivity")
                        .withString("RoomId", jid)
                        .withString("RoomName", name)
                        .withString("status", status)
                        .withString("type", "scann")
                        .withString("question", question)
                        .withString("answer", answer)
                        .withBoolean("isGroupChat", true)
                        .navigation();
            } else if (status.equals("1")) {
                ARouter.getInstance().build("/im/MucChatActivity")
                        .withString("userId", jid)
                        .withString("nickName", name)
                        .withBoolean("isGroupChat", true)
                        .navigation();
            }
        }
    }

    /**
     * Implemented by the screen that must return to its home index when a game result arrives.
     */
    public interface TurnToHomeIndexListener {
        void backToHome();
    }

    private void forceExit() {
        // Used by the floating ball's cancel and the close button. From matching, it records the
        // opponent so the result is hidden, then always finishes; otherwise it behaves like the
        // back button.
        if (isMatchingActivityJump) {
            AppConstant.noShowGameResultsId = toUserId;
            finish();
        } else {
            if (userId == 0) {
                finish();
            } else {
                intoChatActivity();
                finish();
            }
        }
    }

    /**
     * A field so the anonymous GameInfoUtil callback below can read the value.
     */
    String userIdStr;

    public void jumpChatActivity(String gameResult) {
        // Runs first, so the stored invite message already shows the result when the chat opens.
        buildGameResult(game, gameResult);
        userIdStr = String.valueOf(userId);
        // userId 0 means the page never sent an opponent, so the id is taken from the result JSON
        // instead.
        if ("0".equals(userIdStr)) {
            userIdStr = UserInfoUtil.getOtherId(gameResult);
        }
        String robotId = UrlUtils.URLRequest(mUrl).get("robotId");
        // With a known game it navigates at once; otherwise the game is fetched first. On a failed
        // fetch the activity stays open and only a toast shows.
        if (null != this.game) {
            ARouter.getInstance().build("/im/ChatActivity")
                    .withString("userId", userIdStr)
                    .withString("gameResult", gameResult)
                    .withString("robotId", robotId)
                    .withSerializable("mGameBean", this.game)
                    .navigation();
            finish();
        } else {
            GameInfoUtil.getGameInfo(mGameId, new GameInfoUtil.OnGameInfoCallback() {
                @Override
                public void result(GameBean bean) {
                    ARouter.getInstance().build("/im/ChatActivity")
                            .withString("userId", userIdStr)
                            .withString("gameResult", gameResult)
                            .withString("robotId", robotId)
                            .withSerializable("mGameBean", bean)
                            .navigation();
                    finish();

                }

                @Override
                public void onError(Exception e) {
                    ToastUtil.showErrorNet(ModuleBase.getContext());
                }
            });
        }
    }

    /**
     * Reads "number" from the page's JSON. For example, {"number":"1"} gives "1", and a string
     * that fails to parse gives "0"; a missing key returns fastjson's null, not "0".
     */
    private String getNumberStr(String info) {
        String number = "0";
        try {
            JSONObject jsonObject = JSONObject.parseObject(info);
            number = jsonObject.getString("number");
        } catch (Exception e) {
            number = "0";
        }
        return number;
    }

    /**
     * Bridge methods run on a WebView background thread, not the main thread, so view and WebView
     * work is posted with runOnUiThread.
     */
    public class webAppInterface {

        /**
         * 通知已经进入游戏
         */
        @JavascriptInterface
        public void enterGame() {
            // The flag is also overwritten by onReceivedHttpError; the back button logs it.
            mIsEnterGame = true;
        }

        @JavascriptInterface
        public void close(String status, String message) {
            if (status.equals("success")) {
                ToastUtil.showToast(GameWebActivity.this, message);
                finish();
            }
        }

        //H5传入appId，校验游戏链接授权
        @JavascriptInterface
        public void jsSendAppId(String content) {
            JSONObject object = JSONObject.parseObject(content);
            String appId = object.getString("appId");
            shareGameUrlAuth(appId, mUrl);
        }

        /**
         * H5分享游戏回调
         *
         * @param str 游戏分享信息
         */
        @JavascriptInterface
        public void shareGame(String str) {
            JSONObject object = JSONObject.parseObject(str);
            String title = object.getString("title");
            String link = object.getString("shareUrl");
            String desc = object.getString("brief");
            String imgUrl = object.getString("imgUrl");
            String appId = object.getString("appId");
            String state = UrlUtils.getUrlValue("state", link);
            shareGameSuccess(title, desc, link, mGameImgUrl, mGameId, state);

            Log.e("shareGame回调:", "title:" + title + "desc:" + desc + "link:" + link + "imgUrl:" + imgUrl + "appId:" + appId + ",gameInfo:" + str);
        }

        @JavascriptInterface
        public void backGameHome() {
            LogUtil.i("backGameHome()");
            finish();
        }

        @JavascriptInterface
        public void backGameHome(String info) {
            LogUtil.i("backGameHome()");
            finish();
        }

        @JavascriptInterface
        public void exitGame() {
            LogUtil.i("exitGame()");
            finish();
        }

        @JavascriptInterface
        public void jsSendGameResultWithNoOpr(String info) {
            LogUtil.i("jsSendGameResultWithNoOpr()...info:" + info);
            if (isJumpRe) {
                return;
            }
            isJumpRe = true;
            String psUserId = String.valueOf(userId);
            if ("0".equals(psUserId)) {
                psUserId = UserInfoUtil.getOtherId(info);
            }
            Friend friend = FriendDao.getInstance().getFriend(psUserId);
            if (null != friend) {
                jumpChatActivity(info);
            } else {
                UserInfoUtil.getOtherUserInfo(psUserId, new UserInfoUtil.OnUserInfoCallback() {
                    @Override
                    public void result(User user) {
                        jumpChatActivity(info);
                    }

                    @Override
                    public void fail() {
                        finish();
                    }

                });
            }

        }

        @JavascriptInterface
        public void setBackIcoHidden(String info) {
            LogUtil.i("setBackIcoHidden()...info:" + info);
            JSONObject jsonObject = JSONObject.parseObject(info);
            if (jsonObject.getInteger("hidden").intValue() == 0) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        gameBack.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        gameBack.setVisibility(View.GONE);
                    }
                });
            }
        }

        @JavascriptInterface
        public void androidRequestCode(String appId, String callbackUrl) {
            authorCheck(appId, callbackUrl);
        }

        @JavascriptInterface
        public void jsSendPlayersId(String info) {
            LogUtil.i("jsSendPlayersId()...info:" + info);
            JSONObject jsonObject = JSONObject.parseObject(info);
            long otherId = jsonObject.getLong("otherId");
            userId = otherId;
        }

        /**
         * 游戏结束返回游戏大厅
         */
        @JavascriptInterface
        public void jsSendGameResult(String str) {

            Log.i("jsSendGameResult:", "info:" + str);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != listener) {
                        listener.backToHome();
                    }
                    finish();
                }
            });
        }

        @JavascriptInterface
        public void agora_on(String info) {
            LogUtil.i("声网====agora_on()...info:" + info);
        }

        @JavascriptInterface
        public void agora_init(String id) {
            LogUtil.i("声网====agora_init()...id:" + id);
            try {
                appid = id;
                String micType = SPUtils.getString(ModuleBase.getContext(), KEY_MY_MIC_TYPE, "0");
                if ("1".equals(micType)) { //麦克风打开需要权限
                    boolean isopen = checkSelfPermission(Manifest.permission.RECORD_AUDIO,
                            PERMISSION_REQ_ID_RECORD_AUDIO);
                    if (isopen) {
                        appid = id;
                        mRtcEngine = RtcEngine.create(getBaseContext(), id, mRtcEventHandler);
                        mRtcEngine.setDefaultAudioRoutetoSpeakerphone(true);
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (mWebView != null) {
                                    mWebView.loadUrl("javascript:micTypeCallBack('" + micType + "')");
                                }
                            }
                        });
                    }
                } else {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (mWebView != null) {
                                mWebView.loadUrl("javascript:micTypeCallBack('" + micType + "')");
                            }
                        }
                    });
                }
            } catch (Exception e) {
                Log.e("声网", Log.getStackTraceString(e));
            }
        }

        @JavascriptInterface
        public void agora_setChannelProfile(int profile) {
            engineValues.put("profile", String.valueOf(profile));
            if (mRtcEngine != null) {
                mRtcEngine.setChannelProfile(profile);
            }
            LogUtil.i("声网====agora_setChannelProfile()...");
        }

        @JavascriptInterface
        public void agora_setClientRole(int role) {
            if (mRtcEngine != null) {
                mRtcEngine.setClientRole(role);
            }
            LogUtil.i("声网====agora_setClientRole()...");
        }

        @JavascriptInterface
        public void agora_joinChannel(String token, String channelId, String info, int uid) {
            engineValues.put("token", token);
            engineValues.put("channelId", channelId);
            engineValues.put("info", info);
            engineValues.put("uid", String.valueOf(uid));
            if (mRtcEngine != null) {
                mRtcEngine.setDefaultAudioRoutetoSpeakerphone(true);
                mRtcEngine.joinChannel(token, channelId, info, uid);
            }
            LogUtil.i("声网====agora_joinChannel()...");
        }

        @JavascriptInterface
        public void agora_leaveChannel() {
            if (mRtcEngine != null) {
                mRtcEngine.leaveChannel();
            }
            LogUtil.i("声网====agora_leaveChannel()...");
        }

        @JavascriptInterface
        public void agora_enableAudio() {
            if (mRtcEngine != null) {
                mRtcEngine.enableAudio();
            }
            LogUtil.i("声网====agora_enableAudio()...");
        }

        @JavascriptInterface
        public void agora_disableAudio() {
            if (mRtcEngine != null) {
                mRtcEngine.disableAudio();
            }
            LogUtil.i("声网====agora_disableAudio()...");
        }

        @JavascriptInterface
        public void agora_muteLocalAudioStream(boolean result) {
            if (mRtcEngine != null) {
                mRtcEngine.muteLocalAudioStream(result);
            }
            LogUtil.i("声网====agora_muteLocalAudioStream()...");
        }

        @JavascriptInterface
        public void agora_enableLocalAudio(boolean result) {
            if (mRtcEngine != null) {
                mRtcEngine.enableLocalAudio(result);
            }
            LogUtil.i("声网====agora_enableLocalAudio()...");
        }

        @JavascriptInterface
        public void agora_muteAllRemoteAudioStreams(boolean result) {
            if (mRtcEngine != null) {
                mRtcEngine.muteAllRemoteAudioStreams(result);
            }
            LogUtil.i("声网====agora_muteAllRemoteAudioStreams()...");
        }

        @JavascriptInterface
        public void agora_muteRemoteAudioStream(int uid, boolean result) {
            if (mRtcEngine != null) {
                mRtcEngine.muteRemoteAudioStream(uid, result);
            }
            LogUtil.i("声网====agora_muteRemoteAudioStream()...");
        }

        @JavascriptInterface
        public void agora_enableAudioVolumeIndication(int interval, int smooth) {
            engineValues.put("interval", String.valueOf(interval));
            engineValues.put("smooth", String.valueOf(smooth));
            if (mRtcEngine != null) {
                mRtcEngine.enableAudioVolumeIndication(interval, smooth, true);
            }
            LogUtil.i("声网====agora_enableAudioVolumeIndication()...");
        }

        @JavascriptInterface
        public void agora_adjustRecordingSignalVolume(int volume) {
            if (mRtcEngine != null) {
                mRtcEngine.adjustRecordingSignalVolume(volume);
            }
            LogUtil.i("声网====agora_adjustRecordingSignalVolume()...");
        }

        @JavascriptInterface
        public void agora_adjustPlaybackSignalVolume(int volume) {
            if (mRtcEngine != null) {
                mRtcEngine.adjustPlaybackSignalVolume(volume);
            }
            LogUtil.i("声网====agora_adjustPlaybackSignalVolume()...");
        }

        @JavascriptInterface
        public void agora_setDefaultAudioRouteToSpeakerphone(boolean result) {
            if (mRtcEngine != null) {
                mRtcEngine.setDefaultAudioRoutetoSpeakerphone(result);
            }
            LogUtil.i("声网====agora_setDefaultAudioRouteToSpeakerphone()...");
        }

        @JavascriptInterface
        public void agora_setParameters(String info) {
            if (mRtcEngine != null) {
                mRtcEngine.setParameters(info);
            }
            LogUtil.i("声网====agora_setParameters()...");
        }

        @JavascriptInterface
        public void openRewardVideoAd() {
            GameWebActivity.this.runOnUiThread(() -> {
                rewardVideoAd();
            });
        }

        @JavascriptInterface
        public void showUserInfo(String info) {
            LogUtil.i("显示用户信息====showUserInfo()..." + info);
            GameWebActivity.this.runOnUiThread(() -> {
                JSONObject jsonObject = JSONObject.parseObject(info);
                String userId = jsonObject.getString("userId");
                personalInfoDialog = new PersonalInfoDialog(GameWebActivity.this, userId);
                personalInfoDialog.show();
            });
        }

        @JavascriptInterface
        public void getMyMicType() {
            LogUtil.i("获取麦克风状态====getMyMicType()...");
            GameWebActivity.this.runOnUiThread(() -> {
                String type = SPUtils.getString(ModuleBase.getContext(), KEY_MY_MIC_TYPE, "0");
                if (mWebView != null) {
                    mWebView.loadUrl("javascript:micTypeCallBack('" + type + "')");
                }
            });
        }

        @JavascriptInterface
        public void getMicShieldType() {
            LogUtil.i("获取禁麦状态====getMicShieldType()...");
            GameWebActivity.this.runOnUiThread(() -> {
                String type = SPUtils.getString(ModuleBase.getContext(), KEY_MIC_SHIELD_TYPE, "0");
                if (mWebView != null) {
                    mWebView.loadUrl("javascript:micShieldTypeCallBack('" + type + "')");
                }
            });
        }

        @JavascriptInterface
        public void setMyMicType(String type) {
            LogUtil.i("设置了麦状态====setMyMicType()...info:" + type);
            String number = getNumberStr(type);
            if ("1".equals(number)) {
                GameWebActivity.this.runOnUiThread(() -> {
                    SPUtils.putString(ModuleBase.getContext(), KEY_MY_MIC_TYPE, number);

                    boolean isopen = checkSelfPermission(Manifest.permission.RECORD_AUDIO,
                            PERMISSION_REQ_ID_RECORD_AUDIO);
                    if (isopen) {
                        try {
                            if (!TextUtils.isEmpty(appid)) {
                                mRtcEngine = RtcEngine.create(getBaseContext(), appid, mRtcEventHandler);
                                mRtcEngine.setDefaultAudioRoutetoSpeakerphone(true);
                                join();
                            }
                        } catch (Exception e) {
                            Log.e("声网", Log.getStackTraceString(e));
                            if (mWebView != null) {
                                mWebView.loadUrl("javascript:micTypeCallBack('0')");
                            }
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void setMicShieldType(String type) {
            LogUtil.i("设置了耳机状态====getMicShieldType()...info:" + type);
            String number = getNumberStr(type);
            GameWebActivity.this.runOnUiThread(() -> {
                SPUtils.putString(ModuleBase.getContext(), KEY_MIC_SHIELD_TYPE, number);
            });
        }
    }

    private int openApp(String uriString) {
        // An empty URL is code 0, and initGame loads nothing for it.
        if (TextUtils.isEmpty(uriString)) {
            return 0;
        }
        //0 URL为空
        //1 打开成功
        //2 无应用可打开该URL
        //3 其他异常
        //4 普通网页URL，交给webview加载
        //5 授权登录页面
        try {
            // Checked before the http prefix test because auth pages are ordinary web URLs. Each
            // query value is URL-decoded, and the whole decoded URI is passed on to authorCheck.
            if (uriString.contains("websiteAuthorh/index.html")) {//授权登录页面，拉起快速登录
                String decoder = URLDecoder.decode(uriString, "UTF-8");
                String webAppName = decodeParam(UrlUtils.URLRequest(uriString).get("webAppName"));
                String webAppsmallImg = decodeParam(UrlUtils.URLRequest(uriString).get("webAppsmallImg"));
                String paramAppId = decodeParam(UrlUtils.URLRequest(uriString).get("appId"));
                String paramCallbackUrl = decodeParam(UrlUtils.URLRequest(uriString).get("callbackUrl"));
                String paramTag = decodeParam(UrlUtils.URLRequest(uriString).get("state"));
                Log.d("openAppTag", "openApp: " + webAppName + "," + webAppsmallImg + "," + decoder);
                AuthorDialog dialog = new com.evrinia.yueliao.module_base.base.view.dialog.AuthorDialog(mContext);
                dialog.setDialogData(webAppName, webAppsmallImg);
                dialog.setmConfirmOnClickListener(new com.evrinia.yueliao.module_base.base.view.dialog.AuthorDialog.ConfirmOnClickListener() {
                    @Override
                    public void confirm() {
                        authorCheck(paramAppId, paramCallbackUrl, paramTag, decoder);
                    }

                    @Override
                    public void AuthorCancel() {
                        finish();
                    }
                });
                dialog.setCanceledOnTouchOutside(false);
                // A stored consent flag skips the dialog. The key joins user id, app id and device
                // model, so user "1001", app "ab" and model "X1" give "1001abX1".
                if (SPUtils.getBoolean(mContext, CoreManager.requireSelf(ModuleBase.getContext()).getUserId() + paramAppId + DeviceUtil.getDeviceModel())) {
                    authorCheck(paramAppId, paramCallbackUrl, paramTag, decoder);
                } else {
                    userOauthOpen(paramAppId, paramCallbackUrl, dialog, paramTag, decoder);
                }
                // Returns 5, so initGame does not load the auth page; authorCheck loads the
                // callback URL instead.
                return 5;
            }
            if (uriString.startsWith("http")
                    || uriString.startsWith("https")
                    || uriString.startsWith("ftp")) {
                return 4;
            }
            Uri uri = Uri.parse(uriString);
            String host = uri.getHost();
            String scheme = uri.getScheme();
            if (TextUtils.isEmpty(host) || TextUtils.isEmpty(scheme)) {
                return 4;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (AppUtil.isSupportIntent(this, intent)) {
                // Returns 1 when some app handles the intent and 2 when none does; any exception
                // on the way gives 3.
                startActivity(intent);
                return 1;
            }
            return 2;
        } catch (Exception e) {
            return 3;
        }
    }

    private static String decodeParam(String value) throws java.io.UnsupportedEncodingException {
        // Passes null through, so parameters missing from the query stay null.
        return value == null ? null : URLDecoder.decode(value, "UTF-8");
    }

    /**
     * 链接与游戏页（mUrl）同源：协议、主机、端口都相同
     */
    private boolean isGameOrigin(String url) {
        Uri game = Uri.parse(mUrl);
        Uri uri = Uri.parse(url);
        return TextUtils.equals(game.getScheme(), uri.getScheme()) && TextUtils.equals(game.getHost(), uri.getHost())
                && game.getPort() == uri.getPort();
    }

    /**
     * 保存游戏分享消息并打开转发界面。
     */
    private void shareGameSuccess(String title, String desc, String link, String imgUrl, String gameId, String state) {
        // The share JSON is both the content and the objectId of a type 11000 message. The packet
        // id is a UUID without dashes, which is 32 hex characters.
        ChatMessage message = new ChatMessage();
        String objectId = JsonUtil.initJsonShareContent(title, desc, link, imgUrl, gameId, isCompeteGame, state);
        message.setType(11000);
        message.setContent(objectId);
        message.setObjectId(objectId);
        message.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        message.setTimeSend(TimeUtil.sk_time_current_time());
        // The forward screen opens only if the message was saved; its result goes to the page
        // through onActivityResult.
        if (ChatMessageDao.getInstance().saveNewSingleChatMessage(toUserId, message)) {
            Intent intent = new Intent(GameWebActivity.this, InstantMessageActivity.class);
            intent.putExtra("toUserId", toUserId);
            intent.putExtra("isWebGame", true);
            intent.putExtra("messageId", message.getPacketId());
            startActivityForResult(intent, CODE_REQUEST_WEB);
        }
    }

    private void shareGameUrlAuth(String appid, String url) {
        BaseHttpManager.verifyGameUrlAuth(appid, url)
                .subscribe(result -> {
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        Uri.parse(mWebView.getOriginalUrl()).getHost();
                    }
                }, e -> {
                    ToastUtil.showErrorNet(mContext);
                });
    }

    /**
     * 用户授权开关
     */
    @SuppressLint("CheckResult")
    private void userOauthOpen(String appid, String callbackUrl, AuthorDialog dialog, String state, String uriString) {
        // Status 1 means consent was already given, so login proceeds without a dialog; status 0
        // shows the consent dialog. A failed request also falls back to the dialog.
        GameWebActivity activity = GameWebActivity.this;
        BaseHttpManager.checkUseAuthOpen(appid)
                .subscribe(result -> {
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        if (result.getData().getStatus() == 1) {//不弹出授权提示
                            authorCheck(appid, callbackUrl, state, uriString);
                        } else if (result.getData().getStatus() == 0) {
                            // A dialog must not be shown on a finishing activity, whose window may
                            // already be gone.
                            if (!activity.isFinishing()) {
                                dialog.show();
                            }
                        } else {
                            ToastUtil.showToast(mContext, result.getResultMsg());
                        }
                    } else {
                        ToastUtil.showToast(mContext, result.getResultMsg());
                    }
                }, e -> {
                    if (!activity.isFinishing()) {
                        dialog.show();
                    }
                });
    }

    /**
     * 快速登录
     */
    @SuppressLint("CheckResult")
    private void authorCheck(String appid, String callbackUrl, String state, String uriString) {
        // A resultCode of 1 stores the consent flag so later visits skip the dialog. The page then
        // loads callbackUrl with code and state appended. For example, "/cb" with code "c1" and
        // state "s1" becomes "/cb?code=c1&state=s1", sent with a custom user-agent header.
        BaseHttpManager.authWebViewLogin(appid, callbackUrl, state)
                .subscribe(string -> {
                    try {
                        JSONObject jsonObject = JSONObject.parseObject(string);
                        Log.e("onResponse", "onResponse received");
                        if (1 == jsonObject.getIntValue("resultCode")) {
                            SPUtils.putBoolean(mContext, CoreManager.getSelf(mContext).getUserId() + appid + DeviceUtil.getDeviceModel(), true);
                            String code = jsonObject.getJSONObject("data").getString("code");
                            String codeName = "code";
                            String stateName = "state";
                            String url = jsonObject.getJSONObject("data").getString("callbackUrl") + "?" + codeName + "=" + code + "&" + stateName + "=" + jsonObject.getJSONObject("data").getString("state");
                            Map<String, String> extraHeaders = new HashMap<>();
                            extraHeaders.put("user-agent", "app-shikuimapp");
                            mWebView.loadUrl(url, extraHeaders);
                        }
                    } catch (Exception e) {
                        LogUtil.e(e.getMessage());
                    }
                }, e -> {
                    ToastUtil.showErrorNet(mContext);
                });
    }

    /**
     * 获取授权code并回传给H5
     */
    @SuppressLint("CheckResult")
    private void authorCheck(String appid, String callbackUrl) {
        // Requests a code with empty callback and state and hands it to the page through
        // androidReceiveCode. Request failures are ignored without any message.
        BaseHttpManager.authWebViewLogin(appid, "", "")
                .subscribe(string -> {
                    try {
                        JSONObject jsonObject = JSONObject.parseObject(string);
                        Log.e("onResponse", "onResponse received");
                        if (1 == jsonObject.getIntValue("resultCode")) {
                            String code = jsonObject.getJSONObject("data").getString("code");
                            mWebView.loadUrl("javascript:androidReceiveCode('" + code + "')");
                        }
                    } catch (Exception e) {
                        LogUtil.e(e.getMessage());
                    }
                }, e -> {
                });
    }

    /**
     * 构建游戏结果，存数据库，改变发起者的游戏消息状态。更新接受者的游戏消息。
     */
    private void buildGameResult(GameBean game, String gameResult) {
        // Changes stored data only when the game is known, the result is non-empty and a local
        // message with mMessageId exists.
        if (null == game) {
            return;
        }
        if (TextUtils.isEmpty(gameResult)) {
            return;
        }
        GameInviteBean gameInviteBean = new GameInviteBean();
        gameInviteBean.setGameName(game.getGameName());
        gameInviteBean.setImgUrl(game.getGameSurfacePlotUrl());
        gameInviteBean.setGameSurfacePlotUrl(game.getGameSurfacePlotUrl());
        gameInviteBean.setGameId(game.getGameId());
        gameInviteBean.setMessageId(mMessageId);//game传递一个messageId过来。
        int resultCode = GameResultPresenter.getResultCode(gameResult);
        gameInviteBean.setResult(resultCode);
        int winUserId = GameResultPresenter.getWinUserId(gameResult);
        gameInviteBean.setWinUserId(winUserId);
        boolean isHave = ChatMessageDao.getInstance().hasSameMessage(mMessageId);
        String currentContent = "";
        if (isHave) {
            // Result code 2 is a draw. Otherwise the current user wins when their id matches
            // winUserId; for example winUserId 1001 against user "1001" gives "[胜利]" plus the game
            // name.
            if (resultCode == 2) {
                currentContent = "[平局]" + game.getGameName();//发给自己的消息替换游戏结果信息
            } else if (TextUtils.equals(UserInfoUtil.getCurrentUserInfo().getUserId(), winUserId + "")) {
                currentContent = "[胜利]" + game.getGameName();//发给自己的消息替换游戏结果信息
            } else {
                currentContent = "[失败]" + game.getGameName();//发给自己的消息替换游戏结果信息
            }
            //这个是更新某个字段的。
            ChatMessageDao.getInstance().updateMessageContent(mMessageId, currentContent);
            ChatMessageDao.getInstance().updateMessageTypeAndObjectId(mMessageId, 11001, GsonUtils.toJson(gameInviteBean));//更新游戏结果，修改消息类型。以及拼接游戏结果到objectId里面。
            // The message is read back after both updates, so the session preview is built from
            // the updated row.
            ChatMessage newMsg = ChatMessageDao.getInstance().getSingleMessage(mMessageId);
            LogUtil.i("xmpp=====newIncomingMessage收到一条游戏结果,拼接的游戏结果newMsg=" + GsonUtils.toJson(newMsg));

            SessionDao.getInstance().updateContent(newMsg, currentContent);
        }
    }

    /**
     * 根据游戏配置调整屏幕、悬浮球并加载游戏
     */
    private void initGame() {
        // Runs after game is known, from onCreate or from loadGameInfo's callback.
        if (null == game) {
            return;
        }
        int isFitSpecialScreen = game.getIsFitSpecialScreen();
        int suspensionBallStyle = game.getSuspensionBallStyle();
        int isLandscape = game.getIsLandscape();
        // 刘海屏下未适配异形屏的竖屏游戏
        if (CommonUtils.isNotch() && isFitSpecialScreen == 0 && isLandscape == 0) {
            ScreenUtils.setNonFullScreen(this);
            StatusUtil.setUseStatusBarColor(this, Color.parseColor("#ffffff"));
        }
        if (isLandscape == 1) {
            ScreenUtils.setLandscape(this);
            ScreenUtils.setFullScreen(this);
        }
        // Style 1 uses the floating ball: selecting it opens the more menu and cancelling it calls
        // forceExit. Style 2 adds a more/close bar instead, and any other value adds no controls.
        if (suspensionBallStyle == 1) {
            //悬浮球样式
            FloatView.getInstance().initFloatBall(this);
            FloatView.getInstance().setOnItemSelectListener(() -> {
                if (isLandscape == 1) {
                    moreDialogRight();
                } else {
                    moreDialog();
                }
            });
            FloatView.getInstance().setOnItemCancelListener(() -> forceExit());
        } else if (suspensionBallStyle == 2) {
            //右上角更多/关闭按钮样式
            int defaultMargin = SizeUtils.dp2px(8.0F);
            // The top margin is 26 dp on notched portrait screens and 8 dp otherwise; landscape
            // always uses 8 dp.
            int notchMargin = CommonUtils.isNotch() ? SizeUtils.dp2px(26.0F) : defaultMargin;
            int topMargin = isLandscape == 1 ? SizeUtils.dp2px(8.0F) : notchMargin;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(SizeUtils.dp2px(90.0F), SizeUtils.dp2px(32.0F));
            params.setMargins(0, topMargin, SizeUtils.dp2px(8.0F), 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            View exitView = View.inflate(mContext, R.layout.include_game_exit, null);
            exitView.findViewById(R.id.more).setOnClickListener(v -> {
                if (isLandscape == 1) {
                    moreDialogRight();
                } else {
                    moreDialog();
                }
            });
            exitView.findViewById(R.id.close).setOnClickListener(v -> forceExit());
            rlContent.addView(exitView, params);
        }
        // Only a plain web URL (4) is loaded here. Code 5 loads through authorCheck, and codes 1
        // to 3 leave the WebView empty.
        if (mOpenResult == 4 && mWebView != null) {
            mWebView.loadUrl(mUrl);
        }
    }


    private void initClient() {

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtils.i("game---url----:" + url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Always returns true, so the WebView never navigates on its own. URLs for other
                // apps or the auth page are handled inside openApp. Web pages of the game's own
                // origin load here; other web pages go to an outside app or, if none handles them,
                // are dropped.
                int i = openApp(url);
                if (i == 4 && isGameOrigin(url)) {
                    view.loadUrl(url);
                } else if (i == 4) {
                    //其他来源的网页交给系统打开，不在带 android 接口的游戏页里加载
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (AppUtil.isSupportIntent(GameWebActivity.this, intent)) {
                        startActivity(intent);
                    }
                }
                return true;
            }


            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failUrl) {
                super.onReceivedError(webView, errorCode, description, failUrl);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                }
            }

            @Override
            @TargetApi(Build.VERSION_CODES.M)
            public void onReceivedError(WebView webView, WebResourceRequest req, WebResourceError error) {
                super.onReceivedError(webView, req, error);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                int code = errorResponse.getStatusCode();
                if (code == 200 || code == 401) {
                    // 200 或 401 视为已进入游戏
                    mIsEnterGame = true;
                } else {
                    mIsEnterGame = false;
                }
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
            }

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
            }

        });
    }

    /**
     * 从url中获取gameId
     */
    private String getGameId(String url) {
        // Takes the text between the first "game/" and the first "/index"; for example
        // "/h5/game/snake/index.html" gives "snake". URLs without both markers give "".
        String re = "";
        if (TextUtils.isEmpty(url)) {
            return re;
        }
        if (url.contains("game/") && url.contains("/index")) {
            int startIndex = url.indexOf("game/");
            int endIndex = url.indexOf("/index");
            re = url.substring(startIndex + "game/".length(), endIndex);
        }
        LogUtil.i("re:" + re);
        return re;
    }

    private void rewardVideoAd() {


        // Repeated taps are ignored, so two ads cannot start together.
        if (CommonUtils.isDoubleClick()) {
            return;
        }

        DialogUtil.showDefaulteMessageProgressDialog(this);
        AdUtils.showGameVideoAd(this, new AdUtils.OnGameVideoAdListener() {
            @Override
            public void complete(boolean result) {

                // The ad callback may arrive off the main thread, so the dialog and the WebView
                // are touched only on the UI thread.
                GameWebActivity.this.runOnUiThread(() -> {
                    showAdResult(result);
                });

            }

            private void showAdResult(boolean isSuccess) {
                DialogUtil.dismissProgressDialog(GameWebActivity.this);
                if (mWebView != null) {
                    // The page learns the outcome through rewardVideoAdCallback, with '1' for a
                    // completed ad and '0' otherwise.
                    if (isSuccess) {
                        mWebView.loadUrl("javascript:rewardVideoAdCallback('1')");
                    } else {

                        mWebView.loadUrl("javascript:rewardVideoAdCallback('0')");
                    }
                }
            }

            // On error the dialog closes and a toast shows, but the page receives no
            // rewardVideoAdCallback.
            @Override
            public void error(String msg) {
                DialogUtil.dismissProgressDialog(GameWebActivity.this);
                ToastUtil.showErrorNet(ModuleBase.getContext());
            }
        });
    }

    private void join() {
        // Replays the cached settings on a newly created engine. Values the page never sent come
        // back null from the map and go through str2Int as they are. The profile is set before
        // joinChannel because it applies to joins made after it.
        if (mRtcEngine != null && engineValues != null) {
            int profile = CommonUtils.str2Int(engineValues.get("profile"));
            int interval = CommonUtils.str2Int(engineValues.get("interval"));
            int smooth = CommonUtils.str2Int(engineValues.get("smooth"));
            String token = engineValues.get("token");
            String channelId = engineValues.get("channelId");
            String info = engineValues.get("info");
            int uid = CommonUtils.str2Int(engineValues.get("uid"));
            mRtcEngine.setChannelProfile(profile);
            mRtcEngine.enableAudioVolumeIndication(interval, smooth, true);
            mRtcEngine.setDefaultAudioRoutetoSpeakerphone(true);
            mRtcEngine.joinChannel(token, channelId, info, uid);
        }
    }

}
