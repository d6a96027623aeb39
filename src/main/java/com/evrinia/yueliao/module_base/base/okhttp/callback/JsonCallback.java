/*
 * Hands the raw response text to a subclass on the main thread without parsing it; transport
 * failures, non-2xx statuses and body read errors all go to onError instead. Unlike BaseCallback,
 * there is no login-state check and no emitter.
 */
package com.evrinia.yueliao.module_base.base.okhttp.callback;

import android.os.Handler;
import android.os.Looper;

import com.evrinia.yueliao.module_base.base.okhttp.utils.HttpUtil;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 功能描述：把服务器返回的原始 JSON 文本交给调用方自己解析；结果与错误都在主线程回调
 */
public abstract class JsonCallback implements Callback {
    private final Handler mDelivery = new Handler(Looper.getMainLooper());

    @Override
    public void onFailure(final Call call, final IOException e) {
        LogUtil.e(HttpUtil.TAG + "===========请求失败:" + e.getMessage());
        mDelivery.post(() -> onError(call, e));
    }

    @Override
    public void onResponse(final Call call, Response response) {
        try {
            if (!response.isSuccessful()) {
                final IOException e = new IOException("HTTP " + response.code());
                mDelivery.post(() -> onError(call, e));
                return;
            }
            // The body is read on the OkHttp thread before the post, because the response is
            // closed in finally as soon as this method returns, before the posted task runs.
            final String json = response.body().string();
            LogUtil.i(HttpUtil.TAG + "==========服务器数据包：" + json);
            mDelivery.post(() -> onResponse(json));
        } catch (final IOException e) {
            mDelivery.post(() -> onError(call, e));
        } finally {
            response.close();
        }
    }

    public abstract void onResponse(String json);

    public abstract void onError(Call call, Exception e);
}
