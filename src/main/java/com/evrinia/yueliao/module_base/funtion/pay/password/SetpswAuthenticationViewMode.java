/*
 * Wraps four PayManager requests (bind check, authorisation info, auth code upload and
 * same-account check) and sends each outcome to one matching SetpswAuthenticationView callback.
 * The view given to the constructor is held for the object's whole life and receives every
 * progress, result and failure call. Success hands the ObjectResult over as it is. Failure hands
 * over only the throwable's message.
 */
package com.evrinia.yueliao.module_base.funtion.pay.password;

import android.annotation.SuppressLint;

import com.evrinia.yueliao.module_base.base.manager.PayManager;

/**
 * Runs the Alipay requests of the identity step and hands each result to the view. Each call
 * shows progress when it starts and hides it on both the result path and the throwable path.
 */
public class SetpswAuthenticationViewMode {

    private SetpswAuthenticationView mView;

    public SetpswAuthenticationViewMode(SetpswAuthenticationView view) {
        mView = view;
    }

    /**
     * The Disposable returned by subscribe is not kept, and the CheckResult suppression covers
     * that.
     */
    @SuppressLint("CheckResult")
    public void isBindAlipay() {
        PayManager.getInstance().checkAlipayBind()
                .doOnSubscribe(disposable -> mView.showProgress(""))
                .subscribe(
                        result -> {
                            // The result callback runs before hideProgress, so the view handles
                            // the answer while progress is still showing.
                            mView.isBingAlipayResult(result);
                            mView.hideProgress();
                        },
                        throwable -> {
                            // On failure, progress is hidden first and the message is shown after
                            // it; getMessage() can be null for a throwable built without a
                            // message.
                            mView.hideProgress();
                            mView.showLoadFailMsg(throwable.getMessage());
                        }
                );
    }

    @SuppressLint("CheckResult")
    public void getAlipayAutoInfo() {
        PayManager.getInstance().getAlipayAutoInfo()
                .doOnSubscribe(disposable -> mView.showProgress(""))
                .subscribe(
                        result -> {
                            mView.AlipayAuthMsgResult(result);
                            mView.hideProgress();
                        },
                        throwable -> {
                            mView.hideProgress();
                            mView.showLoadFailMsg(throwable.getMessage());
                        }
                );
    }

    @SuppressLint("CheckResult")
    public void uploadAlipayAutoCode(String authCode) {
        // The auth code is passed through unchanged; nothing here checks it for null or empty.
        PayManager.getInstance().uploadAlipayAutoCode(authCode)
                .doOnSubscribe(disposable -> mView.showProgress(""))
                .subscribe(
                        result -> {
                            mView.AlipayAutoCodeResult(result);
                            mView.hideProgress();
                        },
                        throwable -> {
                            mView.hideProgress();
                            mView.showLoadFailMsg(throwable.getMessage());
                        }
                );
    }

    @SuppressLint("CheckResult")
    public void compareAlipay(String authCode) {
        // Follows the same flow as uploadAlipayAutoCode, but calls verifySameAlipay and reports
        // through CompareAlipayResult.
        PayManager.getInstance().verifySameAlipay(authCode)
                .doOnSubscribe(disposable -> mView.showProgress(""))
                .subscribe(
                        result -> {
                            mView.CompareAlipayResult(result);
                            mView.hideProgress();
                        },
                        throwable -> {
                            mView.hideProgress();
                            mView.showLoadFailMsg(throwable.getMessage());
                        }
                );
    }
}
