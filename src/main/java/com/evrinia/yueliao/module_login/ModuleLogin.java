/*
 * Holds one static Context: init sets it and getContext returns it; it is null until init runs.
 */
package com.evrinia.yueliao.module_login;

import android.content.Context;

public class ModuleLogin {
    public static Context mContext;

    public static void init(Context context){
        mContext = context;
    }


    public static Context getContext(){
        return mContext;
    }
}
