/*
 * Process-wide helper that asks the server whether the current user has Alipay bound and reports a
 * single boolean to the caller. The state string BINDING means bound; any other state, a
 * non-success result code or an error all report false, and a non-success code also shows its
 * message as a toast.
 */
package com.evrinia.yueliao.module_base.funtion.pay.alipay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.manager.PayManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;

public class AlipayUtils {
    private Context mContext;

    public AlipayUtils(Context context) {
        mContext = context.getApplicationContext(); // 使用ApplicationContext避免泄露
    }

    public static String BINDING = "BINDING";
    public static String BINDING_SUCCESS = "bind_success";
    public static AlipayUtils INSTANCE;

    /**
     * Built lazily on first call with the module-wide context, taking the lock only while INSTANCE
     * is still null.
     */
    public static AlipayUtils getInstance() {
        if (INSTANCE == null) {
            synchronized (AlipayUtils.class) {
                if (INSTANCE == null)
                    INSTANCE =  new AlipayUtils(ModuleBase.getContext());
            }
        }
        return INSTANCE;
    }

    public interface BindAlipayResult {
        void onBind(boolean isBind);
    }


    @SuppressLint("CheckResult")
    public void isBindAlipay(BindAlipayResult bindAlipayResult) {
        PayManager.getInstance().checkAlipayBind()
                .doOnSubscribe(disposable -> {
                })
                .subscribe(
                        result -> {
                            if (result.getResultCode() == Result.CODE_SUCCESS) {
                                // The match is exact and case-sensitive against "BINDING", and the
                                // data object is read only after a success code.
                                if (TextUtils.equals(result.getData().getState(), BINDING)) {
                                    bindAlipayResult.onBind(true);
                                } else {
                                    bindAlipayResult.onBind(false);
                                }
                            } else {
                                bindAlipayResult.onBind(false);
                                Toast.makeText(mContext, result.getResultMsg(), Toast.LENGTH_SHORT).show();
                            }

                        },
                        throwable -> {
                            bindAlipayResult.onBind(false);
                        }
                );
    }
}
