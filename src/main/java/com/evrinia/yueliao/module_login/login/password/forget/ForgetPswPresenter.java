/*
 * Checks the entered phone number, asks LoginHttpManager for an auth code and, on success, sends
 * the view to the verification screen. Between start and stop it listens on the default EventBus
 * and closes the screen on a login or forgot-password event. stop nulls the view, activity and
 * manager, so the success callback checks for a null view first.
 */
package com.evrinia.yueliao.module_login.login.password.forget;

import android.app.Activity;
import android.text.TextUtils;

import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_login.LoginHttpManager;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class ForgetPswPresenter implements ForgetPswContract.Presenter {

    private Activity mActivity;

    private LoginHttpManager mLoginImpl;
    private ForgetPswContract.UiView mUiView;

    /**
     * 构造函数
     */
    public ForgetPswPresenter(ForgetPswContract.UiView view) {
        mUiView = view;
        // The view must be an Activity or this cast throws; the activity is used to get the
        // LoginHttpManager instance.
        mActivity = (Activity) view;
        mLoginImpl = LoginHttpManager.getInstance(mActivity);
    }

    /**
     * 开始执行数据操作
     */
    @Override
    public void start() {
        EventBus.getDefault().register(this);
    }

    /**
     * 停止数据操作
     */
    @Override
    public void stop() {
        // Handlers stop firing after this, and requestAuthCode must not be called again because
        // the fields are now null.
        EventBus.getDefault().unregister(this);
        mUiView = null;
        mActivity = null;
        mLoginImpl = null;
    }

    /**
     * 事件处理-登录成功后关闭此界面
     *
     * @param hasLogin 登录事件
     */
    @SuppressWarnings("UnusedParameters")
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void EventHasLogin(EventMessageObj.EventHasLogin hasLogin) {
        // ThreadMode.MainThread delivers this on the main thread; the event's contents are not
        // read.
        mUiView.finishSelf();
    }

    /**
     * 事件处理-忘记密码事件后关闭此界面
     *
     * @param hasLogin 忘记密码事件
     */
    @SuppressWarnings("UnusedParameters")
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(EventMessageObj.EventForgetPassword hasLogin) {
        mUiView.finishSelf();
    }

    @Override
    public void requestAuthCode() {
        String dialCode = String.valueOf(mUiView.getMobilePrefix());
        String phone = mUiView.getPhone();
        // The number is sent as the view returns it, spaces included. The local checks run before
        // the request and again in goToCode.
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast(ModuleBase.getContext(), ModuleBase.getContext().getString(R.string.please_input_phone_number));
            return;
        }
        // For 86 the number must be 13 characters and start with 1: "138 1234 5678" passes, "138
        // 1234 567" fails. Other prefixes only need non-empty text.
        if (mUiView.getMobilePrefix() == 86 && (phone.length() != 13 || !phone.startsWith("1"))) {
            ToastUtil.showToast(ModuleBase.getContext(), ModuleBase.getContext().getString(R.string.tip_error_phone));
            return;
        }
        mLoginImpl.requestAuthCode(dialCode, phone, "", "1", new LoginHttpManager.CodeGetListener() {
            @Override
            public void onSucceed(String hasPassword) {
                if (mUiView == null) {
                    return;
                }
                // "0" only adds a toast; goToCode still runs with the same value, whether null,
                // empty or otherwise.
                if (!TextUtils.isEmpty(hasPassword)) {//如果成功了，那就可以执行确定手机号是否之前设置过密码
                    if ("0".equals(hasPassword)) {//0 未设置
                        ToastUtil.showToast(ModuleBase.getContext(), ModuleBase.getContext().getString(R.string.tip_no_set_password));//该手机号未设置密码
                    }
                }
                goToCode(hasPassword);
            }

            @Override
            public void onFailed(String errorMsg) {
                // Needs no view, so the message still shows after stop.
                ToastUtil.showToast(ModuleBase.getContext(), errorMsg);
            }
        });
    }

    private void goToCode(String hasPassword) {
        // The number is read again after the response, so an edit made while waiting can fail
        // these checks and stop the navigation.
        String phone = mUiView.getPhone();
        int mobilePrefix = mUiView.getMobilePrefix();
        if (TextUtils.isEmpty(mUiView.getPhone())) {//如果没有输入号码，显示toast，提示输入手机号
            ToastUtil.showToast(ModuleBase.getContext(), ModuleBase.getContext().getString(R.string.please_input_phone_number));
            return;
        }
        if (mobilePrefix == 86 && (phone.length() != 13 || !phone.startsWith("1"))) {
            ToastUtil.showToast(ModuleBase.getContext(), ModuleBase.getContext().getString(R.string.tip_error_phone));
            return;
        }
        mUiView.goToVerifyCode(hasPassword);
    }

}
