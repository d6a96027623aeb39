/*
 * Runs the Aliyun real-name requests for a RealNameAuthenticationView. Each call subscribes to a
 * PayManager request and shows progress as soon as the subscription starts. On success it passes
 * the result to the matching view callback and then hides progress. On error it only hides
 * progress, so the view gets no error callback.
 */
package com.evrinia.yueliao.module_base.funtion.pay.auth.realname;

import android.annotation.SuppressLint;

import com.evrinia.yueliao.module_base.base.manager.PayManager;


public class RealNameAuthenticationViewMode {
    private RealNameAuthenticationView mRealNameAuthenticationView;
    public RealNameAuthenticationViewMode(RealNameAuthenticationView realNameAuthenticationView) {
        this.mRealNameAuthenticationView = realNameAuthenticationView;
    }

    @SuppressLint("CheckResult")
    public void getAliyunToken() {
        PayManager.getInstance().getAliyunToken()
                .doOnSubscribe(disposable -> mRealNameAuthenticationView.showProgress(""))
                .subscribe(aliyunTokenBeanObjectResult -> {
                    // The result is handed over before hideProgress, so the view's handler runs
                    // while progress is still showing.
                    mRealNameAuthenticationView.getAliyunTokenResult(aliyunTokenBeanObjectResult);
                    mRealNameAuthenticationView.hideProgress();
                }, throwable -> mRealNameAuthenticationView.hideProgress());
    }

    @SuppressLint("CheckResult")
    public void AiyunAuthBack(String bizToken) {
        PayManager.getInstance().AuthAiyunBack(bizToken)
                .doOnSubscribe(disposable -> mRealNameAuthenticationView.showProgress(""))
                .subscribe(aliyunTokenBeanObjectResult -> {
                    mRealNameAuthenticationView.AiyunAuthBackResult(aliyunTokenBeanObjectResult);
                    mRealNameAuthenticationView.hideProgress();
                }, throwable -> mRealNameAuthenticationView.hideProgress());
    }
}
