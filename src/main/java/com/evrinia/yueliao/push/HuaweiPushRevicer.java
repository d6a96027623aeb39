/*
 * Receives the broadcast that MyHmsMessageService sends with a new Huawei push token and uploads
 * the token with an area code through BaseHttpManager. The area code comes from the stored
 * "cluster_area" setting, and the upload result is only logged.
 */
package com.evrinia.yueliao.push;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;

/**
 * 接收华为推送token并上传
 */
public class HuaweiPushRevicer extends BroadcastReceiver {
    /**
     * Both the sending service and this receiver use this constant as the action, so changing it
     * here changes both sides.
     */
    public static final String HUAWEI_TOKEN = "com.evrinia.yueliao.module_base"+"huawei_token";

    @SuppressLint("CheckResult")
    @Override
    public void onReceive(Context context, Intent intent) {
        String response = intent.getStringExtra("token");
        LogUtil.i("华为推送绑定成功" + response);

        // "CN" is used unless the stored cluster list yields a first entry; for example "HK,SG"
        // splits to ["HK","SG"] and gives "HK".
        String areaCode = "CN";
        String cluster = SPUtils.getString(context, "cluster_area");

        if (TextUtils.isEmpty(cluster)) {

        } else {
            if (!cluster.endsWith(","))
                cluster +=  ",";
            // Java's split drops trailing empty strings, so the appended comma never adds an
            // element; a stored value of "," splits to an empty array and the length check keeps
            // "CN".
            String clusterArr[] = cluster.split(",");
            if (clusterArr.length>0) {
                areaCode = clusterArr[0];
            }
        }

        BaseHttpManager.uploadHuaweiPushRegId(response, areaCode)
                .subscribe(result -> {
                    LogUtil.i("push=======上传成功");
                }, throwable -> {  //异常捕获
                    LogUtil.i("push=====上传失败");
                });
    }
}
