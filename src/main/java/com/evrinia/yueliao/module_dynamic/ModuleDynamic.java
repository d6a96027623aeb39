/*
 * Holds a static Context set by init and returned by getContext; it is null until init runs.
 */
package com.evrinia.yueliao.module_dynamic;

import android.content.Context;

/**
 * 动态模块上下文
 */
public class ModuleDynamic {

    public static Context mContext;

    public static void init(Context context) {
        mContext = context;
    }

    public static Context getContext() {
        return mContext;
    }

}
