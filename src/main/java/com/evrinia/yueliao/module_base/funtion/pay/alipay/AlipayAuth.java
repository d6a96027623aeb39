/*
 * Runs the Alipay SDK authorisation off the UI thread and turns its result map into either an auth
 * code for the callback or a toast. callAuth blocks a worker thread on AuthTask.authV2, wraps the
 * map in AuthResultBean, and then switches back to the UI thread to decide by resultStatus and
 * resultCode. An exception in the worker shows a failure toast on the UI thread.
 */
package com.evrinia.yueliao.module_base.funtion.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.alipay.sdk.app.AuthTask;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.thread.AsyncUtils;
import com.evrinia.yueliao.module_base.base.util.tools.AppUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.funtion.pay.auth.AuthCallback;
import com.evrinia.yueliao.module_base.funtion.pay.auth.bean.AuthResultBean;

import java.util.Map;

public class AlipayAuth {

    /**
     * Gets an auth code only when the status is 9000 and the code is 200; no other outcome reaches
     * it.
     */
    private AuthCallback mAuthCallback;

    public AlipayAuth(AuthCallback callback) {
        this.mAuthCallback=callback;
    }

    /**
     * @param  isBind true:绑定支付宝
     * */
    public void callAuth(final Activity activity, final String orderInfo, final boolean isBind) {
        AsyncUtils.doAsync(activity, throwable -> AsyncUtils.runOnUiThread(activity,
                uiActivity -> ToastUtil.showToast(uiActivity, R.string.tip_alipay_failed)), asyncContext -> {
            AuthTask authTask = new AuthTask(activity);
            // authV2 blocks until the SDK's auth flow returns, so this call has to stay on the
            // worker thread.
            Map<String, String> result = authTask.authV2(orderInfo, true);
            AuthResultBean authResult = new AuthResultBean(result, true);
            asyncContext.uiThread(uiActivity -> {
                String resultStatus = authResult.getResultStatus();
                // 判断resultStatus 为“9000”且resultCode为“200”则代表授权成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    if (TextUtils.equals(authResult.getResultCode(), "200")) {
                        mAuthCallback.AlipayAuthCallbackResult(authResult.getAuthCode());
                    } else if (TextUtils.equals(authResult.getResultCode(), "1005")) {
                        ToastUtil.showToast(activity, R.string.tips_auth_err1);
                    } else {
                        ToastUtil.showToast(activity, R.string.tips_auth_err2);
                    }

                } else if (TextUtils.equals(resultStatus, "6001")) {
                    // Status 6001 shows its toast 500 ms later and only if the app is in the
                    // foreground, with isBind choosing bind or verify wording. Any other status
                    // shows nothing.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (AppUtil.isAppForeground(activity)) {
                                if (isBind) {
                                    ToastUtil.showToast(activity, R.string.tips_alipay_bind_err);
                                } else {
                                    ToastUtil.showToast(activity, R.string.tips_verify_alipay_err);
                                }
                            }
                        }
                    }, 500);
                }
            });
        });

    }
}
