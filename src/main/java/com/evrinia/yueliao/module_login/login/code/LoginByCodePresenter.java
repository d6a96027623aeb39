/*
 * Presenter for code login. start registers on EventBus, runs an update check and initialises
 * QQloginManager, so it must run before loginByQQ or onTencentResultData. requestAuthCode reads
 * the prefix and phone from the View and calls LoginHttpManager. On success it saves the prefix
 * and tells the View to open code entry. stop unregisters and nulls every reference, so HTTP
 * callbacks arriving later check the View for null.
 */
package com.evrinia.yueliao.module_login.login.code;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.update.AppUpdateUtil;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;
import com.evrinia.yueliao.module_login.LoginHttpManager;
import com.evrinia.yueliao.module_login.login.QQloginManager;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.Map;

public class LoginByCodePresenter implements LoginByCodeContract.Presenter {

    private LoginByCodeContract.View mLoginView;
    private Activity mActivity;

    private QQloginManager mQQloginManager;
    private LoginHttpManager mLoginImpl;

    private AppUpdateUtil mAppUpdateUtil;

    public LoginByCodePresenter(LoginByCodeContract.View view) {
        mLoginView = view;
        // The View must be an Activity; any other implementation fails this cast with
        // ClassCastException.
        mActivity = (Activity) mLoginView;
        mLoginImpl = LoginHttpManager.getInstance(mActivity);
    }

    @Override
    public void start() {
        EventBus.getDefault().register(this);
        mAppUpdateUtil = new AppUpdateUtil();
        mAppUpdateUtil.checkVersionUpdate(mActivity);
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

    /**
     * Any EventHasLogin posted on the bus closes the screen, delivered on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void EventHasLogin(EventMessageObj.EventHasLogin event) {
        mLoginView.finishSelf();
    }

    @Override
    public void requestAuthCode() {
        final int mobilePrefix = mLoginView.getMobilePrefix();
        final String phone = mLoginView.getPhone();
        // An empty phone gives a toast and no request is sent.
        if (TextUtils.isEmpty(phone)) {
            mLoginView.showToast(ModuleBase.getContext().getResources().getString(R.string.please_input_phone_number));
            return;
        }
        mLoginImpl.requestAuthCode(String.valueOf(mobilePrefix), phone,
                "", "0", new LoginHttpManager.CodeGetListener() {
            @Override
            public void onSucceed(String mMsg) {
                // The prefix is saved only after success; the Activity's initView reads it back
                // next time.
                SPUtils.putInt(ModuleBase.getContext(), "MOBILE_PREFIX", mobilePrefix);
                if (mLoginView != null) {
                    mLoginView.onAuthCodeSucceed();
                }
            }

            @Override
            public void onFailed(String mMsg) {
                if (mLoginView != null) {
                    mLoginView.showToast(mMsg);
                }
            }
        });

    }

    @Override
    public void loginByQQ() {
        mQQloginManager.authlogin(mActivity, new QQloginManager.AuthQQLoginListener() {
            @Override
            public void onComplete(String openid, Map<String, String> map) {
                mLoginImpl.loginByQQ(openid, map);
            }

            @Override
            public void onFailed(String errorMsg) {
                mLoginView.showToast(errorMsg);
            }
        });
    }

    @Override
    public void onTencentResultData(Activity LoginActivity, int requestCode, int resultCode, Intent data) {
        // The stored mActivity is forwarded, not the Activity parameter.
        mQQloginManager.onActivityResultData(mActivity, requestCode, resultCode, data);
    }

}
