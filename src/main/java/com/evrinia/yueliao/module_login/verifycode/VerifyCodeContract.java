/*
 * Pairs the verification screen's presenter, which requests codes and checks them by purpose, with
 * the view it drives. The view supplies phone, area code, typed code, login type and open id, and
 * receives toasts, dialogs, tip text, timer restarts and navigation.
 */
package com.evrinia.yueliao.module_login.verifycode;

import com.evrinia.yueliao.module_base.base.mvp.presenter.BasePresenter;

public interface VerifyCodeContract {
    interface Presenter extends BasePresenter {

        /**
         * 校验验证码
         */
        void verifyCode(String type);

        /**
         * 请求验证码
         */
        void requestAuthCode();

    }

    interface UiView {
        
        String getPhone();

        String getAreaCode();
        
        String getVerifyCode();

        void showToast(String toast);

        void showProgressDialog(String tip);

        void dismissProgressDialog();

        void finishSelf();

        void setVerificationCodeView(String code);

        void clearVerificationCodeView();

        void onSmsCodeVerifySuccess();

        void onSmsCodeVerifyFailed(String errMsg);

        String getLoginType();

        String getOpenId();

        void startTimer();

        void showTvSmsTip(String showTip);

        void goToSetPassWord(String sk);
    }
}
