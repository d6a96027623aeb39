/*
 * Parses a raw JSON response into an ArrayResult whose data is a list of the given element class,
 * then routes it. onSuccess reads resultCode, resultMsg and the data array, then passes the result
 * to successData. successData sends three result codes to UserCheckedActivity and gives all other
 * codes to onResponse. Any exception during parsing or dispatch, and every onFailure, ends in
 * onError, which is posted to the main thread through a handler created in the constructor.
 */
package com.evrinia.yueliao.module_base.base.okhttp.callback;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSON;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.crash.ReportUtil;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.ArrayResult;
import com.evrinia.yueliao.module_base.base.okhttp.utils.HttpUtil;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;
import com.evrinia.yueliao.module_base.funtion.user.UserCheckedActivity;

/**
 * 功能描述：对结果进行解析成数组的形式
 */

public abstract class AsynchListCallback<T> implements ResultCallback {
    /**
     * Element class given to fastjson so that each entry of the data array becomes a T.
     */
    private Class<T> mClazz;
    private Handler mDelivery;

    public AsynchListCallback(Class<T> clazz) {
        mClazz = clazz;
        // Bound to the main looper, so onError runs on the UI thread whichever thread called
        // onSuccess or onFailure.
        mDelivery = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onSuccess(Object resultObj) {
        LogUtil.i("getofflineMessage=========开始获取私聊离线消息成功回调1" + Thread.currentThread() + "时间：" + System.currentTimeMillis());
        try {
            // A null resultObj throws here and is caught below, so it is reported as a parse error
            // like malformed JSON.
            String result = resultObj.toString();
            LogUtil.i(HttpUtil.TAG + "==========服务器数据包：" + result);
            ArrayResult<T> baseRootResult = new ArrayResult();

            JSONObject jsonObject = JSON.parseObject(result);

            baseRootResult.setResultCode(jsonObject.getIntValue("resultCode"));
            baseRootResult.setResultMsg(jsonObject.getString("resultMsg"));
            // Read as a string so it can be parsed again as an array of mClazz; if it is missing
            // or empty, data is left unset instead of failing.
            String data = jsonObject.getString("data");

            if (!TextUtils.isEmpty(data)) {
                baseRootResult.setData(JSON.parseArray(data, mClazz));
            }

            // This call is inside the try, so an exception thrown by successData or by a
            // subclass's onResponse is also routed to errorData.
            successData(baseRootResult);
        } catch (Exception e) {
            ReportUtil.post("数据解析异常" + e.getMessage());
            LogUtil.e(HttpUtil.TAG + "===========数据解析异常:" + e.getMessage());
            errorData(new Exception("数据解析异常"));
        }
    }

    /**
     * The errorEvent content is not used; the subclass receives the same generic exception as for
     * a parse failure.
     */
    @Override
    public void onFailure(Object errorEvent) {
        // **错误回调
        errorData(new Exception("数据解析异常"));
    }

    protected void successData(ArrayResult<T> baseRootResult) {
        // Codes 1030101 and 1030102 store status 2, and 104332 stores status 4; otherwise these
        // branches are the same. Each sets login_conflict and opens UserCheckedActivity with the
        // server message, and none calls onResponse.
        if (baseRootResult.getResultCode() == 1030101 || baseRootResult.getResultCode() == 1030102) {// 账号异地登陆，该手机需要重新登录
            CoreManager.getSelfStatus(ModuleBase.getContext()).setUserStatus(2);
            SPUtils.putBoolean(ModuleBase.getContext(), "login_conflict", true);
            UserCheckedActivity.start(ModuleBase.getContext(), "flag_http", baseRootResult.getResultMsg());
        } else if (baseRootResult.getResultCode() == 104332) {
            CoreManager.getSelfStatus(ModuleBase.getContext()).setUserStatus(4);
            SPUtils.putBoolean(ModuleBase.getContext(), "login_conflict", true);
            UserCheckedActivity.start(ModuleBase.getContext(), "flag_http", baseRootResult.getResultMsg());
        } else {
            LogUtil.i("getofflineMessage==========开始获取私聊离线消息成功回调2" + Thread.currentThread() + "时间：" + System.currentTimeMillis());
            // Runs on the caller's thread, unlike onError, which is posted to the main thread.
            onResponse(baseRootResult);
        }
    }

    protected void errorData(final Exception error) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                onError(error);
            }
        });
    }


    public abstract void onError(Exception e);

    public abstract void onResponse(ArrayResult<T> baseRootResult);
}
