/*
 * Hosts a web game page in an X5 WebView and lets that page drive native features through a script
 * object named android: closing the screen, sharing to chat, reporting players and results,
 * toggling the back icon, fetching auth codes and running an Agora RtcEngine voice session. Native
 * events go back the other way as javascript: URLs loaded into the same WebView, for engine
 * callbacks and for share and auth results alike. Every URL passes through handleUrl. It either
 * lets a web URL load, hands another scheme to an external app, or catches an authorization page
 * and runs a server check, an optional consent dialog and a login whose callback URL is then
 * loaded. Bridge calls and web callbacks write shared fields such as rtcEngine, opponentId and the
 * progress flags, and onDestroy tears down the WebView and the engine.
 */
package com.sk.weichat.ui.webview;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.sk.thridsdk.net.http.api.result.ApiResponse;
import com.sk.thridsdk.cjt2325.cameralibrary.c.e;
import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.bean.UserOauthBean;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.chat.privatechat.ChatActivity;
import com.sk.weichat.instantandshare.InstantMessageActivity;
import com.sk.weichat.ui.account.AuthorDialog;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.base.LoginUserHelper;
import com.sk.weichat.util.AppUtils;
import com.sk.weichat.util.LogUtils;
import com.sk.weichat.util.PreferenceHelper;
import com.sk.weichat.util.ShareContentUtils;
import com.sk.weichat.util.TimeUtils;
import com.sk.weichat.util.ToastUtils;
import com.sk.weichat.yuewansdk.db.dao.ChatMessageDao;
import com.sk.weichat.yuewansdk.db.dao.FriendDao;
import com.sk.weichat.yuewansdk.manager.YuewanSDK;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.reactivex.functions.Consumer;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Lives only as long as the page it hosts, so the engine and WebView it creates are released with
 * it in onDestroy.
 */
public class GameWebActivity extends BaseActivity {

    /**
     * Listener told about a finished game; it is called from jsSendGameResult just before the
     * activity finishes.
     */
    public interface GameCallback {
        void onFinish();
    }

    /**
     * Static, so a caller can register it before starting this activity; it stays set across
     * instances until setCallback replaces it.
     */
    static GameCallback gameCallback;

    /**
     * Holds the same key that onCreate reads as the literal "url"; the other extras (gameId,
     * gameImgUrl, toUserId) are read by literal keys too.
     */
    public static final String EXTRA_URL = "url";
    /**
     * Passed when sendShareMessage opens the share screen; the outcome comes back through
     * onActivityResult.
     */
    private static final int SHARE_REQUEST_CODE = 101;
    /**
     * Must match the case in onRequestPermissionsResult, or a microphone denial would go
     * unreported to the user.
     */
    private static final int AUDIO_PERMISSION_REQUEST_CODE = 22;
    /**
     * Log tag for permission and engine-callback logs.
     */
    private static final String PREFIX = "声网";
    private ProgressBar progressBar;
    private TextView titleView;
    private ImageView backButton;
    private WebView webView;

    /**
     * Filled from the launching intent; gameId and gameImgUrl go into every share in place of the
     * page's own values, and toUserId is passed on to the share screen.
     */
    private String gameId;
    private String gameUrl;
    private String gameImgUrl;
    private String toUserId;

    /**
     * Null until the page calls agora_init and again after onDestroy; every engine bridge method
     * checks it before use.
     */
    private RtcEngine rtcEngine;
    private String agoraAppId;

    /**
     * True from the first progress report at 100 until the fade-out ends, so repeated reports of
     * 100 don't start a second fade.
     */
    private boolean pageLoadFinished = false;
    /**
     * Written by the enterGame bridge call and by the HTTP error handler; here it is only read for
     * logging in the back button handler.
     */
    private boolean isEnterGame = false;

    /**
     * Bar value captured at each progress callback and used as the start point of the next
     * progress animation.
     */
    private int lastProgress;
    /**
     * Zero means no opponent is known; jsSendPlayersId sets it, and the back button uses it to
     * decide whether to open a chat first.
     */
    private long opponentId = 0;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Clearing the field matters: engine callbacks posted after this point check webView
            // for null and skip the script call.
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            // The field is cleared before the static destroy, so bridge calls that arrive later
            // find no engine and do nothing.
            if (rtcEngine != null) {
                rtcEngine.enableAudio();
                rtcEngine = null;
                RtcEngine.destroy();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (webView != null) {
                // Pauses the page's WebView work while the activity is hidden; onResume below
                // resumes it.
                webView.onPause();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (webView != null) {
                webView.onResume();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true only for the back key, which consumes it so the hardware back key never
        // leaves the game; for other keys it returns false without calling super. Leaving goes
        // through backButton or the bridge calls.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    /**
     * 解析URL中的查询参数
     */
    public static Map<String, String> parseUrlParams(String url) {
        // The result maps raw, still-encoded keys to values; handleUrl decodes each value it needs
        // through decodeParam.
        Map<String, String> params = new HashMap<>();
        String query = extractQuery(url);

        if (query == null) {
            return params; // 没有查询字符串或者字符串为空
        }

        // Splits on & and then on =. For the query "a=1&b=&&c" this gives a→1, b→"" (split drops
        // the trailing empty piece, leaving one element), skips the empty segment, and gives c→"".
        // A pair like "k=x=y" keeps only x.
        for (String param : query.split("[&]")) {
            String[] keyValue = param.split("[=]");
            if (keyValue.length > 1) {
                params.put(keyValue[0], keyValue[1]);
            } else {
                if (!"".equals(keyValue[0])) {
                    // 处理只有键没有值的情况
                    params.put(keyValue[0], "");
                }
            }
        }

        // Debug log only; the returned map is unaffected.
        String test = params.get("webAppName");
        Log.d("mapRequestwebweb", "URLRequest: " + test);
        return params;
    }

    private static String extractQuery(String url) {
        // A null url would throw here; handleUrl rejects empty input before it gets here.
        String v = url.trim();
        // Only the text between the first and second '?' is returned: "p?a=1" gives "a=1",
        // "p?a=1?b=2" gives "a=1", and "p" or "p?" gives null because split drops a trailing empty
        // piece.
        String[] parts = v.split("[?]");
        if (v.length() > 1 && parts.length > 1 && parts[1] != null) {
            return parts[1];
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_webview);
        // The page supplies its own header (titleView and backButton), so the action bar is
        // hidden.
        getSupportActionBar().hide();

        // Extras must be read before initViews, which hands gameUrl to handleUrl and loadUrl; a
        // missing url leaves gameUrl null, handleUrl returns 0 and nothing loads.
        if (getIntent() != null) {
            gameUrl = getIntent().getStringExtra("url");
            gameId = getIntent().getStringExtra("gameId");
            gameImgUrl = getIntent().getStringExtra("gameImgUrl");
            toUserId = getIntent().getStringExtra("toUserId");
        }

        initViews();

        // Web and chrome clients are installed after the first load is requested in initViews.
        setupWebClients();
    }


    /**
     * Returns true when the permission is already granted; otherwise it starts an asynchronous
     * request and returns false, and the answer arrives in onRequestPermissionsResult under the
     * same requestCode.
     */
    public boolean checkPermission(String permission, int requestCode) {
        Log.i(PREFIX, "checkSelfPermission " + permission + " " + requestCode);
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.i(PREFIX, "onRequestPermissionsResult " + java.util.Arrays.toString(grantResults) + " " + requestCode);
        switch (requestCode) {
            case AUDIO_PERMISSION_REQUEST_CODE: {
                // An empty result array, as in an interrupted request, counts as a denial; the
                // user only sees a toast, and the engine created in agora_init stays in place.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showTip(getApplicationContext(), getString(R.string.tip_reject_permission_record_audio));
                        }
                    });
                }
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The only activity started for a result here is the share screen. RESULT_OK becomes
        // onAndroidShare('1'), and anything else, including a cancel, becomes onAndroidShare('0'),
        // so the page must define that function.
        if(resultCode==Activity.RESULT_OK){
            LogUtils.info(TAG, "onActivityResult...1");
            webView.loadUrl("javascript:onAndroidShare('1')");
        }else{
            LogUtils.info(TAG, "onActivityResult...0");
            webView. loadUrl("javascript:onAndroidShare('0')");
        }
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title_center);
        backButton = (ImageView) findViewById(R.id.game_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.info(TAG, "gameBack.onClick()...mIsEnterGame:" + isEnterGame);

                // 没有对手时直接退出，否则先打开与对手的聊天界面
                if (opponentId == 0) {
                    finish();
                } else {
                    // Opens the chat only if the opponent is a stored friend; see
                    // openChatAndFinish.
                    openChatAndFinish();
                    finish();
                }
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        webView = (WebView) findViewById(R.id.x5_webView);

        com.tencent.smtt.sdk.WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage let the game run. File access is allowed, but file URLs may
        // not reach other files or other origins. Wide viewport with overview mode fits the page
        // to the screen width.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAllowFileAccess(true);

        // Appends " YuewanClient/" plus the app version name to the default user agent so the page
        // can tell it runs inside the app.
        String ua = webView.getSettings().getUserAgentString();
        webView.getSettings().setUserAgentString(ua + " YuewanClient/" + AppUtils.getVersionName(context));

        // 向网页暴露名为 android 的 JS 接口对象
        webView.addJavascriptInterface(new JsBridge(), "android");


        // Only code 4, a plain loadable URL, is loaded. An authorization page (code 5) is handled
        // natively instead, and a URL meant for an external app was already launched inside
        // handleUrl.
        if (handleUrl(gameUrl) == 4) {
            webView.loadUrl(gameUrl);
            LogUtils.info("User-Agent", webView.getSettings().getUserAgentString());
        }
    }

    public static void setCallback(GameCallback callback) {
        gameCallback = callback;
    }

    private void openChatAndFinish() {
        // When the opponent is not in the local friend list, the activity just finishes; the chat
        // screen receives the id as a string userId.
        if (FriendDao.getInstance().getFriend(String.valueOf(opponentId)) != null) {
            Intent intent = new Intent(context, ChatActivity.class);
            intent.putExtra("userId", String.valueOf(opponentId));
            startActivity(intent);
        }
        finish();
    }

    private void setupWebClients() {

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                // Resets the bar to fully visible at each page start, undoing the previous
                // fade-out, which left alpha at 0 and the bar INVISIBLE.
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setAlpha(1);
                super.onPageStarted(webView, s, bitmap);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Always returns true, so the WebView never navigates on its own. Same-origin web
                // URLs are loaded again through loadUrl and stay in this bridge-equipped page, and
                // codes 1, 2, 3 and 5 were already dealt with or dropped inside handleUrl.
                int result = handleUrl(url);
                if (result == 4 && isGameOrigin(url)) {
                    webView.loadUrl(url);
                } else if (result == 4) {
                    // 其他来源的网页交给系统打开，不在带 android 接口的游戏页里加载
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // Guarded by AppUtils.isIntentAvailable; when it reports false, the link is
                    // dropped silently.
                    if (AppUtils.isIntentAvailable(GameWebActivity.this, intent)) {
                        startActivity(intent);
                    }
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                super.onReceivedError(webView, i, s, s1);
                // The two onReceivedError overloads split by API level: this legacy one acts only
                // below M and the request-based one only from M up, so each error hides the bar
                // once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            @TargetApi(23)
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                // The counterpart check to the legacy overload above.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
                super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
                // Status 200 or 401 sets isEnterGame and keeps the bar; any other status clears it
                // and hides the bar.
                int statusCode = webResourceResponse.getStatusCode();
                if (statusCode == 200 || statusCode == 401) {
                    isEnterGame = true;
                } else {
                    isEnterGame = false;
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                // Read before any change, so the next animation starts from the bar's current
                // value, even one in the middle of an animation.
                lastProgress = progressBar.getProgress();
                // The first report of 100 or more starts the fade. While pageLoadFinished is true,
                // further reports of 100 or more match neither branch and are ignored until the
                // fade ends.
                if (newProgress >= 100 && !pageLoadFinished) {
                    pageLoadFinished = true;
                    progressBar.setProgress(newProgress);
                    fadeOutProgress(progressBar.getProgress());
                } else if (newProgress < 100) {
                    animateProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
                // The page's title replaces the header text each time the page reports one.
                titleView.setText(s);
            }
        });
    }

    /**
     * Result codes: 0 empty URL, 1 external app started, 2 no app for the URL, 3 exception while
     * handling, 4 plain URL the caller may load, 5 authorization page taken over natively.
     */
    private int handleUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return 0;
        }

        try {
            // The authorization page is spotted by a path substring. Its parameters are read from
            // the raw URL and each is UTF-8 decoded, while url1 is the whole URL decoded once.
            if (url.contains("websiteAuthorh/index.html")) {
                final String url1 = URLDecoder.decode(url, "UTF-8");
                String webAppName = decodeParam(parseUrlParams(url).get("webAppName"));
                String webAppsmallImg = decodeParam(parseUrlParams(url).get("webAppsmallImg"));
                String appId = decodeParam(parseUrlParams(url).get("appId"));
                String callbackUrl = decodeParam(parseUrlParams(url).get("callbackUrl"));
                String state = decodeParam(parseUrlParams(url).get("state"));

                Log.d("AuthorDebug", "openApp: " + webAppName + "," + webAppsmallImg + "," + url1);
                final AuthorDialog authorDialog = new AuthorDialog(context);
                authorDialog.setAppInfo(webAppName, webAppsmallImg);
                // Agreeing runs the login flow and refusing closes the game screen; the dialog
                // cannot be dismissed by touching outside.
                authorDialog.setOnAuthorListener(new AuthorDialog.OnAuthorListener() {
                    @Override
                    public void onAgree() {
                        loginWithAuth(appId, callbackUrl, state, url1);
                    }

                    @Override
                    public void onRefuse() {
                        finish();
                    }
                });
                authorDialog.setCanceledOnTouchOutside(false);
                // The key is the login user id, then appId, then e.b(). onAuthLoginResponse stores
                // true under the same composition, so a user who has agreed before skips both the
                // server check and the dialog.
                String check_id = LoginUserHelper.getLoginUser(MyApplication.getInstance()).getUserId() + appId + e.b();
                if (PreferenceHelper.getBoolean(context, check_id)) {
                    loginWithAuth(appId, callbackUrl, state, url1);
                } else {
                    checkAuthAndOpen(appId, callbackUrl, authorDialog, state,url1);
                }
                // Code 5 marks the URL as consumed, so neither initViews nor
                // shouldOverrideUrlLoading loads the authorization page itself.
                return 5;
            } else {
                if (url.startsWith("http") || url.startsWith("https") || url.startsWith("ftp")) {
                    return 4;
                }
                // 用于处理打开第三方 App
                Uri uri = Uri.parse(url);
                String host = uri.getHost();
                String scheme = uri.getScheme();
                if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(scheme)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    if (AppUtils.isIntentAvailable(this, intent)) {
                        startActivity(intent);
                        return 1;
                    }
                    return 2;
                }
            }
        } catch (Exception e) {
            // Decoding or parsing failures give 3, and nothing is launched or loaded.
            return 3;
        }

        return 4;
    }

    private static String decodeParam(String value) throws java.io.UnsupportedEncodingException {
        // Null passes through, so a missing parameter stays null. URLDecoder turns "+" into a
        // space and %XX into UTF-8 bytes, e.g. "a%20b+c" becomes "a b c".
        return value == null ? null : URLDecoder.decode(value, "UTF-8");
    }

    /**
     * 链接与游戏页（gameUrl）同源：协议、主机、端口都相同
     */
    private boolean isGameOrigin(String url) {
        Uri game = Uri.parse(gameUrl);
        Uri uri = Uri.parse(url);
        return TextUtils.equals(game.getScheme(), uri.getScheme()) && TextUtils.equals(game.getHost(), uri.getHost())
                && game.getPort() == uri.getPort();
    }

    private void sendShareMessage(String shareTitle, String shareDesc, String shareLink, String shareImgUrl, String appId) {
        ChatMessage chatMessage = new ChatMessage();
        // The share content is built from title, description, link, image and app id, and stored
        // as the message body with type 11000.
        String extension = ShareContentUtils.buildShareContent(shareTitle, shareDesc, shareLink, shareImgUrl, appId);
        chatMessage.setType(11000);
        chatMessage.setContent(extension);
        // A UUID with hyphens removed gives a 32-character hex id, which is passed again as
        // messageId so the share screen can find the stored message.
        chatMessage.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        chatMessage.setTimeSend(TimeUtils.currentTime());
        // The share screen opens only if the DAO reports the save succeeded; otherwise the share
        // is dropped silently.
        if (ChatMessageDao.getInstance().saveNewSingleChatMessage("10010", chatMessage)) {
            Intent intent = new Intent(this, InstantMessageActivity.class);
            intent.putExtra("toUserId", toUserId);
            intent.putExtra("isWebGame", true);
            intent.putExtra("messageId", chatMessage.getPacketId());
            startActivityForResult(intent, SHARE_REQUEST_CODE);
        }
    }

    /**
     * Each forwarding callback posts to the UI thread because WebView calls belong there, and
     * checks webView because onDestroy may already have cleared it. Arguments go to the page as
     * single-quoted strings, e.g. uid 123 arrives as '123'.
     */
    private final IRtcEngineEventHandler rtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        /**
         * 加入 videochannel 成功, 触发此回调
         */
        public void onJoinChannelSuccess(final String channel, final int uid, final int elapsed) {
            Log.i(PREFIX, "onJoinChannelSuccess ");
            super.onJoinChannelSuccess(channel, uid, elapsed);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        // Channel, uid and elapsed go to androidAgoraJoinChannelSuccess in that
                        // order.
                        webView.loadUrl("javascript:androidAgoraJoinChannelSuccess('" + channel + "','" + uid + "','" + elapsed + "')");
                    }

                }
            });
        }

        @Override
        /**
         * 加入 videochannel 成功后, 启动断线重新加入 videochannel, 触发此回调
         */
        public void onRejoinChannelSuccess(final String channel, final int uid, final int elapsed) {
            Log.i(PREFIX, "onRejoinChannelSuccess ");
            super.onRejoinChannelSuccess(channel, uid, elapsed);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.loadUrl("javascript:androidAgoraRejoinChannelSuccess('" + channel + "','" + uid + "','" + elapsed + "')");
                    }

                }
            });
        }

        @Override
        public void onNetworkQuality(final int uid, final int txQuality, final int rxQuality) {
            Log.i(PREFIX, "onNetworkQuality ");
            // Network quality is only logged; nothing reaches the page.
            super.onNetworkQuality(uid, txQuality, rxQuality);

        }


        @Override
        public void onUserJoined(final int uid, final int elapsed) {
            Log.i(PREFIX, "onUserJoined ");
            super.onUserJoined(uid, elapsed);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        // Tells the page about a remote user joining, passing the uid and the
                        // elapsed time.
                        webView.loadUrl("javascript:androidAgoraUserJoined('" + uid + "','" + elapsed + "')");
                    }
                }
            });


        }

        @Override
        /**
         * 用户已离线返回
         */
        public void onUserOffline(final int uid, final int reason) {
            Log.i(PREFIX, "onUserOffline ");
            super.onUserOffline(uid, reason);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        // The reason code goes to the page unchanged for it to interpret.
                        webView.loadUrl("javascript:androidAgoraUserOffline('" + uid + "','" + reason + "')");
                    }

                }
            });


        }

        @Override
        public void onUserMuteAudio(final int uid, final boolean muted) {
            Log.i(PREFIX, "onUserMuteAudio ");
            super.onUserMuteAudio(uid, muted);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        // The mute flag reaches the page as the string 'true' or 'false'.
                        webView.loadUrl("javascript:androidAgoraUserMuteAudio('" + uid + "','" + muted + "')");
                    }
                }
            });

        }

        @Override
        public void onAudioQuality(final int uid, final int quality, final short delay, final short lost) {
            Log.i(PREFIX, "onAudioQuality ");
            // Audio quality is only logged, like network quality.
            super.onAudioQuality(uid, quality, delay, lost);


        }

        @Override
        /**
         * 连接中断
         */
        public void onConnectionInterrupted() {
            Log.i(PREFIX, "onConnectionInterrupted ");
            super.onConnectionInterrupted();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        // Interruption and loss are reported as two separate script functions, so
                        // the page can treat them differently.
                        webView.loadUrl("javascript:androidAgoraConnectionInterrupted()");
                    }

                }
            });

        }

        @Override
        /**
         * 连接丢失
         */
        public void onConnectionLost() {
            Log.i(PREFIX, "onConnectionLost ");
            super.onConnectionLost();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.loadUrl("javascript:androidAgoraConnectionLost()");
                    }
                }
            });

        }

        @Override
        public void onConnectionBanned() {
            Log.i(PREFIX, "onConnectionBanned ");
            super.onConnectionBanned();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.loadUrl("javascript:androidAgoraConnectionBanned()");
                    }
                }
            });
        }

        @Override
        public void onAudioRouteChanged(final int routing) {
            Log.i(PREFIX, "onAudioRouteChanged ");
            super.onAudioRouteChanged(routing);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        // The new route value goes to the page as-is.
                        webView.loadUrl("javascript:androidAgoraAudioRoutingChanged('" + routing + "')");
                    }

                }
            });

        }

        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, final int totalVolume) {
            Log.i(PREFIX, "onAudioVolumeIndication ");
            super.onAudioVolumeIndication(speakers, totalVolume);

            Gson gson = new Gson();
            // The speaker array is turned into a JSON array by Gson and placed inside quotes, with
            // the speaker count and total volume passed as strings after it.
            final String json = gson.toJson(speakers);


            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.loadUrl("javascript:androidAgoraAudioVolumeIndication('" + json + "','" + speakers.length + "','" + totalVolume + "')");
                    }

                }
            });

        }

        @Override
        /**
         * 离开 videochannel 回调
         */
        public void onLeaveChannel(final RtcStats stats) {
            Log.i(PREFIX, "onLeaveChannel ");
            super.onLeaveChannel(stats);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        // The stats object reaches the page only as its toString text.
                        webView.loadUrl("javascript:androidAgoraLeaveChannel('" + stats.toString() + "')");
                    }

                }
            });

        }

        @Override
        public void onError(final int err) {
            Log.i(PREFIX, "onError ");
            super.onError(err);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        // Errors and warnings each carry only their numeric code.
                        webView.loadUrl("javascript:androidAgoraError('" + err + "')");
                    }

                }
            });

        }

        @Override
        public void onWarning(final int warn) {
            Log.i(PREFIX, "onWarning ");
            super.onWarning(warn);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.loadUrl("javascript:androidAgoraWarning('" + warn + "')");
                    }
                }
            });

        }


        @Override
        public void onRequestToken() {
            Log.i(PREFIX, "onRequestToken ");
            super.onRequestToken();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        // The engine's token request is forwarded to the page with no arguments.
                        webView.loadUrl("javascript:androidAgoraRequestToken()");
                    }

                }
            });
        }

        @Override
        public void onClientRoleChanged(final int oldRole, final int newRole) {
            Log.i(PREFIX, "onClientRoleChanged ");
            super.onClientRoleChanged(oldRole, newRole);


            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        // Both the old and the new role are passed, in that order.
                        webView.loadUrl("javascript:androidAgoraClientRoleChanged('" + oldRole + "','" + newRole + "')");

                    }

                }
            });
        }
    };

    private void verifyGameUrl(String appId, final String webUrl) {
        // Asks the server about this appId and URL; the answer goes to onVerifyResult, and a
        // failure shows a generic error toast.
        YuewanSDK.verifyGameUrlAuth(appId, webUrl).subscribe(new Consumer<ApiResponse<String>>() {
            @Override
            public void accept(ApiResponse b) throws Exception {
                onVerifyResult(b);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                onVerifyError(e);
            }
        });
    }

    private void onVerifyResult(ApiResponse b) throws Exception {
        if (b.getResultCode() == 1) {
            Uri uri = Uri.parse(webView.getOriginalUrl());
            String stringUrl = uri.getHost();

        }
    }

    private void onVerifyError(Throwable e) throws Exception {
        ToastUtils.showError(context);
    }

    @SuppressLint("CheckResult")
    private void checkAuthAndOpen(final String appId, final String callbackUrl, final AuthorDialog authorDialog, final String state, final String url) {
        // Asks the server whether the user has already authorized appId; the response is handled
        // in onAuthCheckResult.
        YuewanSDK.checkUseAuthOpen(appId).subscribe(new Consumer<ApiResponse<UserOauthBean>>() {
            @Override
            public void accept(ApiResponse b) throws Exception {
                onAuthCheckResult(appId, callbackUrl, state,url, authorDialog, b);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                onAuthCheckError(authorDialog, throwable);
            }
        });
    }

    private void onAuthCheckResult(String appId, String callbackUrl, String state,String webUrl, AuthorDialog authorDialog, ApiResponse b) throws Exception {
        if (b.getResultCode() == 1) {
            // Status 1 means already authorized, so login runs at once. Status 0 asks the user
            // through the dialog. Any other status, or a failed result code, shows the server's
            // message.
            if (((UserOauthBean) b.getData()).getStatus() == 1) {
                loginWithAuth(appId, callbackUrl, state, webUrl);
            } else if (((UserOauthBean) b.getData()).getStatus() == 0) {
                // Skips the dialog if the user has already left the screen while the request was
                // running.
                if (!isFinishing()) {
                    authorDialog.show();
                }
            } else {
                //操作失败
                ToastUtils.showToast(context, b.getResultMsg());
            }
        } else {
            //操作失败
            ToastUtils.showToast(context, b.getResultMsg());
        }
    }

    private void onAuthCheckError(AuthorDialog authorDialog, Throwable throwable) throws Exception {
        // A failed check still shows the dialog, so the user can agree by hand.
        if (!isFinishing()) {
            authorDialog.show();
        }
    }

    @SuppressLint("CheckResult")
    private void loginWithAuth(final String appId, final String callbackUrl, final String state, final String webUrl) {
        // The response string is parsed in onAuthLoginResponse; a request failure only shows a
        // generic error toast.
        YuewanSDK.authWebViewLogin(appId, callbackUrl, state).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                onAuthLoginResponse(appId, s);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                ToastUtils.showError(context);
            }
        });
    }

    private void onAuthLoginResponse(String appId, String s) throws Exception {
        try {
            JSONObject jsonObject = JSON.parseObject(s);
            Log.e("onResponse", "onResponse: " + s);
            // On success, consent is stored under the same key handleUrl checks, so later visits
            // go straight to login.
            if (1 == jsonObject.getIntValue("resultCode")) {
                PreferenceHelper.putBoolean(context, LoginUserHelper.getSelf(context).getUserId() + appId + e.b(), true);
                String code = jsonObject.getJSONObject("data").getString("code");
                String state = jsonObject.getJSONObject("data").getString("state");
                String callbackUrl = jsonObject.getJSONObject("data").getString("callbackUrl");
                // 构造重定向地址
                String webUrl = callbackUrl + "?code=" + code + "&state=" + state;
                Map<String, String> header = new HashMap<>();
                // This user-agent header applies only to this one load; the WebView's default
                // agent string set in initViews stays unchanged.
                header.put("user-agent", "app-sampleimapp");
                webView.loadUrl(webUrl,header);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    @SuppressLint("CheckResult")
    private void requestAuthCode(String appId, final String callbackUrl) {
        // Sends empty callback and state values; the resulting code goes to the page rather than
        // to a redirect.
        YuewanSDK.authWebViewLogin(appId, "", "").subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                onCodeResponse(s);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                onCodeError(throwable);
            }
        });
    }

    private void onCodeResponse(String s) throws Exception {
        try {
            JSONObject jsonObject = JSON.parseObject(s);
            Log.e("onResponse", "onResponse: " + s);
            String code;
            // Only result code 1 reaches the page, as androidReceiveCode('code'); any other result
            // is silent.
            if (1 == jsonObject.getIntValue("resultCode")) {
                code = jsonObject.getJSONObject("data").getString("code");
                webView.loadUrl("javascript:androidReceiveCode('" + code + "')");
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    private void onCodeError(Throwable throwable) throws Exception {
        Log.e(TAG, throwable.getMessage());
    }

    private void animateProgress(int newProgress) {
        // Animates the bar's "progress" property from lastProgress to newProgress over 300 ms,
        // slowing toward the end; e.g. a report of 60 after 30 slides from 30 to 60.
        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", lastProgress, newProgress);
        animation.setDuration(300); //动画过渡时间
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();
    }

    private void fadeOutProgress(final int maxProgress) {

        // Fades the bar from opaque to clear over 1500 ms while the update listener below fills
        // the rest of the bar.
        ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(progressBar, "alpha", 1f, 0f);
        fadeAnim.setDuration(1500);
        fadeAnim.setInterpolator(new DecelerateInterpolator());
        fadeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedFraction = animation.getAnimatedFraction();
                // The remaining distance to 100 grows with the fraction and is truncated: for
                // maxProgress 80, fraction 0.33 gives (int)6.6 = 6 and the bar shows 86; fraction
                // 1 gives 100.
                int remind = (int) ((100 - maxProgress) * animatedFraction);
                progressBar.setProgress(maxProgress + remind);
            }
        });
        fadeAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Resets to 0, hides the bar and clears pageLoadFinished so the next page load can
                // fade again; onPageStarted restores the alpha.
                progressBar.setProgress(0);
                progressBar.setVisibility(View.INVISIBLE);
                pageLoadFinished = false;
            }
        });
        fadeAnim.start();
    }

    public class JsBridge {

        @JavascriptInterface
        public void close(String status, String msg){
            LogUtils.info(TAG, "close()");
            // Only status "success" shows msg and closes the screen; any other status does
            // nothing.
            if(status.equals("success")){
                ToastUtils.showToast(GameWebActivity.this, msg);
                finish();
            }
        }

        @JavascriptInterface
        public void jsSendAppId(String appIdJson) {
            LogUtils.info(TAG, "jsSendAppId()");
            JSONObject jsonObject = JSON.parseObject(appIdJson);
            String appId = jsonObject.getString("appId");
            // 向服务器验证当前访问的游戏URL
            verifyGameUrl(appId, gameUrl);
        }

        @JavascriptInterface
        public void shareGame(String shareInfo) {
            // Reads title, shareUrl, brief, imgUrl and appId. The share itself uses title, brief
            // and shareUrl with the activity's gameImgUrl and gameId, while the parsed imgUrl and
            // appId only appear in the log.
            JSONObject jsonObject = JSON.parseObject(shareInfo);
            String shareTitle = jsonObject.getString("title");
            String shareLink = jsonObject.getString("shareUrl");
            String shareDesc = jsonObject.getString("brief");
            String shareImgUrl = jsonObject.getString("imgUrl");
            String appId = jsonObject.getString("appId");
            sendShareMessage(shareTitle, shareDesc, shareLink, gameImgUrl, gameId);
            LogUtils.info("jsshareGame():", "title:" + shareTitle + "desc:" + shareDesc + "link:" + shareLink + "imgUrl:" + shareImgUrl + "appId:" + appId);
        }

        @JavascriptInterface
        public void backGameHome() {
            LogUtils.info(TAG, "backGameHome()");
            // Closes without calling gameCallback, just like exitGame below.
            finish();
        }

        @JavascriptInterface
        public void exitGame() {
            LogUtils.info(TAG, "exitGame()");
            finish();
        }

        @JavascriptInterface
        public void enterGame() {
            // Only sets the flag; see the field.
            isEnterGame = true;
        }

        @JavascriptInterface
        public void jsSendGameResultWithNoOpr(String jsonData) {
            // Logs the payload and does nothing else.
            LogUtils.info(TAG, "jsSendGameResultWithNoOpr()...info:" + jsonData);
        }

        @JavascriptInterface
        public void setBackIcoHidden(String jsonData) {
            LogUtils.info(TAG, "setBackIcoHidden()...info:" + jsonData);
            JSONObject json = JSONObject.parseObject(jsonData);
            // hidden 0 shows the back icon and any other value hides it; the view changes are
            // posted through runOnUiThread.
            if (json.getInteger("hidden") == 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        backButton.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        backButton.setVisibility(View.GONE);
                    }
                });
            }
        }

        @JavascriptInterface
        public void androidRequestCode(String appId, String callbackUrl) {
            LogUtils.info(TAG, "androidRequestCode()");
            requestAuthCode(appId, callbackUrl);
        }

        @JavascriptInterface
        public void jsSendPlayersId(String jsonData) {
            LogUtils.info(TAG, "jsSendPlayersId()...info:" + jsonData);
            JSONObject json = JSONObject.parseObject(jsonData);
            // fastjson's getLongValue yields 0 when otherId is missing, which the back button
            // treats as having no opponent.
            long otherId = json.getLongValue("otherId");
            opponentId = otherId;
        }


        @JavascriptInterface
        public void jsSendGameResult(String jsonData) {
            LogUtils.info(TAG, "jsSendGameResult()...info:" + jsonData);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The callback runs before finish, while the activity is still alive, and runs
                    // on every result the page reports.
                    if (gameCallback != null) {
                        gameCallback.onFinish();
                    }
                    finish();
                }
            });
        }

        @JavascriptInterface
        public void agora_on(String info) {
            // Only logs.
            LogUtils.info(TAG, "声网====agora_on()...info:" + info);

        }

        /**
         * 声网SDK初始化，参数为声网的 App ID
         */
        @JavascriptInterface
        public void agora_init(String appId) {
            LogUtils.info(TAG, "声网====agora_init()...id:" + appId);

            try {
                // Creates the engine bound to rtcEventHandler with audio routed to the
                // speakerphone, then asks for the microphone. The permission answer arrives later,
                // and engine creation does not wait for it.
                agoraAppId = appId;
                rtcEngine = RtcEngine.create(getBaseContext(), appId, rtcEventHandler);
                rtcEngine.setDefaultAudioRoutetoSpeakerphone(true);
                checkPermission(Manifest.permission.RECORD_AUDIO, AUDIO_PERMISSION_REQUEST_CODE);
            } catch (Exception e) {
                Log.e(PREFIX, Log.getStackTraceString(e));
                // Failures are logged and then rethrown as an unchecked exception that carries the
                // stack trace.
                throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
            }
        }

        /**
         * 设置通道模式
         */
        @JavascriptInterface
        public void agora_setChannelProfile(int profile) {

            // This method and every engine method below do nothing when rtcEngine is null, meaning
            // before agora_init or after onDestroy; the log line is written either way.
            if (rtcEngine != null) {
                rtcEngine.setChannelProfile(profile);
            }
            LogUtils.info(TAG, "声网====agora_setChannelProfile()...");

        }

        /**
         * 默认模式下才用设置
         */
        @JavascriptInterface
        public void agora_setClientRole(int role) {

            if (rtcEngine != null) {
                rtcEngine.setClientRole(role);
            }
            LogUtils.info(TAG, "声网====agora_setClientRole()...");

        }

        @JavascriptInterface
        public void agora_joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {

            if (rtcEngine != null) {
                // Speakerphone routing is applied again before each join; the outcome returns
                // through onJoinChannelSuccess or onError.
                rtcEngine.setDefaultAudioRoutetoSpeakerphone(true);
                rtcEngine.joinChannel(token, channelName, optionalInfo, optionalUid);
            }
            LogUtils.info(TAG, "声网====agora_joinChannel()...");

        }

        /**
         * 离开房间
         */
        @JavascriptInterface
        public void agora_leaveChannel() {

            if (rtcEngine != null) {
                // Completion reaches the page through onLeaveChannel as androidAgoraLeaveChannel.
                rtcEngine.leaveChannel();
            }
            LogUtils.info(TAG, "声网====agora_leaveChannel()...");

        }

        @JavascriptInterface
        public void agora_enableAudio() {

            if (rtcEngine != null) {
                // Turns the engine's audio on; agora_disableAudio below is its opposite.
                rtcEngine.enableAudio();
            }
            LogUtils.info(TAG, "声网====agora_enableAudio()...");

        }

        @JavascriptInterface
        public void agora_disableAudio() {

            if (rtcEngine != null) {
                rtcEngine.disableAudio();
            }
            LogUtils.info(TAG, "声网====agora_disableAudio()...");

        }

        @JavascriptInterface
        public void agora_muteLocalAudioStream(boolean mute) {

            if (rtcEngine != null) {
                // Passes the flag straight through; true mutes and false unmutes.
                rtcEngine.muteLocalAudioStream(mute);
            }
            LogUtils.info(TAG, "声网====agora_muteLocalAudioStream()...");

        }

        @JavascriptInterface
        public void agora_enableLocalAudio(boolean iSon) {

            if (rtcEngine != null) {
                // The page's boolean goes to the engine unchanged.
                rtcEngine.enableLocalAudio(iSon);
            }
            LogUtils.info(TAG, "声网====agora_enableLocalAudio()...");

        }

        @JavascriptInterface
        public void agora_muteAllRemoteAudioStreams(boolean mute) {

            if (rtcEngine != null) {
                // One flag applies to every remote stream; agora_muteRemoteAudioStream targets a
                // single uid.
                rtcEngine.muteAllRemoteAudioStreams(mute);
            }
            LogUtils.info(TAG, "声网====agora_muteAllRemoteAudioStreams()...");
        }

        @JavascriptInterface
        public void agora_muteRemoteAudioStream(int uid, boolean mute) {

            if (rtcEngine != null) {
                // The uid is the engine's remote user id, as reported to the page by
                // androidAgoraUserJoined.
                rtcEngine.muteRemoteAudioStream(uid, mute);
            }
            LogUtils.info(TAG, "声网====agora_muteRemoteAudioStream()...");

        }

        @JavascriptInterface
        public void agora_enableAudioVolumeIndication(int interval, int smooth) {

            if (rtcEngine != null) {
                // The page supplies only interval and smooth, and the third argument is fixed to
                // true; reports come back through onAudioVolumeIndication.
                rtcEngine.enableAudioVolumeIndication(interval, smooth, true);
            }
            LogUtils.info(TAG, "声网====agora_enableAudioVolumeIndication()...");
        }

        @JavascriptInterface
        public void agora_adjustRecordingSignalVolume(int volumn) {

            if (rtcEngine != null) {
                // The volume value is passed through without range checks; playback volume below
                // works the same way.
                rtcEngine.adjustRecordingSignalVolume(volumn);
            }
            LogUtils.info(TAG, "声网====agora_adjustRecordingSignalVolume()...");

        }

        @JavascriptInterface
        public void agora_adjustPlaybackSignalVolume(int volumn) {

            if (rtcEngine != null) {
                rtcEngine.adjustPlaybackSignalVolume(volumn);
            }
            LogUtils.info(TAG, "声网====agora_adjustPlaybackSignalVolume()...");

        }

        @JavascriptInterface
        public void agora_setDefaultAudioRouteToSpeakerphone(boolean isSpeakerPhone) {

            if (rtcEngine != null) {
                // Changes the default route later, after agora_init and agora_joinChannel have set
                // it to the speakerphone.
                rtcEngine.setDefaultAudioRoutetoSpeakerphone(isSpeakerPhone);
            }
            LogUtils.info(TAG, "声网====agora_setDefaultAudioRouteToSpeakerphone()...");

        }

        @JavascriptInterface
        public void agora_setParameters(String option) {

            if (rtcEngine != null) {
                // The option string goes to the engine unchanged, with no parsing or checks.
                rtcEngine.setParameters(option);
            }
            LogUtils.info(TAG, "声网====agora_setParameters()...");

        }
    }
}
