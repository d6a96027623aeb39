package com.evrinia.yueliao.module_base.base.volley;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.evrinia.yueliao.module_base.R;

/**
 * 服务器返回结果的公共部分：resultCode 为 1 表示成功，resultMsg 为服务器给出的说明
 */
public class Result {
    public static final int CODE_SUCCESS = 1;

    private int resultCode;
    private String resultMsg;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    /**
     * 默认的结果解析：成功返回 true；失败时按需提示服务器的说明（没有说明时提示请求失败）
     */
    public static boolean defaultParser(Context context, Result result, boolean showToast) {
        if (result == null) {
            if (showToast) {
                toast(context, null);
            }
            return false;
        }
        if (result.getResultCode() == CODE_SUCCESS) {
            return true;
        }
        if (showToast) {
            toast(context, result.getResultMsg());
        }
        return false;
    }

    /**
     * 提示总在主线程显示，调用方可能在后台线程（如 AsyncTask）里解析结果
     */
    private static void toast(Context context, String msg) {
        if (context == null) {
            return;
        }
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final String text = TextUtils.isEmpty(msg) ? appContext.getString(R.string.request_failed) : msg;
        Runnable show = () -> Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
