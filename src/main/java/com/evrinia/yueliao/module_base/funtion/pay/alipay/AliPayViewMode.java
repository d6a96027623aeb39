/*
 * Bridges an AliPayView to PayManager: each public method starts a server request, shows progress
 * when it is subscribed, and hands the result back to the view. Every outcome ends with
 * hideProgress, and on an error the view gets only hideProgress, never a result callback.
 */
package com.evrinia.yueliao.module_base.funtion.pay.alipay;

import android.annotation.SuppressLint;

import com.evrinia.yueliao.module_base.base.manager.PayManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;

public class AliPayViewMode {

    /**
     * Target for the callbacks of all three requests, set once in the constructor.
     */
    private AliPayView mAliPayView;

    public AliPayViewMode(AliPayView view) {
        mAliPayView=view;
    }

    @SuppressLint("CheckResult")
    public void getAlipayAutoInfo() {
        // The subscription is not kept; the view receives the result whatever its result code, and
        // progress is hidden after that.
        PayManager.getInstance().getAlipayAutoInfo()
                .doOnSubscribe(disposable -> mAliPayView.showProgress(""))
                .subscribe(
                        result -> {
                            mAliPayView.AlipayAuthMsgResult(result);
                            mAliPayView.hideProgress();
                        },
                        throwable -> {
                            mAliPayView.hideProgress();
                        }
                );
    }

    @SuppressLint("CheckResult")
    public void uploadAlipayAutoCode(String authCode) {
        PayManager.getInstance().uploadAlipayAutoCode(authCode)
                .doOnSubscribe(disposable -> mAliPayView.showProgress(""))
                .subscribe(
                        result -> {
                            mAliPayView.AlipayAutoCodeResult(result);
                            mAliPayView.hideProgress();
                        },
                        throwable -> {
                            mAliPayView.hideProgress();
                        }
                );
    }

    @SuppressLint("CheckResult")
    public void unBindAlipay() {
        PayManager.getInstance().unBindAlipay()
                .doOnSubscribe(disposable -> mAliPayView.showProgress(""))
                .subscribe(
                        result -> {
                            // Unlike the other two requests, unbind reports to the view only on
                            // CODE_SUCCESS; any other code just hides progress.
                            if (result.getResultCode()==Result.CODE_SUCCESS) {
                                mAliPayView.AlipayUnbindResult(result);
                            }
                            mAliPayView.hideProgress();
                        },
                        throwable -> mAliPayView.hideProgress()
                );
    }

}
