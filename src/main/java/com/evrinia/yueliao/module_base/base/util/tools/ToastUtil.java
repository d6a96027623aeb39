package com.evrinia.yueliao.module_base.base.util.tools;

import android.content.Context;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.widget.Toast;

import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;

/**
 * Toast 提示工具类。Toasts are made with the application context, so an activity passed in is
 * not kept alive by a toast still on screen.
 */
public class ToastUtil {

    public static void showToast(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, @StringRes int resId) {
        show(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    /**
     * 使用模块上下文显示
     */
    public static void showToast(String message) {
        show(ModuleBase.getContext(), message, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(Context context, String message) {
        show(context, message, Toast.LENGTH_LONG);
    }

    public static void show(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, @StringRes int resId) {
        show(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    /**
     * 网络异常
     */
    public static void showNetError(Context context) {
        showToast(context, R.string.net_exception);
    }

    /**
     * 网络异常，与 showNetError 相同
     */
    public static void showErrorNet(Context context) {
        showToast(context, R.string.net_exception);
    }

    /**
     * 数据异常
     */
    public static void showErrorData(Context context) {
        showToast(context, R.string.data_exception);
    }

    private static void show(Context context, String message, int duration) {
        // Nothing is shown without a context or a text.
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), message, duration).show();
    }
}
