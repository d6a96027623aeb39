/*
 * MVP contract for code login: View supplies the entered prefix and phone and UI actions, and
 * Presenter adds SMS code, QQ login and activity-result forwarding to BasePresenter.
 */
package com.evrinia.yueliao.module_login.login.code;

import android.app.Activity;
import android.content.Intent;

import com.evrinia.yueliao.module_base.base.mvp.presenter.BasePresenter;

public interface LoginByCodeContract {
    interface View {

        int getMobilePrefix();

        String getPhone();

        void showToast(String content);

        void showProgressDialog(String content);

        void dismissProgressDialog();

        void finishSelf();

        void onAuthCodeSucceed();
    }

    interface Presenter extends BasePresenter {

        void requestAuthCode();

        void loginByQQ();

        void onTencentResultData(Activity LoginActivity,int requestCode, int resultCode, Intent data);
    }
}
