/*
 * Pairs the password-login view with its presenter. The view provides the typed phone and password
 * and shows feedback. The presenter runs password and QQ login and receives activity results for
 * QQ authorization.
 */
package com.evrinia.yueliao.module_login.login.password;

import android.app.Activity;
import android.content.Intent;

import com.evrinia.yueliao.module_base.base.mvp.presenter.BasePresenter;

public interface LoginByPwContract {

    interface LoginView {
        /**
         * 获取电话号码
         */
        String getPhone();

        /**
         * 获取密码
         */
        String getPassword();



        /**
         * 用户错误 进入验证码登录页面
         */
        void onLoginError();

        /**
         * Turned off while a password request is in progress and turned back on when it succeeds
         * or fails.
         */
        void setLoginEnabled(boolean isEnabled);
        /**
         * 弹出提示
         */
        void showToast(String toast);

        void showProgressDialog(String msg);

        void dismissProgressDialog();

        void finishSelf();
    }

    interface Presenter extends BasePresenter {
        /**
         * 登录
         */
        void login();

        /**
         * qq 登录
         */
        void loginByQQ();

        /**
         * Called from the view's onActivityResult so the QQ authorization flow can read its
         * result.
         */
        void onTencentResultData(Activity activity, int requestCode, int resultCode, Intent data);

    }
}
