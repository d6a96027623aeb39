/*
 * Runs the app's login flows (SMS code request, code login, password login, QQ and WeChat login)
 * and the static registration upload. Each public entry point wraps one HTTP call in an Observable
 * built with Observable.create. That Observable does its work on the io scheduler and delivers
 * results on the Android main thread. The public methods show a progress dialog on subscribe,
 * dismiss it when the result arrives, and then route by the response. They go to loginSuccess to
 * persist the session and leave the login screens, to the bind-phone screen, or to the basic-info
 * registration screen. Every instance holds only a weak reference to the calling Activity, and it
 * casts that reference to FragmentActivity whenever it needs a fragment manager for dialogs.
 */
package com.evrinia.yueliao.module_login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.evrinia.yueliao.module_base.LoginHelper;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.db.helper.SQLiteHelper;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.OkHttpHelper;
import com.evrinia.yueliao.module_base.base.okhttp.callback.BaseCallback;
import com.evrinia.yueliao.module_base.base.okhttp.callback.ResultCallback;
import com.evrinia.yueliao.module_base.base.okhttp.request.RequestParams;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.okhttp.utils.HttpUtil;
import com.evrinia.yueliao.module_base.base.util.DestroyActivityUtil;
import com.evrinia.yueliao.module_base.base.util.DialogUtil;
import com.evrinia.yueliao.module_base.base.util.decode.Md5Util;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;
import com.evrinia.yueliao.module_base.base.util.tools.AppUtil;
import com.evrinia.yueliao.module_base.base.util.tools.DeviceInfoUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.dialog.SelectionFrameDialog;
import com.evrinia.yueliao.module_base.base.webview.WebViewUtil;
import com.evrinia.yueliao.module_base.funtion.user.MultiAccountHelper;
import com.evrinia.yueliao.module_base.funtion.user.bean.CodeBean;
import com.evrinia.yueliao.module_base.funtion.user.bean.LoginRegisterResult;
import com.evrinia.yueliao.module_base.funtion.user.utils.PrivacySettingUtil;
import com.evrinia.yueliao.module_login.account.BindAndChangePhoneActivity;
import com.evrinia.yueliao.module_login.data.DataDownloadActivity;
import com.evrinia.yueliao.module_login.register.EditBasicInfoActivity;
import com.evrinia.yueliao.module_login.register.RegisterActivity;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;

/**
 * 限制：getInstance 传入的Activity 必须是FragmentActivity 的子类
 */
public class LoginHttpManager {

    /**
     * Callback for loginByPassword: onSucceed and onFailed are only ever called with an empty
     * string, and onErrorUser only fires when the user confirms the dialog shown for result codes
     * 1040101 or 1040307.
     */
    public interface LoginPswListener {
        void onSucceed(String errMsg);

        void onFailed(String errMsg);

        void onErrorUser();
    }

    /**
     * Callback for requestAuthCode: onSucceed receives the CodeBean's havePassword value rather
     * than a message, while onFailed receives the server message or a fixed fallback text.
     */
    public interface CodeGetListener {
        void onSucceed(String errMsg);

        void onFailed(String errMsg);
    }

    /**
     * 验证码登录结果回调
     */
    public interface OnVerifyCodeListener {
        void onVerifyCodeSuccess();

        /**
         * Receives the server message, the localized login_failed text when the server sent none,
         * or an empty string after a network error.
         */
        void onVerifyCodeFailed(String errMsg);
    }

    /**
     * Weak so a pending request does not keep a finished Activity alive; most callbacks re-read it
     * and skip UI work when it has been cleared.
     */
    private WeakReference<Activity> mActivityRef;

    /**
     * Builds a new manager on every call, so nothing is shared between callers; the activity must
     * be a FragmentActivity because the callbacks cast it for dialog handling.
     */
    public static LoginHttpManager getInstance(Activity activity) {
        return new LoginHttpManager(activity);
    }

    private LoginHttpManager(Activity activity) {
        mActivityRef = new WeakReference<>(activity);
    }

    /**
     * 获取验证码
     *
     * @param areaCode  例如：中国 +86
     * @param telephone 手机号
     * @param openId    第三方登录成功之后的openId  若通过手机号登录无该字段
     * @param type      第三方登录时的类型 例如微信 QQ
     */
    @SuppressLint("CheckResult")
    public void requestAuthCode(String areaCode, String telephone, String openId, String type, CodeGetListener listener) {
        // doOnSubscribe sits downstream of subscribeOn/observeOn, so it runs on the thread that
        // calls subscribe, and the dialog is shown before the io work starts.
        requestCode(areaCode, telephone, openId, type)
                .doOnSubscribe(disposable -> {
                    if (mActivityRef.get() != null) {
                        DialogUtil.showMessageProgressDialog(((FragmentActivity) mActivityRef.get())
                                        .getSupportFragmentManager(),
                                "正在请求验证码...");
                    }
                })
                .subscribe(objectResult -> {
                    final FragmentActivity activity = (FragmentActivity) mActivityRef.get();
                    if (activity != null) {
                        DialogUtil.dismissProgressDialog(activity.getSupportFragmentManager());
                    }
                    if (objectResult.getResultCode() == Result.CODE_SUCCESS) {
                        // Passes the havePassword field of the response data, not a message, to
                        // the listener.
                        listener.onSucceed(objectResult.getData().getHavePassword());
                    } else {
                        // A blank server message is replaced with the fixed failure text, so the
                        // listener never gets an empty string here.
                        String errMsg = TextUtils.isEmpty(objectResult.getResultMsg()) ?
                                "验证码获取失败" :
                                objectResult.getResultMsg();
                        listener.onFailed(errMsg);
                    }
                }, throwable -> {
                    // On a network error the listener is not called at all; only the dialog is
                    // dismissed and a network-error toast shown.
                    final FragmentActivity activity = (FragmentActivity) mActivityRef.get();
                    if (activity != null) {
                        DialogUtil.dismissProgressDialog(activity.getSupportFragmentManager());
                        ToastUtil.showNetError(activity);
                    }
                });
    }

    /**
     * Builds the GET parameters for the SMS code request. Spaces are stripped from the phone
     * number, so "138 0000 0000" is sent as "13800000000", and a null or empty openId or type is
     * sent as an empty string.
     */
    private Observable<ObjectResult<CodeBean>> requestCode(String areaCode, String telephone,
                                                           String openId, String type) {
        return Observable.create((ObservableOnSubscribe<ObjectResult<CodeBean>>) emitter -> {
            LogUtil.i("开始网络请求：requestAuthCode()");
            Map<String, String> params = new HashMap<>();
            params.put("language", Locale.getDefault().getLanguage());
            params.put("areaCode", areaCode);
            params.put("telephone", telephone.replace(" ", ""));
            params.put("openId", TextUtils.isEmpty(openId) ? "" : openId);
            params.put("type", TextUtils.isEmpty(type) ? "" : type);
            String url = CoreManager.getConfig().SEND_LOGIN_CODE;
            // The BaseCallback either emits the parsed result followed by completion, or converts
            // the HTTP failure into an error; both reach the subscriber on the main thread.
            HttpUtil.get().url(url)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<CodeBean>(CodeBean.class) {

                        @Override
                        public void onResponse(ObjectResult<CodeBean> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            // Only the exception's message survives; the original type and stack
                            // trace are not passed on.
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 通过验证码登录
     */
    @SuppressLint("CheckResult")
    public void loginByCode(String authCode, String auth, String type, String openId,
                            String mobile, OnVerifyCodeListener listener) {
        // Unlike the other entry points, this doOnSubscribe casts the referenced activity without
        // a null check.
        loginByCode(authCode, auth, type, openId, mobile)
                .doOnSubscribe(disposable ->
                        DialogUtil.showMessageProgressDialog(((FragmentActivity) mActivityRef.get())
                                .getSupportFragmentManager(), "正在登录..."))
                .subscribe(objectResult -> {
                    FragmentActivity activity = (FragmentActivity) mActivityRef.get();
                    if (activity != null) {
                        DialogUtil.dismissProgressDialog(activity.getSupportFragmentManager());
                    }
                    // Success requires a non-null result, non-null data and the success code;
                    // anything else takes the failure branch below.
                    if (objectResult != null && objectResult.getData() != null
                            && objectResult.getResultCode() == Result.CODE_SUCCESS) {
                        // Closes any open BindAndChangePhoneActivity by name before the listener
                        // and navigation run.
                        DestroyActivityUtil.destoryActivity("BindAndChangePhoneActivity");
                        if (listener != null) {
                            listener.onVerifyCodeSuccess();
                        }
                        // isRegister 1 means the account already exists. The status passed to
                        // loginSuccess is 3 whenever a third-party type is present, which keeps
                        // loginSuccess off its direct-finish path. For example, type "2" gives 3,
                        // so the user is sent to DataDownloadActivity.
                        if (objectResult.getData().getIsRegister() == 1) {
                            int selfStatus = CoreManager.getSelfStatus(ModuleBase.getContext()).getUserStatus();
                            loginSuccess(objectResult, !TextUtils.isEmpty(type) ? 3 : selfStatus);
                        } else {
                            // The type passed on decides whether toRegisterUserBasicInfoActivity
                            // also finishes the current screen.
                            toRegisterUserBasicInfoActivity(objectResult, type);
                        }
                    } else {
                        String errMsg;
                        // Falls back to the localized login_failed string when the server message
                        // is blank, then toasts it and reports it to the listener.
                        if (TextUtils.isEmpty(objectResult.getResultMsg())) {
                            errMsg = mActivityRef.get().getString(com.evrinia.yueliao.module_base.R.string.login_failed);
                        } else {
                            errMsg = objectResult.getResultMsg();
                        }
                        ToastUtil.showToast(mActivityRef.get(), errMsg);
                        if (listener != null) {
                            listener.onVerifyCodeFailed(errMsg);
                        }
                    }
                }, throwable -> {
                    // On a network error the listener receives an empty string and the user sees
                    // the net_exception toast.
                    FragmentActivity activity = (FragmentActivity) mActivityRef.get();
                    if (activity != null) {
                        DialogUtil.dismissProgressDialog(activity.getSupportFragmentManager());
                    }
                    if (listener != null) {
                        listener.onVerifyCodeFailed("");
                    }
                    if (activity != null) {
                        ToastUtil.showToast(activity, activity.getString(com.evrinia.yueliao.module_base.R.string.net_exception));
                    }
                });
    }

    /**
     * Builds the code-login request. The auth argument is sent as areaCode, and type is put as
     * given, without the empty-string substitution used for openId. The phone has its spaces
     * removed, and version, device and location data are added.
     */
    private Observable<ObjectResult<LoginRegisterResult>> loginByCode(String authCode,
                                                                      String auth, String type,
                                                                      String openId, String mobile) {
        return Observable.create((ObservableOnSubscribe<ObjectResult<LoginRegisterResult>>) emitter -> {
            LogUtil.i("开始网络请求：loginByCode()");
            Map<String, String> params = new HashMap<>();
            params.put("language", Locale.getDefault().getLanguage());
            params.put("areaCode", auth);
            params.put("type", type);
            params.put("openId", TextUtils.isEmpty(openId) ? "" : openId);
            params.put("telephone", mobile.replace(" ", ""));
            params.put("verificationCode", authCode);
            params.put("apiVersion", "" + DeviceInfoUtil.getVersionCode(ModuleBase.getContext()));
            params.put("model", DeviceInfoUtil.getModel());
            params.put("osVersion", DeviceInfoUtil.getOsVersion());
            params.put("serial", DeviceInfoUtil.getDeviceId(ModuleBase.getContext()));
            // Coordinates are sent unconditionally here, so a missing fix goes out as "0.0"; the
            // password and registration requests instead omit zero values.
            params.put("latitude", String.valueOf(ModuleBase.getBdLocationHelper().getLatitude()));
            params.put("longitude", String.valueOf(ModuleBase.getBdLocationHelper().getLongitude()));
            HttpUtil.get().url(CoreManager.getConfig().LOGIN_BY_CODE)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<LoginRegisterResult>(LoginRegisterResult.class) {

                        @Override
                        public void onResponse(ObjectResult<LoginRegisterResult> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 提交用户注册信息
     */
    public static Observable<Object> registerUserInfo(String telephone, String password, String
            invite_code, String auth, User user, File file) {
        // Static and not tied to an Activity, so the caller subscribes and handles the result
        // itself. Fields go out as a multipart POST through OkHttpHelper. The raw response object
        // is emitted on success, and a Throwable with no message is emitted on failure.
        return Observable.create(emitter -> {
            LogUtil.i("开始网络请求：registerUserInfo()");
            RequestParams params = new RequestParams();
            // userType and xmppVersion are fixed at "1" for every registration.
            params.put("userType", "1");
            params.put("telephone", telephone.replace(" ", ""));
            params.put("password", password);
            // The invite code is only sent when non-empty; a blank nickname is likewise left out.
            if (!TextUtils.isEmpty(invite_code)) {
                params.put("inviteCode", invite_code);
            }
            params.put("areaCode", auth);
            // 昵称
            if (!TextUtils.isEmpty(user.getNickName())) {
                // 去掉昵称中的空格
                params.put("nickname", user.getNickName().replace(" ", ""));
            }
            params.put("sex", String.valueOf(user.getSex()));
            params.put("birthday", String.valueOf(user.getBirthday()));
            params.put("xmppVersion", "1");
            // Sex, birthday and the region ids are always sent through String.valueOf. The
            // SMS-registration flag that follows is read from a static field of RegisterActivity,
            // so it carries whatever that screen last stored.
            params.put("countryId", String.valueOf(user.getCountryId()));
            params.put("provinceId", String.valueOf(user.getProvinceId()));
            params.put("cityId", String.valueOf(user.getCityId()));
            params.put("areaId", String.valueOf(user.getAreaId()));
            // 登录标识
            params.put("isSmsRegister", String.valueOf(RegisterActivity.isSmsRegister));
            // 设备信息：机型 api版本 ……
            params.put("apiVersion", "" + DeviceInfoUtil.getVersionCode(ModuleLogin.getContext()));
            params.put("model", DeviceInfoUtil.getModel());
            params.put("osVersion", DeviceInfoUtil.getOsVersion());
            params.put("serial", DeviceInfoUtil.getDeviceId(ModuleLogin.getContext()));
            params.put("clientType", "android");

            // A latitude or longitude of exactly 0 is treated as no fix and omitted, and the
            // address text is only sent when non-empty.
            double lat = ModuleBase.getBdLocationHelper().getLatitude();
            double lon = ModuleBase.getBdLocationHelper().getLongitude();
            String gps = ModuleBase.getBdLocationHelper().getAddress();
            if (lat != 0) {
                params.put("latitude", String.valueOf(lat));
            }
            if (lon != 0) {
                params.put("longitude", String.valueOf(lon));
            }
            if (!TextUtils.isEmpty(gps)) {
                params.put("location", gps);
            }
            // The avatar is attached only when the file exists; if attaching throws
            // FileNotFoundException, the trace is printed and registration continues without the
            // file.
            if (file != null && file.exists()) {
                try {
                    params.put("file", file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            new OkHttpHelper().MultiPostRequest(CoreManager.getConfig().USER_REGISTER, params,
                    new ResultCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            emitter.onNext(o);
                            emitter.onComplete();
                        }

                        @Override
                        public void onFailure(Object o) {
                            // Failures carry no message, so subscribers cannot tell server
                            // rejection from a transport error by the Throwable alone.
                            emitter.onError(new Throwable());
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 通过密码登录
     */
    @SuppressLint("CheckResult")
    public void loginByPassword(String username, String password, LoginPswListener listener) {
        // This flow shows its dialog through showDefaulteMessageProgressDialog using the activity
        // itself, not its fragment manager.
        loginByPassword(username, password)
                .doOnSubscribe(disposable ->
                        DialogUtil.showDefaulteMessageProgressDialog(mActivityRef.get()))
                .subscribe(objectResult -> {
                    FragmentActivity activity = (FragmentActivity) mActivityRef.get();
                    if (activity != null) {
                        DialogUtil.dismissProgressDialog(activity.getSupportFragmentManager());
                    }
                    // The result counts as success only when it is non-null and carries the
                    // success code.
                    boolean result = objectResult != null && objectResult.getResultCode() == Result.CODE_SUCCESS;

                    if (!result) {
                        //不信任设备
                        String resultMsg = objectResult.getResultMsg();
                        // Codes 1040101 and 1040307 show a confirm dialog whose confirm button
                        // calls onErrorUser and whose cancel does nothing, while other codes show
                        // the server message as a toast. In both cases onFailed("") follows
                        // immediately, before the user answers the dialog.
                        if (objectResult.getResultCode() == 1040101 || objectResult.getResultCode() == 1040307) {
                            SelectionFrameDialog selectionFrameDialog = new SelectionFrameDialog(mActivityRef.get());
                            selectionFrameDialog.setSomething("温馨提示", resultMsg, new SelectionFrameDialog.OnSelectionFrameClickListener() {
                                @Override
                                public void confirmClick() {
                                    listener.onErrorUser();
                                }

                                @Override
                                public void cancelClick() {
                                }
                            });
                            selectionFrameDialog.show();
                        } else {
                            resultMsg = objectResult.getResultMsg();
                            ToastUtil.showToast(mActivityRef.get(), resultMsg);
                        }
                        listener.onFailed("");
                    } else {
                        // 密码正确   判断是否是第一次登录
                        if (objectResult.getData().getIsRegister() == 1) {
                            // Passing 0 means loginSuccess never takes its direct-finish path for
                            // password logins, so the user always goes through
                            // DataDownloadActivity.
                            loginSuccess(objectResult, 0);
                        } else {
                            // 去注册
                            toRegisterUserBasicInfoActivity(objectResult, "");
                        }
                        // Called after navigation has started, for both registered and
                        // unregistered accounts.
                        listener.onSucceed("");
                    }
                }, throwable -> {
                    // The listener is told of the failure even if the activity is already gone;
                    // the dialog and toast need a live activity.
                    listener.onFailed("");
                    FragmentActivity activity = (FragmentActivity) mActivityRef.get();
                    if (activity != null) {
                        DialogUtil.dismissProgressDialog(activity.getSupportFragmentManager());
                        ToastUtil.showToast(activity, activity.getString(com.evrinia.yueliao.module_base.R.string.net_exception));
                    }
                });
    }

    /**
     * Both the username and the password are MD5-hashed before sending, so the telephone parameter
     * carries the hash of the username. No area code or language is sent, and coordinates are only
     * added when non-zero.
     */
    public Observable<ObjectResult<LoginRegisterResult>> loginByPassword(String username, String password) {
        return Observable.create((ObservableOnSubscribe<ObjectResult<LoginRegisterResult>>) emitter -> {
            LogUtil.i("开始网络请求：loginByPassword()");
            String userPwd = Md5Util.toMD5(password);
            String mobile = Md5Util.toMD5(username);
            // 密码 登录
            Map<String, String> params = new HashMap<>();
            params.put("telephone", mobile);
            params.put("password", userPwd);
            params.put("xmppVersion", "1");
            params.put("model", DeviceInfoUtil.getModel());
            params.put("osVersion", DeviceInfoUtil.getOsVersion());
            params.put("serial", DeviceInfoUtil.getDeviceId(ModuleBase.getContext()));

            double lat = ModuleBase.getBdLocationHelper().getLatitude();
            double lon = ModuleBase.getBdLocationHelper().getLongitude();
            if (lat != 0) {
                params.put("latitude", String.valueOf(lat));
            }
            if (lon != 0) {
                params.put("longitude", String.valueOf(lon));
            }
            String url = CoreManager.getConfig().USER_LOGIN;
            HttpUtil.get().url(url)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<LoginRegisterResult>(LoginRegisterResult.class) {

                        @Override
                        public void onResponse(ObjectResult<LoginRegisterResult> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 用QQ登陆
     */
    @SuppressLint("CheckResult")
    public void loginByQQ(String openId, Map<String, String> mInfo) {
        // loginResponse runs before the dialog is dismissed, with login type "3" for QQ. A network
        // error shows the network-error toast and leaves the screen open.
        loginWithQQ(openId, mInfo)
                .doOnSubscribe(disposable ->
                        DialogUtil.showDefaulteMessageProgressDialog(mActivityRef.get()))
                .subscribe(objectResult -> {
                    FragmentActivity activity = (FragmentActivity) mActivityRef.get();
                    loginResponse(objectResult, "3");
                    if (activity != null) {
                        DialogUtil.dismissProgressDialog(activity.getSupportFragmentManager());
                    }
                }, throwable -> {
                    FragmentActivity activity = (FragmentActivity) mActivityRef.get();
                    if (activity != null) {
                        DialogUtil.dismissProgressDialog(activity.getSupportFragmentManager());
                        ToastUtil.showNetError(activity);
                    }
                });
    }

    /**
     * QQ profile data comes from mInfo under the keys nickname, gender, figureurl_qq_1, province
     * and city. openId is sent as loginInfo to the same third-party endpoint that the WeChat login
     * uses with type "2".
     */
    private Observable<ObjectResult<LoginRegisterResult>> loginWithQQ(String openId, Map<String, String> mInfo) {
        return Observable.create((ObservableOnSubscribe<ObjectResult<LoginRegisterResult>>) emitter -> {
            LogUtil.i("开始网络请求：loginByQQ()");
            Map<String, String> params = new HashMap<>();
            params.put("loginInfo", openId);
            params.put("type", "3");
            params.put("nickname", mInfo.get("nickname"));
            // Only the exact gender value "男" maps to "1"; any other value is sent as "0".
            String sex = mInfo.get("gender").equals("男") ? "1" : "0";
            params.put("sex", sex);
            params.put("imgurl", mInfo.get("figureurl_qq_1"));
            params.put("province", mInfo.get("province"));
            params.put("city", mInfo.get("city"));
            params.put("serial", DeviceInfoUtil.getDeviceId(ModuleBase.getContext()));
            params.put("model", DeviceInfoUtil.getModel());
            params.put("latitude", String.valueOf(ModuleBase.getBdLocationHelper().getLatitude()));
            params.put("longitude", String.valueOf(ModuleBase.getBdLocationHelper().getLongitude()));
            HttpUtil.get().url(CoreManager.getConfig().THIRD_GET_LOGING)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<LoginRegisterResult>(LoginRegisterResult.class) {

                        @Override
                        public void onResponse(ObjectResult<LoginRegisterResult> objectResult) {
                            emitter.onNext(objectResult);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 微信登录
     */
    @SuppressLint("CheckResult")
    public void loginByWX(String openId) {
        // WeChat login dismisses the dialog, routes through loginResponse with type "2", and then
        // finishes the activity. On success and on error the activity is finished, and no error
        // toast is shown.
        loginWithWX(openId)
                .doOnSubscribe(disposable ->
                        DialogUtil.showDefaulteMessageProgressDialog(mActivityRef.get()))
                .subscribe(objectResult -> {
                    FragmentActivity activity = (FragmentActivity) mActivityRef.get();
                    if (activity != null) {
                        DialogUtil.dismissProgressDialog(activity.getSupportFragmentManager());
                    }
                    loginResponse(objectResult, "2");
                    if (activity != null) {
                        // loginResponse's navigation helpers do not finish the screen for type
                        // "2", so it is closed here after the next screen has been started.
                        activity.finish();
                    }
                }, throwable -> {
                    FragmentActivity activity = (FragmentActivity) mActivityRef.get();
                    if (activity != null) {
                        DialogUtil.dismissProgressDialog(activity.getSupportFragmentManager());
                        activity.finish();
                    }
                });
    }

    /**
     * Sends only the openId, type "2", the device id, the model and unconditional coordinates; no
     * profile fields are included, unlike the QQ request.
     */
    private Observable<ObjectResult<LoginRegisterResult>> loginWithWX(String openId) {
        return Observable.create((ObservableOnSubscribe<ObjectResult<LoginRegisterResult>>) emitter -> {
            LogUtil.i("开始网络请求：loginByWX()");
            Map<String, String> params = new HashMap<>();
            params.put("loginInfo", openId);
            params.put("type", "2");
            params.put("serial", DeviceInfoUtil.getDeviceId(ModuleBase.getContext()));
            params.put("model", DeviceInfoUtil.getModel());
            params.put("latitude", String.valueOf(ModuleBase.getBdLocationHelper().getLatitude()));
            params.put("longitude", String.valueOf(ModuleBase.getBdLocationHelper().getLongitude()));
            HttpUtil.get().url(CoreManager.getConfig().THIRD_GET_LOGING)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<LoginRegisterResult>(LoginRegisterResult.class) {

                        @Override
                        public void onResponse(ObjectResult<LoginRegisterResult> objectResult) {
                            emitter.onNext(objectResult);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 第三方登录 返回的 数据处理
     *
     * @param loginType    3：QQ 2：微信
     */
    private void loginResponse(ObjectResult<LoginRegisterResult> objectResult, String loginType) {
        // Routes on the status field once Result.checkSuccess accepts the result. A status of -1
        // means the user is disabled, 0 goes to phone binding, and 1 logs in. A status of 2 goes
        // to registration, and any other value does nothing.
        if (Result.checkSuccess(mActivityRef.get(), objectResult)) {
            switch (objectResult.getData().getStatus()) {
                case -1:
                    // 用户被禁用
                    ToastUtil.showToast(mActivityRef.get(), "用户已被禁用");
                    break;
                case 0:
                    // 绑定或修改手机号码
                    toBandAndChangePhoneActivity(objectResult, loginType);
                    break;
                case 1:
                    // With status 1 but isRegister other than 1, nothing happens and the user
                    // stays on the current screen.
                    if (objectResult.getData().getIsRegister() == 1) {
                        // Uses the stored self status, so a third-party login can take
                        // loginSuccess's direct-finish path when the device serial matches.
                        loginSuccess(objectResult, CoreManager.getSelfStatus(ModuleBase.getContext()).getUserStatus());
                    }
                    break;
                case 2:
                    toRegisterUserBasicInfoActivity(objectResult, loginType);
                    break;
                default:
                    break;
            }
        } else {
            ToastUtil.showToast(mActivityRef.get(), "登录失败");
        }
    }

    /**
     * 登录成功 保存数据库 下载数据等
     * 成功之后下载用户信息  跳转到下载数据界面
     */
    private void loginSuccess(ObjectResult<LoginRegisterResult> objectResult, int userStatus) {
        // The version save, the rebuild of the database for this user id, and the WebView cache
        // clear all run before, and regardless of, the success checks below.
        LoginHelper.saveVersionInfo(AppUtil.getAppVersion(ModuleBase.getContext()), AppUtil.getLocalVersionCode(ModuleBase.getContext()));
        // 根据用户Id重建数据库
        SQLiteHelper.rebuildDatabase(mActivityRef.get(), objectResult.getData().getUserId());
        // 删除WebView缓存
        WebViewUtil.clearCache();

        // The result code is checked again here, and the outcome then also depends on setLoginUser
        // returning true.
        boolean success = objectResult.getResultCode() == Result.CODE_SUCCESS;
        if (success) {
            String phone = objectResult.getData().getTelephone();
            String password = objectResult.getData().getPassword();
            success = LoginHelper.setLoginUser(mActivityRef.get(), phone, password, objectResult);
        }
        if (success) {
            // 登录成功后更新多用户表
            MultiAccountHelper.onLoginSuccess(mActivityRef.get(), CoreManager.getSelf(ModuleBase.getContext()));

            // Clears the stored login_conflict flag for the newly logged-in session.
            SPUtils.putBoolean(mActivityRef.get(), "login_conflict", false);

            // 同步服务器的隐私设置
            LoginRegisterResult.Settings settings = objectResult.getData().getSettings();
            // 保存支付密码
            ModuleBase.initPayPassword(objectResult.getData().getUserId(), objectResult.getData().getPayPassword());
            PrivacySettingUtil.setPrivacySettings(mActivityRef.get(), settings);
            // 登录设备id(serial)与当前设备id相同且状态允许时直接结束登录流程，
            // 否则跳转界面进行离线消息同步
            LoginRegisterResult.Login login = objectResult.getData().getLogin();

            // The direct path needs a login serial equal to this device's id and a userStatus that
            // is neither 3 nor 0. Password login passes 0 and third-party code login passes 3, so
            // both always open DataDownloadActivity instead.
            if (login != null && login.getSerial() != null &&
                    login.getSerial().equals(DeviceInfoUtil.getDeviceId(ModuleBase.getContext())) &&
                    (userStatus != 3) && userStatus != 0) {
                // Announces the login, closes all login screens and finishes the current one, with
                // no data download.
                LoginHelper.broadcastLogin(mActivityRef.get());
                DestroyActivityUtil.destroyLoginActivity();
                if (mActivityRef.get() != null) {
                    mActivityRef.get().finish();
                }
            } else {
                // Records the user id with the analytics sign-in before syncing offline data.
                MobclickAgent.onProfileSignIn(CoreManager.requireSelf(ModuleBase.getContext()).getUserId());
                // 跳转界面同步离线消息
                Intent intent = new Intent(mActivityRef.get(), DataDownloadActivity.class);
                // NEW_TASK lets the start work from whatever context the weak reference holds.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (mActivityRef.get() != null) {
                    mActivityRef.get().startActivity(intent);
                    // 销毁登陆的
                    DestroyActivityUtil.destroyLoginActivity();
                    mActivityRef.get().finish();
                }
            }
        } else {
            // Reached when the code is not success or setLoginUser fails; the server message is
            // shown, falling back to login_failed.
            String errMsg;
            if (TextUtils.isEmpty(objectResult.getResultMsg())) {
                errMsg = mActivityRef.get().getString(com.evrinia.yueliao.module_base.R.string.login_failed);
            } else {
                errMsg = objectResult.getResultMsg();
            }
            ToastUtil.showToast(mActivityRef.get(), errMsg);
        }
    }

    /**
     * 跳转到 BindAndChangePhoneActivity
     */
    private void toBandAndChangePhoneActivity(ObjectResult<LoginRegisterResult> objectResult,
                                              String type) {
        // The "type" extra becomes "4" for QQ (loginType "3") and "3" for anything else; for
        // example, WeChat "2" gives "3". The original value is kept in "loginType".
        Intent intent = new Intent(mActivityRef.get(), BindAndChangePhoneActivity.class);
        intent.putExtra("type", type.equals("3") ? "4" : "3");
        intent.putExtra("loginType", type);
        intent.putExtra("openId", objectResult.getData().getOpenId());
        intent.putExtra("nickname", objectResult.getData().getNickName());
        intent.putExtra("sex", objectResult.getData().getSex());
        intent.putExtra("imgurl", objectResult.getData().getHeadImgUrl());
        if (mActivityRef.get() != null) {
            mActivityRef.get().startActivity(intent);
            // QQ and WeChat callers keep their screen open here; loginByWX finishes its own
            // activity afterwards.
            if (!type.equals("2") && !type.equals("3")) {
                mActivityRef.get().finish();
            }
        }
    }

    /**
     * 跳转到 EditBasicInfoActivity
     */
    private void toRegisterUserBasicInfoActivity(ObjectResult<LoginRegisterResult> objectResult, String type) {
        // 去注册
        Intent intent = new Intent(mActivityRef.get(), EditBasicInfoActivity.class);
        // The area code travels in the "auth_code" extra, and the invite code and password are
        // always sent blank.
        intent.putExtra("auth_code", objectResult.getData().getAreaCode());
        intent.putExtra("phone_number", objectResult.getData().getTelephone());
        intent.putExtra("invite_code", "");
        // 密码置空
        intent.putExtra("password", "");
        // Profile prefill comes from wxUser when it is present, else qqUser, else the account's
        // own fields. A present third-party user with an empty nickname adds no profile extras,
        // and the next source is not tried.
        if (objectResult.getData().getWxUser() != null) {
            if (!TextUtils.isEmpty(objectResult.getData().getWxUser().getNickName())) {
                intent.putExtra("nickname", objectResult.getData().getWxUser().getNickName());
                intent.putExtra("sex", objectResult.getData().getWxUser().getSex());
                intent.putExtra("imgurl", objectResult.getData().getWxUser().getImgurl());
            }
        } else {
            if (objectResult.getData().getQqUser() != null) {
                if (!TextUtils.isEmpty(objectResult.getData().getQqUser().getNickName())) {
                    intent.putExtra("nickname", objectResult.getData().getQqUser().getNickName());
                    intent.putExtra("sex", objectResult.getData().getQqUser().getSex());
                    intent.putExtra("imgurl", objectResult.getData().getQqUser().getImgurl());
                }
            } else {
                intent.putExtra("nickname", objectResult.getData().getNickName());
                intent.putExtra("sex", objectResult.getData().getSex());
                intent.putExtra("imgurl", objectResult.getData().getHeadImgUrl());
            }
        }
        // Password login passes an empty type, so its screen is finished here, whereas QQ and
        // WeChat pass "3" and "2".
        if (mActivityRef.get() != null) {
            mActivityRef.get().startActivity(intent);
            // 微信、QQ登录时不直接关闭当前页面
            if (!type.equals("2") && !type.equals("3")) {
                mActivityRef.get().finish();
            }
        }
    }
}
