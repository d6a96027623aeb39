/*
 * Parses each response in a fixed order: status check, body read, parseHead for the envelope,
 * parseData for data, and then a post to the main thread, where handleLoginState runs before the
 * typed onResponse. Every failure, whether from transport, status or parsing, is posted through
 * errorData to the typed onError. Subclasses either pass an emitter and keep the defaults, or
 * override both typed callbacks. ListCallback reuses the static helpers.
 */
package com.evrinia.yueliao.module_base.base.okhttp.callback;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.crash.ReportUtil;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.okhttp.utils.HttpUtil;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;
import com.evrinia.yueliao.module_base.funtion.user.UserCheckedActivity;

import java.io.IOException;

import io.reactivex.ObservableEmitter;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 功能描述：把服务器返回的 {resultCode, resultMsg, data} 解析成 ObjectResult，data 解析成 mClazz 的对象；
 * 结果与错误都在主线程回调。给了 emitter 时，默认把结果交给它（onNext 然后 onComplete），错误只保留信息交给 onError。
 */
public class BaseCallback<T> implements Callback {
    protected Class<T> mClazz;
    private ObservableEmitter<ObjectResult<T>> mEmitter;
    /**
     * Created in the constructor on the main Looper, so every delivery runs on the UI thread,
     * whichever OkHttp thread received the response.
     */
    protected Handler mDelivery;

    public BaseCallback(Class<T> clazz) {
        this(clazz, null);
    }

    public BaseCallback(Class<T> clazz, ObservableEmitter<ObjectResult<T>> emitter) {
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
        final ObjectResult<T> result;
        try {
            if (!response.isSuccessful()) {
                errorData(call, new IOException("HTTP " + response.code()));
                return;
            }
            String body = response.body().string();
            LogUtil.i(HttpUtil.TAG + "==========服务器数据包：" + body);
            JSONObject json = JSON.parseObject(body);
            result = new ObjectResult<>();
            parseHead(json, result);
            T data = parseData(json, mClazz);
            // A null from parseData leaves data unset, so callers see null for missing data, for
            // Void or for a null clazz.
            if (data != null) {
                result.setData(data);
            }
        } catch (Exception e) {
            ReportUtil.post("数据解析异常" + e.getMessage());
            LogUtil.e(HttpUtil.TAG + "===========数据解析异常:" + e.getMessage());
            errorData(call, new Exception("数据解析异常"));
            return;
        } finally {
            response.close();
        }
        // The result is built off the main thread; only the login check and the callback run on
        // the main thread, so those two may touch the UI.
        mDelivery.post(() -> {
            if (!handleLoginState(result)) {
                onResponse(result);
            }
        });
    }

    protected void errorData(final Call call, final Exception error) {
        mDelivery.post(() -> onError(call, error));
    }

    /**
     * This default does nothing without an emitter, so a subclass built with the one-argument
     * constructor must override it to see results.
     */
    public void onResponse(ObjectResult<T> result) {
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

    /**
     * 解析公共部分：resultCode、resultMsg、currentTime
     */
    static void parseHead(JSONObject json, Result result) {
        // fastjson's getIntValue and getLongValue return 0 for a missing field, so an envelope
        // without resultCode reads as code 0.
        result.setResultCode(json.getIntValue("resultCode"));
        result.setResultMsg(json.getString("resultMsg"));
        result.setCurrentTime(json.getLongValue("currentTime"));
    }

    /**
     * 把 data 解析成 clazz：Void 不解析；String 取原文（对象或数组取其 JSON 文本）；其余（包括数组类型）按 JSON 解析
     */
    @SuppressWarnings("unchecked")
    static <T> T parseData(JSONObject json, Class<T> clazz) {
        Object data = json.get("data");
        if (data == null || clazz == null || clazz == Void.class) {
            return null;
        }
        if (clazz == String.class) {
            // For example, string data abc stays abc, while object data {"a":1} becomes the text
            // {"a":1}.
            return (T) (data instanceof String ? data : JSON.toJSONString(data));
        }
        return JSON.parseObject(json.getString("data"), clazz);
    }

    /**
     * 账号在别处登录（1030101、1030102）或令牌被他人使用（104332）时改为重新登录，不再回调结果
     */
    static boolean handleLoginState(Result result) {
        // Returning true stops delivery, so the caller's onResponse and any emitter get no event,
        // and a subscribed Observable stays open.
        if (result.getResultCode() == 1030101 || result.getResultCode() == 1030102) {// 账号异地登陆，该手机需要重新登录
            CoreManager.getSelfStatus(ModuleBase.getContext()).setUserStatus(2);
            SPUtils.putBoolean(ModuleBase.getContext(), "login_conflict", true);
            UserCheckedActivity.start(ModuleBase.getContext(), "flag_http", result.getResultMsg());
            return true;
        } else if (result.getResultCode() == 104332) {
            CoreManager.getSelfStatus(ModuleBase.getContext()).setUserStatus(4);
            SPUtils.putBoolean(ModuleBase.getContext(), "login_conflict", true);
            UserCheckedActivity.start(ModuleBase.getContext(), "flag_http", result.getResultMsg());
            return true;
        }
        return false;
    }
}
