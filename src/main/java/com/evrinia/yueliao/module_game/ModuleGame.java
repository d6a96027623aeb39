/*
 * Holds a process-wide Context stored by init and returned by getContext; it is null before init.
 */
package com.evrinia.yueliao.module_game;

import android.content.Context;

public class ModuleGame {

    public static Context mContext;

    public static void init(Context context) {
        mContext = context;

    }

    public static Context getContext() {
        return mContext;
    }

}
