/*
 * Hosts an H5 game or web page in a WebView and connects it to the chat app. onCreate reads the
 * start URL and chat target, configures the WebView, and passes the URL to handleUrl. handleUrl
 * either starts an authorization flow (checkAuthorization, AuthorDialog, loginWithAuth), hands a
 * non-web scheme to another app, or loads the page. Pages call the GameJsBridge object exposed as
 * "android". jsSendAppId has to succeed first, because verifyGameUrl sets gameHost, and shareGame
 * forwards only links whose host matches gameHost, saving them as chat messages through
 * shareToChat. The WebChromeClient drives an animated progress bar that fades out once loading
 * reaches 100.
 */
package com.sk.weichat.ui.tool;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sk.thridsdk.cjt2325.cameralibrary.c.e;
import com.sk.thridsdk.cjt2325.cameralibrary.c.g;
import com.sk.thridsdk.net.http.api.bean.ApiResponse;
import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.bean.UserOauthBean;
import com.sk.weichat.bean.message.ChatMessage;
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
import com.sk.weichat.yuewansdk.manager.YuewanSDK;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import io.reactivex.functions.Consumer;


public class GameWebActivity1 extends BaseActivity {

    /*
     1、游戏通过jsSendAppId传入appId后，调用api验证域名合法性
     2、验证通过后记录游戏gameHost
     3、游戏调用分享方法时，对比域名合法性
     */

    public static final String EXTRA_URL = "url";
    private WebView webView;
    private ProgressBar progressBar;
    private TextView titleView;
    private ImageView backButton;
    private RelativeLayout titleBar;
    /**
     * The bar's value before the latest progress callback; animateProgress starts its animation
     * from here.
     */
    private int lastProgress;
    private String pageUrl;
    /**
     * Null until jsSendAppId's verification returns. It becomes the verified page's host on
     * resultCode 1 and empty otherwise, and isGameLink rejects every link while it is null or
     * empty.
     */
    private String gameHost;
    /**
     * Set when the first 100% callback starts the fade-out and cleared when the fade ends, so
     * repeated 100% callbacks for one load start only one fade.
     */
    private boolean progressFinished = false;

    /**
     * Read from the "toUserId" extra and handed on unchanged to the forwarding screen in
     * shareToChat; it stays null if the intent lacks it.
     */
    private String chatTargetUserId;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The field is nulled after destroy so the null checks in onPause and onResume skip a
            // destroyed WebView.
            if (webView != null) {
                webView.destroy();
                webView = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally  {
            // The flag is set true in onCreate and cleared here in finally, so it is reset even if
            // destroying the WebView throws.
            PreferenceHelper.putBoolean(mContext, "NEW_MSG_IN_GAME", false);
            LogUtils.info(TAG, "onDestroy...");
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (webView != null) {
                webView.onPause();
            }
        }catch (Exception e){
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
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Splits the text after the first '?' on '&', then each pair on '='. For "p?x=1&y&x=2" it
     * gives x→2 and y→"", because a later duplicate key overwrites the earlier one. A pair like
     * "k=a=b" keeps only "a", and values are returned still URL-encoded.
     */
    public static Map<String,String> parseParams(String url){
        Map<String,String> map=new HashMap<>();
        String query = extractQuery(url);
        if (query==null){
            return map;
        }
        String[] params =query.split("[&]");
        for (String param : params){
            String [] keyValue =param.split("[=]");
            if(keyValue.length>1){
                map.put(keyValue[0],keyValue[1]);
            }else {
                // A bare key with no '=' maps to an empty string; empty segments, such as those
                // between "&&", are dropped.
                if(!"".equals(keyValue[0])){
                    map.put(keyValue[0],"");
                }
            }
        }
        LogUtils.debug("mapRequestwebweb","URLRequest: "+map.get("webAppName"));
        return map;
    }

    private static String extractQuery(String url) {
        url = url.trim();
        // Only the segment after the first '?' is used. For "p?" the split drops the trailing
        // empty string, so split has one element and null is returned.
        String[] split = url.split("[?]");
        if (url.length() > 1 && split.length > 1) {
            if (split[1] != null) {
                return split[1];
            }
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_web);
        getSupportActionBar().hide();
        // pageUrl must be read before initViews, which loads it; initWebClients runs after
        // initViews because it attaches clients to the WebView found there.
        if (getIntent() != null) {
            pageUrl = getIntent().getStringExtra(EXTRA_URL);
            chatTargetUserId = getIntent().getStringExtra("toUserId");
        }

        // The flag stays true for this screen's lifetime and is cleared in onDestroy.
        PreferenceHelper.putBoolean(mContext, "NEW_MSG_IN_GAME", true);
        LogUtils.info(TAG, "onCreate...");

        initViews();
        initWebClients();
    }

    private void initViews() {
        titleBar = findViewById(R.id.rt_title);
        titleView = findViewById(R.id.tv_title_center);
        backButton = findViewById(R.id.img_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.mWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setCacheMode(
                WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);//提高渲染的优先级
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        // 对安卓5.0之后的支持
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);//5.0支持Https和Http混合加载
        }

        String userAgent = webView.getSettings().getUserAgentString();
        // Appends a client tag and the app version name to the default user agent, so servers can
        // recognise requests from this screen.
        webView.getSettings().setUserAgentString(userAgent + " YuewanClient/" + AppUtils.getVersionName(mContext));
        //Java调用JavaScript的时候需要与前端的接口一致
        webView.addJavascriptInterface(new GameJsBridge(), "android");

        // Web storage and every cookie are wiped before the first load, so each launch starts with
        // no saved page state or login cookies.
        WebStorage.getInstance().deleteAllData();
        CookieManager cookieManager = CookieManager.getInstance();
        //设置是否使用cookie
        cookieManager.setAcceptCookie(true);
        //删除会话cookie
        cookieManager.removeSessionCookie();
        //删除所有cookie
        cookieManager.removeAllCookie();

        // With no URL extra, a page bundled in the app's assets is shown instead.
        if (TextUtils.isEmpty(pageUrl)) {
            pageUrl = "file:///android_asset/animal/index.html";
        }
        // Only result 4 (an ordinary URL) is loaded here; the auth page and external schemes are
        // already handled inside handleUrl.
        int isIntercept = handleUrl(pageUrl);
        if (isIntercept == 4) {
            webView.loadUrl(pageUrl);
            g.d("User-Agent", webView.getSettings().getUserAgentString());
        }
    }

    private void initWebClients() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setAlpha(1.0f); // 在开始加载时设置进度条alpha值为1
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Always returns true, so WebView never navigates by itself. Ordinary URLs are
                // reloaded explicitly, and auth or external-app URLs stay on the current page.
                int isIntercept = handleUrl(url);
                if (isIntercept == 4) {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The older overload is handled only below Android M; from M on the request-based
                // overload below handles errors, so they are not processed twice.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    //新版本
                } else {
                    //旧版本
                    titleBar.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            }


            // Reacts only to main-frame failures, showing the title bar and hiding the progress
            // bar.
            @TargetApi(23)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // 只针对 main frame 做处理，也就是一般常说的网页链接;页面内部的标签或者JS脚本异常不应该显示错误页面；
                if (request.isForMainFrame()) {
                    titleBar.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                int statusCode = errorResponse.getStatusCode();
                // Status 401 is ignored like 200, so an unauthorised main-frame response does not
                // show the title bar.
                if (request.isForMainFrame() && statusCode != 200 && statusCode != 401) {
                    titleBar.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The value is captured before any update, so the animation below moves from what
                // the user currently sees to the new value.
                lastProgress = progressBar.getProgress();
                if (newProgress >= 100 && !progressFinished) {
                    progressFinished = true;
                    // 当看到100%达到后让进度走完剩余100%
                    progressBar.setProgress(newProgress);
                    // progressBar会在此动画结束后隐藏
                    fadeOutProgress(progressBar.getProgress());
                } else if (newProgress < 100) {
                    // The first callback at or above 100 triggers the fade; later ones at 100 do
                    // nothing until progressFinished is reset at the fade's end.
                    animateProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                titleView.setText(title);
            }
        });
    }

    /**
     * Result codes: 0 empty URL, 5 auth page handled, 1 another app opened, 2 no app can open the
     * scheme, 3 exception, 4 ordinary URL that the caller should load. Only 4 leads to a WebView
     * load.
     */
    private int handleUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return 0;
        }
        try {
            if (url.contains("websiteAuthorh/index.html")) {

                // The fully decoded URL is passed to the login calls unchanged; the individual
                // query values are decoded separately below.
                String decode = URLDecoder.decode(url, "UTF-8");
                // parseParams returns raw values, so each one is URL-decoded here; a missing key
                // stays null.
                String webAppName = decodeParam(parseParams(url).get("webAppName"));
                String webAppSmallImg = decodeParam(parseParams(url).get("webAppsmallImg"));
                String appId = decodeParam(parseParams(url).get("appId"));
                String callbackUrl= decodeParam(parseParams(url).get("callbackUrl"));
                String state= decodeParam(parseParams(url).get("state"));


                LogUtils.debug("zhongxiong", "openApp: " + webAppName +","+webAppSmallImg+","+decode);


                AuthorDialog authorDialog = new AuthorDialog(mContext);
                authorDialog.setAppInfo(webAppName, webAppSmallImg);
                authorDialog.setOnAuthorListener(new AuthorDialog.OnAuthorListener() { //弹框交互
                    @Override
                    public void onAgree() {
                        loginWithAuth(appId,callbackUrl,state,decode);
                    }

                    @Override
                    public void onRefuse() {
                        finish();
                    }
                });
                // Touching outside the dialog does not close it, so the user has to agree (log in)
                // or refuse (close the activity).
                authorDialog.setCanceledOnTouchOutside(false);

                // The saved flag is set by loginWithAuth after a successful login for this user
                // and appId, so a returning user skips both the server check and the dialog.
                if (PreferenceHelper.getBoolean(mContext, LoginUserHelper.getSelf(MyApplication.getInstance()).getUserId() + appId + e.b())) {
                    loginWithAuth(appId,callbackUrl,state,decode);
                } else {
                    checkAuthorization(appId,callbackUrl,authorDialog,state,decode);
                }
                return 5;
            }
            // 以下固定写法H5跳转微信、支付宝等app
            if (!url.startsWith("http") && !url.startsWith("https") && !url.startsWith("ftp")) {
                Uri uri = Uri.parse(url);
                String host = uri.getHost();
                String scheme = uri.getScheme();
                // A scheme with no host, such as "tel:123", fails this check and falls through to
                // return 4, so the WebView is asked to load it.
                if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(scheme)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // Without a matching activity nothing is started and 2 is returned, so the
                    // page stays put.
                    if (AppUtils.isIntentAvailable(this, intent)) {
                        startActivity(intent);
                        return 1;
                    } else {
                        return 2;
                    }
                }
            }
            return 4;
        } catch (Exception e) {
            // Any failure during parsing or decoding yields 3, and the URL is then not loaded.
            return 3;
        }
    }

    /**
     * Null passes through, so missing parameters stay null rather than throwing.
     */
    private static String decodeParam(String value) throws java.io.UnsupportedEncodingException {
        return value == null ? null : URLDecoder.decode(value, "UTF-8");
    }

    // 将游戏分享内容存为消息，并打开消息转发页面
    private void shareToChat(String title, String desc, String link, String imgUrl) {
        ChatMessage shareMsg = new ChatMessage();
        String strings = ShareContentUtils.buildShareContent(title, desc, link, imgUrl);
        shareMsg.setType(82);
        shareMsg.setContent(strings);
        // Removing the dashes from a random UUID gives a 32-character hex id for the message.
        shareMsg.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        shareMsg.setTimeSend(TimeUtils.getCurrentTime());

        // The forwarding screen opens only if the message was stored; when the save fails the
        // share is silently dropped.
        boolean isSuccess = ChatMessageDao.getInstance().saveNewSingleChatMessage("10010", shareMsg);
        if (isSuccess) {
            Intent intent = new Intent(GameWebActivity1.this, InstantMessageActivity.class);
            intent.putExtra("toUserId", chatTargetUserId);
            intent.putExtra("isWeb", true);
            // The next screen receives the new message's packet id.
            intent.putExtra("messageId", shareMsg.getPacketId());
            startActivity(intent);
        }
    }


public class GameJsBridge {
        /**
         * 关闭游戏
         * 游戏通过js_sdk 关闭游戏时回调，如不关闭则不调用
         */
        @JavascriptInterface
        public void close(String code, String message) {
            // Any code other than "success" is ignored and the game stays open.
            if (code.equals("success")) {
                ToastUtils.showToast(GameWebActivity1.this, message);
                finish();
            }
        }

        /**
         * 发送appid
         * 游戏发送appid，用于验证游戏域名
         */
        @JavascriptInterface
        public void jsSendAppId(String data) {
            JSONObject jsonObject = JSON.parseObject(data);
            String appId = jsonObject.getString("appId");
            // The check is made against pageUrl, the URL this activity was started with, not
            // against whatever page is currently shown.
            verifyGameUrl(appId, pageUrl);
        }

        /**
         * 分享游戏
         * data类型：object
         * title：分享标题
         * brief：描述
         * shareUrl： H5游戏页链接
         * imgUrl：分享图标
         * appId:游戏编号
         */
        @JavascriptInterface
        public void shareGame(String data) {
            JSONObject jsonObject = JSON.parseObject(data);

            String title = jsonObject.getString("title");
            String brief = jsonObject.getString("brief");
            String shareUrl = jsonObject.getString("shareUrl");
            String imgUrl = jsonObject.getString("imgUrl");
            String appId = jsonObject.getString("appId");


            LogUtils.info("shareGame" + "回调:",
                    "title:" + title + "desc:" + brief + "link:" + shareUrl + "imgUrl:" + imgUrl + "appId:" + appId);

            // Until jsSendAppId has been verified, gameHost is null, so every share request gets
            // the refusal toast. The appId field in the payload is only logged.
            if (isGameLink(shareUrl)) {
                shareToChat(title, brief, shareUrl, imgUrl);
            } else{
                ToastUtils.showToast(mContext,"游戏违规，不能分享");
            }
        }

        /**
         * 返回游戏首页
         * 游戏调用该方法关闭当前页面
         */
        @JavascriptInterface
        public void backGameHome() {
            finish();
        }
    }

    private boolean isGameLink(String link) {
        if (TextUtils.isEmpty(gameHost) || TextUtils.isEmpty(link)) {
            return false;
        }
        // Only the host is compared, so scheme, port and path do not matter.
        String host = Uri.parse(link.trim()).getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        String expected = gameHost.toLowerCase(Locale.ROOT);
        // Matches the host itself or any subdomain. With gameHost "a.b", host "x.a.b" passes but
        // "xa.b" fails because of the leading dot.
        return host.equals(expected) || host.endsWith("." + expected);
    }

    /**
     * Asynchronous: gameHost is set only once the response arrives, so a share request sent before
     * then is refused.
     */
    private void verifyGameUrl(String appId,String pageUrl){
        YuewanSDK.verifyGameUrlAuth(appId, pageUrl)
                .subscribe((Consumer<ApiResponse<String>>) this::onUrlVerified,
                        GameWebActivity1.this::onVerifyError);
    }

    private void onUrlVerified (ApiResponse response) throws Exception{
        // The host is taken from the WebView's current original URL when the response arrives, not
        // from the pageUrl that was sent for verification.
        if (response.getResultCode() ==1){
            gameHost = Uri.parse(webView.getOriginalUrl()).getHost();
        } else {
            // An empty host, like null, makes isGameLink refuse every link.
            gameHost = "";
        }

    }

    /**
     * Also used as the error handler for loginWithAuth; it only shows a generic error toast.
     */
    private void onVerifyError (Throwable throwable) throws Exception{
        ToastUtils.showErrorToast(mContext);
    }

    /**
     * Server status 1 means the user already authorised this appId, so login proceeds without
     * asking; status 0 means consent is needed, so the dialog is shown. The dialog is not shown
     * while the activity is finishing.
     */
    @SuppressLint("CheckResult")
    private void checkAuthorization(String appId,String callbackUrl, AuthorDialog authorDialog,String state,String decode) {
        YuewanSDK.checkUseAuthOpen(appId)
                .subscribe((Consumer< ApiResponse<UserOauthBean> >) response -> {
                            if (response.getResultCode() == 1) {
                                if (response.getData().getStatus() == 1) {
                                    loginWithAuth(appId,callbackUrl,state,decode);
                                } else if (response.getData().getStatus() == 0) {
                                    if(!isFinishing()) {
                                        authorDialog.show();
                                    }
                                } else {
                                    // Any other status shows the server's message, and neither
                                    // login nor the dialog follows.
                                    ToastUtils.showToast(mContext, response.getResultMsg());
                                }
                            } else {
                                ToastUtils.showToast(mContext, response.getResultMsg());
                            }
                        },
                        throwable -> {
                            // A failed check falls back to asking the user, rather than blocking
                            // login.
                            if (!isFinishing()) {
                                authorDialog.show();
                            }
                        });
    }

    /**
     * Calls the login endpoint and, on success, sends the WebView to the returned callback with
     * the auth code. The callbackUrl and state parameters go to the request; the redirect uses the
     * values from the response.
     */
    @SuppressLint("CheckResult")
    private void loginWithAuth(String appId,String callbackUrl,String state,String decode) {
        YuewanSDK.authWebViewLogin(appId,callbackUrl,state)
                .subscribe((Consumer<String>) json -> {
                            try {

                                JSONObject jsonObject = JSON.parseObject(json);
                                LogUtils.info("onResponse", "onResponse: resultCode=" + jsonObject.o("resultCode"));
                                if (1 == (jsonObject.o("resultCode"))) {
                                    // Saves the per-user, per-appId flag that lets handleUrl skip
                                    // the check and the dialog next time.
                                    PreferenceHelper.putBoolean(mContext, LoginUserHelper.getLoginUser(mContext).getUserId() + appId +
                                            e.b(), true);

                                    // For data callbackUrl X, code C and state S, the page loads
                                    // "X?code=C&state=S".
                                    String url = jsonObject.getJSONObject("data").getString("callbackUrl") +
                                            "?" + "code=" + jsonObject.getJSONObject("data").getString("code") +
                                            "&" + "state=" + jsonObject.getJSONObject("data").getString("state");

                                    // The request carries a fixed user-agent header instead of the
                                    // WebView's modified one.
                                    Map<String, String> header = new HashMap<>(1);
                                    header.put("user-agent", "app-shikuimapp");
                                    webView.loadUrl(url, header);
                                }
                            } catch (Exception e) {
                                LogUtils.error(TAG, e.getMessage());
                                ToastUtils.showErrorToast(mContext);
                            }
                        },
                        GameWebActivity1.this::onVerifyError);

    }


    private void animateProgress(int newProgress) {
        // Animates from lastProgress to newProgress over 300 ms, slowing toward the end, so the
        // jumps between progress callbacks look smooth.
        ObjectAnimator progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", lastProgress,
                newProgress);
        progressAnimator.setDuration(300);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
    }

    /**
     * Fades the bar out over 1.5 s while filling it to 100, then hides and resets it for the next
     * page load.
     */
    private void fadeOutProgress(int progress) {
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(progressBar, "alpha", 1.0f, 0.0f);
        alphaAnimator.setDuration(1500);
        alphaAnimator.setInterpolator(new DecelerateInterpolator());
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animFraction = animation.getAnimatedFraction();
                // Fills linearly toward 100. For progress 60 at fraction 0.5, p = 60 + 40 × 0.5 =
                // 80; at 100 the difference is 0 and the bar stays full.
                int diffProgress = 100 - progress;
                int p = (int) (progress + diffProgress * animFraction);
                progressBar.setProgress(p);
            }
        });
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Resetting the bar to 0 means the next load's animation starts from empty.
                progressBar.setProgress(0);
                progressBar.setVisibility(View.INVISIBLE);
                // Cleared only after the fade ends, so a 100% callback that arrives mid-fade does
                // not start a second fade.
                progressFinished = false;
            }
        });
        alphaAnimator.start();
    }

    /**
     * Back is consumed and does nothing; other keys return false without calling super. The page
     * can still be left through the back button, close, or backGameHome.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
