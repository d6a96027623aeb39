/*
 * Initialises the vivo push client and turns push on. In the state callback it reads the
 * registration id and uploads it when the current user has an access token. A missing token and
 * upload errors are reported through ReportUtil; a non-zero state is only logged.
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
import com.vivo.push.PushClient;

/**
 * vivo推送：初始化并打开推送，取得regId后上传
 */
public class VivoPushMessageReceiver {

    public static void init(final Context context) {
        PushClient.getInstance(context).initialize();
        PushClient.getInstance(context).turnOnPush(state -> {
            // 0代表成功
            if (state != 0) {
                // Any non-zero state ends here without reading the id.
                LogUtil.i("打开vivo推送失败：state=" + state);
                return;
            }
            String regId = PushClient.getInstance(context).getRegId();
            LogUtil.i("vivo推送绑定成功：" + regId);
            // An empty id after a successful state is skipped without any report.
            if (!TextUtils.isEmpty(regId)) {
                putRegId(CoreManager.getSelfStatus(context), regId);
            }
        });
    }

    @SuppressLint("CheckResult")
    private static void putRegId(UserStatusBean status, String regId) {
        // The status is read inside the push callback, so it reflects the login at the moment push
        // turns on, not at init.
        if (status == null || TextUtils.isEmpty(status.accessToken)) {
            ReportUtil.post("access token is null");
            return;
        }
        BaseHttpManager.uploadVivoPushRegId(regId)
                .subscribe(result -> {
                    LogUtil.i("上传vivo regId，onResponse: status = " + result.getResultCode());
                }, throwable -> {
                    ReportUtil.post("上传vivo regId失败，", throwable);
                });
    }
}
