/*
 * Carries out the code step of the verification screen: it asks the server for a code, checks a
 * typed code for login, password reset or phone change according to the verify type, and pulls a
 * four-digit code out of incoming SMS. Inputs are read from the UiView at call time, and results
 * go back through it. Code login goes through LoginHttpManager, whose outcome returns via
 * onVerifyCodeSuccess or onVerifyCodeFailed. The reset and phone checks use BaseHttpManager
 * streams whose Disposables are kept for stop(), and start() registers with EventBus so that a
 * login event finishes the screen.
 */
package com.evrinia.yueliao.module_login.verifycode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.db.dao.UserDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.util.DestroyActivityUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.funtion.user.bean.CheckCodeBean;
import com.evrinia.yueliao.module_login.LoginHttpManager;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import io.reactivex.functions.Consumer;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VerifyCodePresenter implements
        LoginHttpManager.OnVerifyCodeListener,
        VerifyCodeContract.Presenter {
    private VerifyCodeContract.UiView mUiView;
    private LoginHttpManager mLoginHttpManager;
    private WeakReference<Activity> mActivityRef;
    /**
     * Handles of the two RxJava requests, kept so that stop() can cancel them; each new request
     * replaces the stored handle.
     */
    private Disposable mCheckCodeDisposable;
    private Disposable mUpdatePhoneDisposable;

    public VerifyCodePresenter(VerifyCodeContract.UiView uiView) {
        mUiView = uiView;
        // The UiView must be an Activity; both this cast and the one below throw
        // ClassCastException otherwise.
        mActivityRef = new WeakReference<>((Activity) mUiView);
        mLoginHttpManager = LoginHttpManager.getInstance((Activity) mUiView);
    }

    @Override
    public void start() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void stop() {
        // Unregistering first means EventHasLogin can no longer be delivered once mUiView is set
        // to null below.
        EventBus.getDefault().unregister(this);
        if (mCheckCodeDisposable != null) {
            mCheckCodeDisposable.dispose();
        }
        if (mUpdatePhoneDisposable != null) {
            mUpdatePhoneDisposable.dispose();
        }
        // start() does not restore these references.
        mUiView = null;
        mActivityRef.clear();
        mLoginHttpManager = null;
    }

    /**
     * Delivered on the main thread because finishSelf touches the activity; any EventHasLogin
     * posted while the presenter is registered closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void EventHasLogin(EventMessageObj.EventHasLogin eventHasLogin) {
        mUiView.finishSelf();
    }



    @Override
    public void verifyCode(String type) {
        // Dispatches by value: "1" logs in with the code, "0" checks a password-reset code and "2"
        // changes the bound phone. Null, empty or other values do nothing.
        if (!TextUtils.isEmpty(type)) {
            if (type.equals(VerifyCodeActivity.VERIFY_CODE_LOGIN)) {
                loginByCode();
            } else if (type.equals(VerifyCodeActivity.VERIFY_CODE_UPDATE_PASSWORD)) {
                checkSetPswCode();
            } else if (type.equals(VerifyCodeActivity.VERIFY_CODE_UPDATE_PHONE)) {
                updatePhone();
            }
        }


    }

    @Override
    public void requestAuthCode() {
        // Sends the area code, space-free phone, open id and login type. On success the countdown
        // restarts and the tip is rebuilt from the same area code and phone.
        mLoginHttpManager.requestAuthCode(mUiView.getAreaCode(), mUiView.getPhone()
                , mUiView.getOpenId(), mUiView.getLoginType(), new LoginHttpManager.CodeGetListener() {
                    @Override
                    public void onSucceed(String result) {
                        mUiView.startTimer();
                        mUiView.showTvSmsTip(ModuleBase.getContext().getString(R.string.title_send_sms_code_to) + mUiView.getAreaCode() + " " + mUiView.getPhone());
                    }

                    @Override
                    public void onFailed(String errCode) {
                        // On failure only a toast is shown, so the resend button stays as the
                        // timer left it.
                        ToastUtil.showToast(ModuleBase.getContext(), errCode);
                    }
                });
    }

    public void getSmsMsg(Intent intent) {
        Bundle extras = intent.getExtras();
        // "pdus" holds the raw parts of the broadcast SMS; each part is decoded and scanned on its
        // own.
        Object[] smss = (Object[]) extras.get("pdus");

        if (smss != null) {
            for (Object sms : smss) {
                SmsMessage message = SmsMessage.createFromPdu((byte[]) sms);
                getCode(message.getMessageBody());
            }
        }

    }

    // 获取短信密码
    private void getCode(String smsContent) {
        // Only messages starting with the app's SMS-code text are used. The first four consecutive
        // digits are taken, so a body whose only digits are "123456" yields "1234".
        if (smsContent.startsWith(ModuleBase.getContext().getString(R.string.content_sms_code))) {
            Pattern pattern = Pattern.compile("(\\d{4})");
            Matcher matcher = pattern.matcher(smsContent);
            if (matcher.find()) {
                String verificationCode = matcher.group(0);
                mUiView.setVerificationCodeView(verificationCode);
            }
        }
    }

    /**
     * 使用验证码登录
     */
    private void loginByCode() {
        // The result arrives later through onVerifyCodeSuccess or onVerifyCodeFailed, because this
        // presenter is passed as the listener.
        mLoginHttpManager.loginByCode(mUiView.getVerifyCode(), mUiView.getAreaCode()
                ,mUiView.getLoginType(), mUiView.getOpenId()
                , mUiView.getPhone(), this);
    }

    /**
     * 校验忘记密码的code
     */
    @SuppressLint("CheckResult")
    private void checkSetPswCode() {
        // doOnSubscribe shows the progress dialog as the request starts; every result and error
        // path dismisses it first.
        mCheckCodeDisposable = BaseHttpManager.verifySetPswCode(mUiView.getAreaCode(), mUiView.getPhone(), mUiView.getVerifyCode())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        mUiView.showProgressDialog(ModuleBase.getContext().getString(R.string.tip_dialog_verify_code));
                    }
                })
                .subscribe(new Consumer<ObjectResult<CheckCodeBean>>() {
                    @Override
                    public void accept(ObjectResult<CheckCodeBean> result) throws Exception {
                        mUiView.dismissProgressDialog();
                        // A null result and a result without data both clear the input. The latter
                        // shows the server message, or the login_failed text when that message is
                        // empty.
                        if (result == null) {
                            ToastUtil.showErrorData(ModuleBase.getContext());
                            mUiView.clearVerificationCodeView();
                            return;
                        }
                        if (result.getData() == null) {
                            String tip;
                            if (TextUtils.isEmpty(result.getResultMsg())) {
                                tip = ModuleBase.getContext().getString(R.string.login_failed);
                            } else {
                                tip = result.getResultMsg();
                            }
                            ToastUtil.showToast(ModuleBase.getContext(), tip);
                            mUiView.showTvSmsTip(tip);
                            mUiView.clearVerificationCodeView();
                            return;
                        }

                        // Only a success code with a non-empty sk opens the password screen; a
                        // success without sk leaves the screen as it is and keeps the input.
                        if (result.getResultCode() == Result.CODE_SUCCESS) {
                            // 返回了sk时才跳转设置密码
                            if (!TextUtils.isEmpty(result.getData().getSk())) {
                                String sk = result.getData().getSk();
                                // 验证成功，跳转
                                mUiView.goToSetPassWord(sk);
                            }
                        } else {
                            String tip;
                            if (TextUtils.isEmpty(result.getResultMsg())) {
                                tip = ModuleBase.getContext().getString(R.string.login_failed);
                            } else {
                                tip = result.getResultMsg();
                            }
                            ToastUtil.showToast(ModuleBase.getContext(), tip);
                            mUiView.showTvSmsTip(tip);
                            mUiView.clearVerificationCodeView();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any error from the stream keeps the typed code in the input and only
                        // shows the network-error toast.
                        mUiView.dismissProgressDialog();
                        ToastUtil.showNetError(ModuleBase.getContext());
                    }
                });
    }


    /**
     * 绑定手机号修改
     */
    @SuppressLint("CheckResult")
    private void updatePhone() {
        mUpdatePhoneDisposable = BaseHttpManager.updatePhone(mUiView.getAreaCode(), mUiView.getPhone(), mUiView.getVerifyCode())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        mUiView.showProgressDialog(ModuleBase.getContext().getString(R.string.tip_dialog_verify_code));
                    }
                })
                .subscribe(new Consumer<ObjectResult<CheckCodeBean>>() {
                    @Override
                    public void accept(ObjectResult<CheckCodeBean> result) throws Exception {
                        mUiView.dismissProgressDialog();
                        if (result == null) {
                            ToastUtil.showErrorData(ModuleBase.getContext());
                            mUiView.clearVerificationCodeView();
                            return;
                        }

                        // On success the phone-change screen is closed by name and the new number
                        // is written to the cached user. It is then written to the local user
                        // record under the same user id, and this screen finishes.
                        if (result.getResultCode() == Result.CODE_SUCCESS) {

                            ToastUtil.showToast(ModuleBase.getContext(), result.getResultMsg());
                            // 摧毁手机操作页面
                            DestroyActivityUtil.destoryActivity("BindAndChangePhoneActivity");
                            CoreManager.requireSelf(ModuleBase.getContext()).setPhone(mUiView.getPhone());
                            UserDao.getInstance().updateTelephone(CoreManager.requireSelf(ModuleBase.getContext()).getUserId(), mUiView.getPhone());
                            mUiView.finishSelf();
                        } else {
                            // On failure the server message, or login_failed when that message is
                            // empty, is shown as a toast and as the tip, and the input is cleared
                            // for a new attempt.
                            String tip;
                            if (TextUtils.isEmpty(result.getResultMsg())) {
                                tip = ModuleBase.getContext().getString(R.string.login_failed);
                            } else {
                                tip = result.getResultMsg();
                            }
                            ToastUtil.showToast(ModuleBase.getContext(), tip);
                            mUiView.showTvSmsTip(tip);
                            mUiView.clearVerificationCodeView();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mUiView.dismissProgressDialog();
                        ToastUtil.showNetError(ModuleBase.getContext());
                    }
                });
    }

    @Override
    public void onVerifyCodeSuccess() {
        // Callbacks from LoginHttpManager for code login, passed straight to the view.
        mUiView.onSmsCodeVerifySuccess();
    }

    @Override
    public void onVerifyCodeFailed(String errMsg) {
        mUiView.onSmsCodeVerifyFailed(errMsg);
    }
}
