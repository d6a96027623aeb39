/*
 * Runs password login and QQ login for a LoginView, which must also be an Activity because the
 * constructor casts it. start registers with the default EventBus and initializes the QQ manager,
 * and stop must be called to unregister and null every reference. Network callbacks therefore
 * check mLoginView for null before touching the view. When a logged-in event arrives on the main
 * thread, the view is closed.
 */
package com.evrinia.yueliao.module_login.login.password;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.util.tools.AppUtil;
import com.evrinia.yueliao.module_base.base.util.tools.StringUtil;
import com.evrinia.yueliao.module_login.LoginHttpManager;
import com.evrinia.yueliao.module_login.login.QQloginManager;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.Map;

/**
 * 密码方式登录
 */
public class LoginByPwPresenter implements LoginByPwContract.Presenter {

    private LoginByPwContract.LoginView mLoginView;
    private Activity mActivity;
    private QQloginManager mQQloginManager;

    private LoginHttpManager mLoginImpl;


    public LoginByPwPresenter(LoginByPwContract.LoginView loginView) {
        mLoginView = loginView;
        // A view that is not an Activity throws ClassCastException here.
        mActivity = (Activity) mLoginView;
        mLoginImpl = LoginHttpManager.getInstance(mActivity);
    }

    @Override
    public void start() {
        // Must be paired with the unregister in stop; otherwise the bus keeps this presenter, and
        // through it the activity, reachable.
        EventBus.getDefault().register(this);

        mQQloginManager = QQloginManager.getInstance();
        mQQloginManager.init();
    }

    @Override
    public void stop() {
        EventBus.getDefault().unregister(this);

        mLoginView = null;
        mActivity = null;
        mQQloginManager = null;
        mLoginImpl = null;

    }

    /***
     * 关闭登录页面
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void EventHasLogin(EventMessageObj.EventHasLogin aboutLogin){
        // Only delivered while registered, that is, between start and stop, when mLoginView is
        // still set.
        mLoginView.finishSelf();
    }


    @Override
    public void login() {
        String phone = mLoginView.getPhone();
        String password = mLoginView.getPassword();

        // 校验 账号密码信息
        if (checkLogin(phone, password)) {
            // checkLogin returns true when input is rejected, having already shown a toast, so no
            // request is sent.
            return;
        }

        // 正在登陆,按钮不能点击
        mLoginView.setLoginEnabled(false);
        // Success and failure re-enable the button. onErrorUser leaves it disabled and sends the
        // view to code login instead.
        mLoginImpl.loginByPassword(phone, password, new LoginHttpManager.LoginPswListener() {
            @Override
            public void onSucceed(String msg) {
                if (mLoginView != null) {
                    mLoginView.setLoginEnabled(true);
                }
            }

            @Override
            public void onFailed(String msg) {
                if (mLoginView != null) {
                    mLoginView.setLoginEnabled(true);
                }
            }

            @Override
            public void onErrorUser() {
                if (mLoginView != null) {
                    mLoginView.onLoginError();
                }
            }
        });


    }

    @Override
    public void loginByQQ() {
        // The toast only informs the user; authorization below is attempted in either case.
        if (!AppUtil.isQQClientAvailable(ModuleBase.getContext())) {
            mLoginView.showToast(ModuleBase.getContext().getResources().getString(R.string.tip_no_qq));
        }
        mQQloginManager.authlogin(mActivity, new QQloginManager.AuthQQLoginListener() {
            @Override
            public void onComplete(String nickName, Map<String, String> map) {
                // QQ's nickname and result map are handed to the HTTP manager to log in on the
                // server.
                mLoginImpl.loginByQQ(nickName, map);
            }

            @Override
            public void onFailed(String errorMsg) {
                if (mLoginView != null) {
                    mLoginView.showToast(errorMsg);
                }
            }
        });
    }

    @Override
    public void onTencentResultData(Activity activity, int requestCode, int resultCode, Intent data) {
        mQQloginManager.onActivityResultData(activity, requestCode, resultCode, data);
    }


    /**
     * Returns true when login should stop. Checks run in order: both fields empty, phone empty,
     * password empty, then the password format check in StringUtil. Only the first failing check
     * shows its toast. For example, an empty phone with password "abc" shows only the account
     * prompt.
     */
    private boolean checkLogin(String phone, String password) {
        if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(password)) {
            mLoginView.showToast(ModuleBase.getContext().getResources().getString(R.string.please_input_account_and_password));
            return true;
        }
        if (TextUtils.isEmpty(phone)) {
            mLoginView.showToast(ModuleBase.getContext().getResources().getString(R.string.please_input_account));
            return true;
        }

        if (TextUtils.isEmpty(password)) {
            mLoginView.showToast(ModuleBase.getContext().getResources().getString(R.string.please_input_password));
            return true;
        }

        if (!StringUtil.checkPassword(password)) {
            mLoginView.showToast(ModuleBase.getContext().getResources().getString(R.string.password_confirm_password_type));
            return true;
        }
        return false;
    }

}
