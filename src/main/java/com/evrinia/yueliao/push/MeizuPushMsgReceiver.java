/*
 * Registers with the Meizu push service, reads the push id right away and uploads it to the server
 * when the current user has an access token. A missing token and upload errors are reported
 * through ReportUtil; success is only logged.
 */
package com.evrinia.yueliao.push;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.evrinia.yueliao.module_base.base.crash.ReportUtil;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.funtion.user.bean.UserStatusBean;
import com.meizu.cloud.pushsdk.PushManager;

/**
 * 魅族推送：注册推送，取得pushId后上传
 */
public class MeizuPushMsgReceiver {

    public static void init(Context context) {
        PushManager.register(context, "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY");
        // Read straight after register. When no id is available yet, the upload is skipped.
        String pushId = PushManager.getPushId(context);
        LogUtil.i("魅族推送绑定：" + pushId);
        if (!TextUtils.isEmpty(pushId)) {
            putPushId(CoreManager.getSelfStatus(context), pushId);
        }
    }

    @SuppressLint("CheckResult")
    private static void putPushId(UserStatusBean status, String pushId) {
        // Without a saved status or token, the upload is not attempted; it is only reported.
        if (status == null || TextUtils.isEmpty(status.accessToken)) {
            ReportUtil.post("access token is null");
            return;
        }
        BaseHttpManager.uploadMeizuPushRegId(pushId)
                .subscribe(result -> {
                    // The result code is only logged; nothing is stored.
                    LogUtil.i("上传魅族pushId，onResponse: status = " + result.getResultCode());
                }, throwable -> {
                    ReportUtil.post("上传魅族pushId失败，", throwable);
                });
    }
}
