/*
 * Pairs the forgot-password screen with its presenter. UiView is what the presenter reads from and
 * drives on the screen, and Presenter adds requestAuthCode to the start and stop of BasePresenter.
 */
package com.evrinia.yueliao.module_login.login.password.forget;

import com.evrinia.yueliao.module_base.base.mvp.presenter.BasePresenter;

public interface ForgetPswContract {

    interface UiView {

        String getPhone();

        //显示吐司
        void showToast(String string);

        void showProgressDialog(String msg);

        void dismissProgressDialog();

        void finishSelf();

        int getMobilePrefix();

        void goToVerifyCode(String hasPassword);
    }

    interface Presenter extends BasePresenter {

        void requestAuthCode();

    }

}
