/*
 * Runs the launch sequence that decides where the app opens. onCreate hands shared text to another
 * screen and drops duplicate launches. It then fetches the remote config, or reads the saved one
 * when offline; setConfig may block this version, and otherwise each path ends in ready. ready
 * needs every permission in permissionsMap before a splash ad is requested, and the ad's error,
 * timeout, skip or end leads to hasAllReady. That routes a deep link carrying credentials to quick
 * login and everything else to jump, which picks the logged-in or tourist path to MainActivity; a
 * login event from EventBus closes this screen at any point.
 */
package com.evrinia.yueliao;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.AdaptScreenUtils;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.evrinia.yueliao.module_base.BaseApplication;
import com.evrinia.yueliao.module_base.EventBusHelper;
import com.evrinia.yueliao.module_base.LoginHelper;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.bean.VersionInfo;
import com.evrinia.yueliao.module_base.base.config.AppConfig;
import com.evrinia.yueliao.module_base.base.config.ConfigBean;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.crash.ReportUtil;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.mvp.contract.VersionContract;
import com.evrinia.yueliao.module_base.base.mvp.presenter.VersionPresenter;
import com.evrinia.yueliao.module_base.base.okhttp.callback.BaseCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.okhttp.utils.HttpUtil;
import com.evrinia.yueliao.module_base.base.util.AdUtils;
import com.evrinia.yueliao.module_base.base.util.DialogUtil;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.peimisson.PermissionUtil;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;
import com.evrinia.yueliao.module_base.base.util.sp.SharedPreferenceUtil;
import com.evrinia.yueliao.module_base.base.util.tools.DeviceInfoUtil;
import com.evrinia.yueliao.module_base.base.util.tools.NetWorkUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ScreenUtil;
import com.evrinia.yueliao.module_base.base.util.tools.SystemUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.base.view.dialog.SelectionFrameDialog;
import com.evrinia.yueliao.module_base.base.view.dialog.TipDialog;
import com.evrinia.yueliao.module_base.funtion.share.ShareNearChatFriendActivity;
import com.evrinia.yueliao.module_base.funtion.user.utils.UserInfoUtil;
import com.evrinia.yueliao.module_login.login.QuickLoginAuthority;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;

@Route(path = "/main/SplashActivity")  // 必须标明注解
public class SplashActivity extends BaseActivity implements VersionContract, PermissionUtil.OnRequestPermissionsResultCallbacks {

    /**
     * Used both for the permission request and for the settings screen opened from the denial
     * dialog, so a result with this code re-enters ready.
     */
    private static final int REQUEST_CODE = 0;

    /**
     * 需要申请的权限及其说明
     */
    private final Map<String, Integer> permissionsMap = new HashMap<>();
    /**
     * Only quick assigns this field; jump and touristJumpMainActivity build their own local
     * intents.
     */
    private Intent intent;
    /**
     * At most one denial dialog is kept; a new denial dismisses the previous one before showing
     * its own.
     */
    private SelectionFrameDialog mTipDialog;

    private VersionPresenter mVersionPresenter;
    private FrameLayout mSplashContainer;
    private static final String TAG = "SplashActivity";

    /**
     * The keys are exactly the permissions requested, and the values are string resources that
     * name denied ones. Read and write storage share one label, as do coarse and fine location, so
     * the denial message names each group once.
     */
    public SplashActivity() {
        permissionsMap.put(Manifest.permission.READ_PHONE_STATE, R.string.permission_phone_status);
        permissionsMap.put(Manifest.permission.READ_EXTERNAL_STORAGE, R.string.permission_storage);
        permissionsMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.permission_storage);
        permissionsMap.put(Manifest.permission.ACCESS_COARSE_LOCATION, R.string.permission_location);
        permissionsMap.put(Manifest.permission.ACCESS_FINE_LOCATION, R.string.permission_location);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.anim_not_change, R.anim.anim_not_change);
        // Scales layout units to a 1920-wide design before the content view is inflated.
        AdaptScreenUtils.adaptWidth(getResources(), 1920);
        // permitAll lifts the StrictMode thread checks, so disk or network work on the main thread
        // is not flagged.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        LogUtil.i("onCreate1:" + System.currentTimeMillis());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        LogUtil.d("onCreate: " + SplashActivity.class.getSimpleName());
        LogUtil.d("uriString: " + getIntent().toUri(Intent.URI_INTENT_SCHEME));

        String toUserId = getIntent().getStringExtra("toUserId");
        String roomJid = getIntent().getStringExtra("roomJid");
        String action = getIntent().getAction();

        // Any incoming text share is forwarded with all its extras to ShareNearChatFriendActivity,
        // skipping config, permissions and ads.
        if (getIntent().hasExtra(Intent.EXTRA_TEXT)) {
            // 分享到-附近的聊天
            Intent intent1 = getIntent();
            intent1.setClass(mContext, ShareNearChatFriendActivity.class);
            startActivity(intent1);
            finish();
            return;
        }

        // A launch with an action that is not a share and names no chat target counts as a
        // relaunch. If it only brought an existing task to the front, or this activity is not the
        // task root, the splash closes so the running app is shown. Launches with ACTION_SEND,
        // toUserId or roomJid skip these checks.
        if (!TextUtils.isEmpty(action) &&
                !Intent.ACTION_SEND.equals(action) && TextUtils.isEmpty(toUserId) && TextUtils.isEmpty(roomJid)) {
            if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                finish();
                return;
            }
            if (!isTaskRoot()) {
                finish();
                return;
            }
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.activity_splash);
        mSplashContainer = findViewById(R.id.splash_container);


        mVersionPresenter = new VersionPresenter(this);
        // Online, setConfig runs later from the HTTP callback; offline it runs now with the saved
        // config, which may be null.
        if (NetWorkUtil.isConnected(this)) {
            // 当前网络处于联网状态
            getConfig();
        } else {
            setConfig(CoreManager.readConfigBean());
        }
        // 监听登录的事件
        EventBusHelper.register(this);
    }

    /**
     * Runs on the main thread when another screen reports a login, closing the splash.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void EventHasLogin(EventMessageObj.EventHasLogin event) {
        finish();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to PermissionUtil with this activity as its
        // OnRequestPermissionsResultCallbacks listener.
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms, boolean hasAllPermission) {
        // Only a full grant continues to the splash ad; a partial grant does nothing more here.
        // The statistics row below is written on every grant callback.
        if (hasAllPermission) {
            ready();
        }

        //消息通知权限埋点
        BaseApplication.getDao().addData("data_statistcal_tb", "Event_OpenMessageNotificationSwitch_Authorization", "33", "", "0", "0", "0", "0");
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms, boolean hasPermission) {
        // A null or empty denial list shows no dialog.
        if (perms != null && perms.size() > 0) {
            Set<String> permsSet = new HashSet<>();
            for (int i = 0; i < perms.size(); ++i) {
                // The set merges permissions that share a label; for example, denied READ and
                // WRITE external storage give a single storage entry in join.
                permsSet.add(getString(permissionsMap.get(perms.get(i))));
            }
            String join = TextUtils.join(", ", permsSet);

            PermissionUtil.deniedRequestPermissionsAgain(this, perms.toArray(new String[perms.size()]));

            if (mTipDialog != null) {
                mTipDialog.dismiss();
                mTipDialog = null;
            }
            mTipDialog = new SelectionFrameDialog(this);
            mTipDialog.setSomething(null, "为确保帐号安全，使用悦玩前，需开启" + join + "权限，是否去开启", new SelectionFrameDialog.OnSelectionFrameClickListener() {
                @Override
                public void cancelClick() {
                    System.exit(0);
                }

                @Override
                public void confirmClick() {
                    // Opens this app's settings page; coming back arrives in onActivityResult with
                    // REQUEST_CODE, which calls ready and checks the permissions again.
                    PermissionUtil.startApplicationDetailsSettings(SplashActivity.this, REQUEST_CODE);
                }
            });
            mTipDialog.setCanceledOnTouchOutside(false);
            // Neither back nor an outside touch closes the dialog, so the user must pick one of
            // the two buttons.
            mTipDialog.setCancelable(false);
            mTipDialog.show();
        }
    }

    /**
     * 屏蔽back
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and does nothing on this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the settings screen, whatever resultCode, runs the permission check
        // again.
        if (requestCode == REQUEST_CODE) {
            ready();
        }
    }

    /**
     * 获取配置
     */
    private void getConfig() {

        // The request carries the client type, device model and app version code as parameters,
        // and the URL is also attached to crash reports through ReportUtil.
        String url = AppConfig.readConfigUrl(mContext);
        LogUtil.i("开始网络请求：读取默认配置==url" + url);
        Map<String, String> params = new HashMap<>();
        params.put("clientType", "android");
        params.put("model", DeviceInfoUtil.getModel());
        params.put("versionCode", String.valueOf(DeviceInfoUtil.getVersionCode(this)));

        ReportUtil.putUserData("configUrl", url);

        HttpUtil.get().url(url).params(params).build().execute(new BaseCallback<ConfigBean>(ConfigBean.class) {
            @Override
            public void onResponse(ObjectResult<ConfigBean> result) {
                ConfigBean configBean;
                LogUtil.i("onCreate3:" + System.currentTimeMillis());
                // A null result, missing data or a non-success code all fall back to the config
                // saved by an earlier run, which may be null; setConfig handles that case.
                if (result == null || result.getData() == null || result.getResultCode() != Result.CODE_SUCCESS) {
                    LogUtil.i("获取网络配置失败，使用已经保存了的配置");
                    configBean = CoreManager.readConfigBean();
                } else {
                    LogUtil.i("获取网络配置成功，使用服务端返回的配置并更新本地配置");
                    configBean = result.getData();
                    // The address is stored under cluster_area only when non-empty, so an empty
                    // address keeps the one stored before.
                    if (!TextUtils.isEmpty(configBean.getAddress())) {
                        SPUtils.putString(SplashActivity.this, "cluster_area", configBean.getAddress());
                    }
                    // A good response replaces the saved config, so later offline starts use it.
                    CoreManager.saveConfigBean(configBean);
                }
                setConfig(configBean);
            }

            @Override
            public void onError(Call call, Exception e) {
                LogUtil.i("onCreate4:" + System.currentTimeMillis());
                LogUtil.i("获取网络配置失败，使用已经保存了的配置:" + e.getMessage());
                // A network failure takes the same fallback as a bad response.
                ConfigBean configBean = CoreManager.readConfigBean();
                setConfig(configBean);
            }
        });
    }

    /**
     * Falls back from the given config to the built-in default; if both are null, a tip dialog is
     * shown and startup stops there. Otherwise the installed version is checked against
     * androidDisable, and an unblocked start reaches ready, directly when offline or through the
     * version request when online.
     */
    private void setConfig(ConfigBean configBean) {
        if (configBean == null) {
            configBean = CoreManager.getDefaultConfig(this);
            if (configBean == null) {
                // 内置的默认配置也不可用
                DialogUtil.tip(this, getString(R.string.tip_get_config_failed));
                return;
            }
            // 保存默认的配置
            CoreManager.saveConfigBean(configBean);
        }

        // An empty androidDisable skips the block check; when blockVersion returns true this
        // method ends and the dialog closes the app.
        if (TextUtils.isEmpty(configBean.getAndroidDisable()) || !blockVersion(configBean.getAndroidDisable(), configBean.getAndroidAppUrl())) {
            // 检测本地版本与服务器返回版本
            if (!NetWorkUtil.isConnected(this)) {
                // 处于断网状态(没有网络连接),直接向下执行
                ready();
            } else {
                // 处于联网状态，检测最新版本
                mVersionPresenter.getVersionInfo();
            }
        }
    }

    private boolean blockVersion(final String androidDisable, final String androidAppUrl) {
        // Only a positive result from SystemUtil.compare of the installed version name with
        // androidDisable lets startup continue; zero or negative blocks this version.
        int compare = SystemUtil.compare(DeviceInfoUtil.getVersionName(this), androidDisable);
        if (compare > 0) {
            return false;
        }
        // 挡掉当前版本
        // 提示用户更新并跳转到更新界面
        TipDialog tipDialog = new TipDialog(this);
        tipDialog.setTip(getString(R.string.tip_version_disabled));
        // When the tip is dismissed, the app URL is opened by whatever handles ACTION_VIEW, with
        // any failure such as a missing handler ignored, and the app is torn down either way.
        tipDialog.setOnDismissListener(dialog -> {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(androidAppUrl));
                startActivity(intent);
            } catch (Exception ignored) {
            }
            finish();
            YLApplication.getInstance().destory();
        });
        tipDialog.show();
        return true;
    }


    /**
     * Entered from setConfig when offline, from the version callback, after a full permission
     * grant and on return from settings, so it can run more than once. The ad is requested only
     * when requestPermissions returns true.
     */
    private void ready() {
        LogUtil.i("onCreate5:" + System.currentTimeMillis());
        if (requestPermissions()) {
            // 权限同意后请求广告
            splashAd();
        }
    }

    /**
     * Every outcome of the splash ad ends in hasAllReady: a load error, a timeout, an unusable
     * view, a skip, or the ad's time running out.
     */
    private void splashAd() {
        AdUtils.showSplashAd(this, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d(TAG, "Callback --> " + "code:" + code + ",message:" + message);
                hasAllReady();
            }

            @Override
            public void onTimeout() {
                Log.d(TAG, "Callback --> " + "onTimeout:");
                hasAllReady();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                Log.d(TAG, "Callback --> " + "onSplashAdLoad:");
                View view = ad.getSplashView();
                // The ad is shown only if its view exists, the container was inflated and this
                // activity is not finishing; otherwise routing happens at once.
                if (view != null && null != mSplashContainer && !SplashActivity.this.isFinishing()) {
                    try {
                        // 通过反射下移倒计时控件
                        Class dspRegisterUtilsClazz = Class.forName("com.bytedance.sdk.openadsdk.component.splash.TsView");
                        Method method = dspRegisterUtilsClazz.getDeclaredMethod("getCountDownView");
                        method.setAccessible(true);

                        View countDownView1 = (View) method.invoke(view);
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) countDownView1.getLayoutParams();
                        layoutParams.topMargin = ScreenUtil.dp2px(SplashActivity.this, 54);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mSplashContainer.removeAllViews();
                    // 把广告显示到界面上
                    mSplashContainer.addView(view);
                    Log.d(TAG, "Callback --> " + "getHeight:" + view.getHeight());
                    Log.d(TAG, "Callback --> " + "getWidth:" + view.getWidth());
                } else {
                    hasAllReady();
                }
                // The listener is attached even when the view was not shown; its skip and
                // time-over callbacks also call hasAllReady.
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {


                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.d(TAG, "onAdClicked");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.d(TAG, "onAdShow");
                    }

                    @Override
                    public void onAdSkip() {
                        Log.d(TAG, "onAdSkip");
                        hasAllReady();
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.d(TAG, "onAdTimeOver");
                        hasAllReady();
                    }
                });
            }
        });
    }

    private void hasAllReady() {
        // A launch URI with non-empty apiKey, appSecret and url goes to quick login; a URI missing
        // any of them, or no URI at all, goes to jump.
        Uri uri = getIntent().getData();
        if (uri != null) {
            String apiKey = uri.getQueryParameter("apiKey");
            String secret = uri.getQueryParameter("appSecret");
            String url = uri.getQueryParameter("url");
            if (TextUtils.isEmpty(apiKey) || TextUtils.isEmpty(secret) || TextUtils.isEmpty(url)) {
                jump();
            } else {
                quick(uri);
            }
        } else {
            jump();
        }
    }

    private boolean requestPermissions() {
        // Asks for every key of permissionsMap under REQUEST_CODE; ready continues only on a true
        // result.
        return PermissionUtil.requestPermissions(this, REQUEST_CODE, permissionsMap.keySet().toArray(new String[0]));
    }

    /**
     * 需要外部调用,跳转到快速登陆授权页面
     */
    private void quick(Uri uri) {

        // The three values are forwarded under the same names to QuickLoginAuthority; an empty url
        // or appSecret opens MainActivity instead.
        String apiKey = uri.getQueryParameter("apiKey");
        String secret = uri.getQueryParameter("appSecret");
        String url = uri.getQueryParameter("url");
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(secret)) {
            intent = new Intent(this, MainActivity.class);
        } else {
            intent = new Intent(this, QuickLoginAuthority.class);
            // 授权页的数据
            intent.putExtra("apiKey", apiKey);
            intent.putExtra("appSecret", secret);
            intent.putExtra("url", url);
        }
        LogUtil.i("quick: " + apiKey + " , " + url);
        startActivity(intent);
        finish();
    }

    /**
     * 判断用户是否登录，如果登录直接跳到MainActivity
     */
    @SuppressLint("NewApi")
    private void jump() {
        // Ad callbacks can arrive after this activity is destroyed, for example after a login
        // event has finished it; routing is skipped then.
        if (isDestroyed()) {
            // 当前页面已经被销毁
            return;
        }
        // The user state returned by LoginHelper picks the route: 2, 3 and 5 open MainActivity for
        // the existing user unless the login_conflict flag is stored, and 0, 1 or any other value
        // take the tourist route.
        int type = LoginHelper.prepareUser(mContext);
        Intent intent = new Intent();

        switch (type) {
            case 2:
            case 3:
            case 5:
                if (SPUtils.getBoolean(SplashActivity.this, "login_conflict", false)) {
                    // 登陆冲突，直接去首页走游客登陆
                    touristJumpMainActivity(intent);
                    return;
                } else {
                    // An incoming intent with a MIME type is reused as it is, so its data and
                    // extras reach MainActivity; otherwise the fresh intent is used.
                    if (getIntent() != null && !TextUtils.isEmpty(getIntent().getType())) {
                        intent = getIntent();
                    }
                    intent.setClass(mContext, MainActivity.class);

                    // The chat extras are copied whenever toUserId or roomJid is present, together
                    // with objectId, isGroup and type, so they also reach MainActivity through a
                    // fresh intent.
                    if (!TextUtils.isEmpty(getIntent().getStringExtra("toUserId")) || !TextUtils.isEmpty(getIntent().getStringExtra("roomJid"))) {
                        intent.putExtra("toUserId", getIntent().getStringExtra("toUserId"));
                        intent.putExtra("roomJid", getIntent().getStringExtra("roomJid"));
                        intent.putExtra("objectId", getIntent().getStringExtra("objectId"));
                        intent.putExtra("isGroup", getIntent().getStringExtra("isGroup"));
                        intent.putExtra("type", getIntent().getStringExtra("type"));
                    }
                    LogUtil.i("onCreate6:" + System.currentTimeMillis());
                    startActivity(intent);
                    finish();
                }
                break;
            case 0:
            case 1:
            default:
                touristJumpMainActivity(intent);
                break;
        }
    }

    private void touristJumpMainActivity(Intent intent) {
        // 跳转到主页,使用游客登录
        intent.setClass(mContext, MainActivity.class);
        // The login user is set twice: with the registration result when the subscription emits,
        // and right away with the public account from UserInfoUtil. Which one remains depends on
        // when the subscription emits; a registration error is only logged.
        BaseHttpManager.userRegisterTourist()
                .subscribe(result -> LoginHelper.setLoginUser(ModuleBase.getContext(), "", "", result.getData()), e -> {
                    LogUtil.i(e.getMessage());
                });
        LoginHelper.setLoginUser(ModuleBase.getContext(), "", "", UserInfoUtil.getPublicAccount());
        startActivity(intent);
        finish();
    }

    @Override
    public void getVersionInfo(ObjectResult<VersionInfo> result) {
        // Version info is saved only for a successful response with data, but ready runs in every
        // case, so a failed version check does not stop startup.
        if (result != null && result.getResultCode() == Result.CODE_SUCCESS && result.getData() != null) {
            SharedPreferenceUtil.saveVersionInfo(mContext, result.getData());
        }
        ready();
    }

    @Override
    public void startActivity(Intent intent) {
        // Every intent started through this activity is marked StartFromSplash, including the
        // share forward and the update link.
        intent.putExtra("StartFromSplash", true);
        super.startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
        // Each close of this screen uses the same no-change animation as the opening in onCreate.
        overridePendingTransition(R.anim.anim_not_change, R.anim.anim_not_change);
    }

}
