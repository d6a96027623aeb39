package com.evrinia.yueliao.module_base.funtion.pay.alipay;

import android.app.Activity;
import android.arch.lifecycle.MutableLiveData;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.evrinia.yueliao.module_base.base.thread.AsyncUtils;
import com.evrinia.yueliao.module_base.funtion.pay.transfer.bean.PayResultBean;

import java.util.Map;

/**
 * Pays a signed order through Alipay away from the UI thread and hands the outcome to the caller's
 * LiveData on the UI thread. Status "9000" is the only paid outcome.
 */
public class AliPayManager {

    private static final String STATUS_PAID = "9000";

    public static void pay(final String orderInfo, final Activity activity, final MutableLiveData<PayResultBean> payResult) {
        // A failure inside the payment call counts as an unpaid order without a status.
        AsyncUtils.doAsync(activity, throwable -> AsyncUtils.runOnUiThread(activity,
                uiActivity -> payResult.setValue(new PayResultBean(false, ""))), asyncContext -> {
            PayTask payTask = new PayTask(activity);
            Map<String, String> result = payTask.payV2(orderInfo, true);
            String resultStatus = result != null && result.get("resultStatus") != null ? result.get("resultStatus") : "";
            asyncContext.uiThread(uiActivity ->
                    payResult.setValue(new PayResultBean(TextUtils.equals(resultStatus, STATUS_PAID), resultStatus)));
        });
    }
}
