// Stands in for the Alipay SDK's PayTask: payment through the Alipay app. Alipay cannot be reached
// here, so every payment answers unpaid, as if the user cancelled (resultStatus 6001). Only a test's
// own call to answerNextPaymentForTest() makes the next payment answer otherwise.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class PayTask {
    private static final String STATUS_USER_CANCELLED = "6001";

    private static final AtomicReference<String> nextStatusForTest = new AtomicReference<>();

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** For tests only: the resultStatus (e.g. "9000") that the next payV2 call answers with. */
    public static void answerNextPaymentForTest(String resultStatus) {
        nextStatusForTest.set(resultStatus);
    }

    /** Blocking call, to be made off the main thread; returns resultStatus, result and memo. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        String status = nextStatusForTest.getAndSet(null);
        Map<String, String> result = new HashMap<>();
        if (status == null) {
            result.put("resultStatus", STATUS_USER_CANCELLED);
            result.put("result", "");
            result.put("memo", "用户中途取消");
        } else {
            result.put("resultStatus", status);
            result.put("result", "");
            result.put("memo", "");
        }
        return result;
    }
}
