/*
 * Adds the server time to the envelope fields inherited from the volley Result.
 */
package com.evrinia.yueliao.module_base.base.okhttp.result;

import android.content.Context;

/**
 * 网络请求结果的公共部分（resultCode、resultMsg，以及部分接口在顶层返回的服务器时间 currentTime）
 */
public class Result extends com.evrinia.yueliao.module_base.base.volley.Result {

    private long currentTime;

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    /**
     * 结果是否成功，失败时提示服务器返回的信息
     */
    public static boolean checkSuccess(Context context, Result result) {
        // Delegates to the inherited defaultParser with its third flag set to true.
        return defaultParser(context, result, true);
    }
}
