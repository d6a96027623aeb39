/*
 * Holds one process-wide Context; init stores it and getContext returns it, null until init runs.
 */
package com.evrinia.yueliao.module_mine;

import android.content.Context;

public class ModuleUser {

    public static Context mContext;

    public static void init(Context context) {
        mContext = context; // 获取context
    }

    public static Context getContext() {
        return mContext;
    }
}
