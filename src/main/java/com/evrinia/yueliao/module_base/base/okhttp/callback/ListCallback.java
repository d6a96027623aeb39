/*
 * Parses a response into an ArrayResult: the envelope is read with BaseCallback.parseHead and data
 * is bound as a list of mClazz. The result is then posted to the main thread, where
 * BaseCallback.handleLoginState may divert it to a re-login before onResponse(ArrayResult) runs.
 * Every failure goes through errorData to onError on the main thread.
 */
package com.evrinia.yueliao.module_base.base.okhttp.callback;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrinia.yueliao.module_base.base.crash.ReportUtil;
import com.evrinia.yueliao.module_base.base.okhttp.result.ArrayResult;
import com.evrinia.yueliao.module_base.base.okhttp.utils.HttpUtil;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;

import java.io.IOException;

import io.reactivex.ObservableEmitter;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 功能描述：把服务器返回的结果解析成 ArrayResult，data 为 mClazz 的数组；结果与错误都在主线程回调。
 * 给了 emitter 时，默认把结果交给它（onNext 然后 onComplete），错误只保留信息交给 onError。
 */
public class ListCallback<T> implements Callback {
    protected Class<T> mClazz;
    private ObservableEmitter<ArrayResult<T>> mEmitter;
    protected Handler mDelivery;

    public ListCallback(Class<T> clazz) {
        this(clazz, null);
    }

    public ListCallback(Class<T> clazz, ObservableEmitter<ArrayResult<T>> emitter) {
        mClazz = clazz;
        mEmitter = emitter;
        mDelivery = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onFailure(Call call, IOException e) {
        LogUtil.e(HttpUtil.TAG + "===========请求失败:" + e.getMessage());
        errorData(call, e);
    }

    @Override
    public void onResponse(Call call, Response response) {
        final ArrayResult<T> result;
        try {
            if (!response.isSuccessful()) {
                errorData(call, new IOException("HTTP " + response.code()));
                return;
            }
            String body = response.body().string();
            LogUtil.i(HttpUtil.TAG + "==========服务器数据包：" + body);
            JSONObject json = JSON.parseObject(body);
            result = new ArrayResult<>();
            BaseCallback.parseHead(json, result);
            Object data = json.get("data");
            // Data stays null when the field is absent or mClazz is Void, and an empty JSON array
            // gives an empty list.
            if (data != null && mClazz != Void.class) {
                // 数组也可能以字符串形式返回
                String text = data instanceof String ? (String) data : json.getString("data");
                // For example, a string field holding [1,2] and an array field [1,2] both give a
                // two-element list.
                result.setData(JSON.parseArray(text, mClazz));
            }
        } catch (Exception e) {
            ReportUtil.post("数据解析异常" + e.getMessage());
            LogUtil.e(HttpUtil.TAG + "===========数据解析异常:" + e.getMessage());
            errorData(call, new Exception("数据解析异常"));
            return;
        } finally {
            response.close();
        }
        mDelivery.post(() -> {
            // Uses BaseCallback's login check, so conflict codes suppress onResponse here as well.
            if (!BaseCallback.handleLoginState(result)) {
                onResponse(result);
            }
        });
    }

    protected void errorData(final Call call, final Exception error) {
        mDelivery.post(() -> onError(call, error));
    }

    /**
     * Without an emitter this method does nothing, so subclasses built with the one-argument
     * constructor override it.
     */
    public void onResponse(ArrayResult<T> result) {
        if (mEmitter != null) {
            mEmitter.onNext(result);
            mEmitter.onComplete();
        }
    }

    public void onError(Call call, Exception e) {
        if (mEmitter != null) {
            mEmitter.onError(new Throwable(e.getMessage()));
        }
    }
}
