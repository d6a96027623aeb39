/*
 * Stores the Context passed to its constructor and defines no other members.
 */
package com.evrinia.yueliao.module_base.base.mvp.presenter;

import android.content.Context;

public class GroupMessagePresenter {
    private Context mContext;

    public GroupMessagePresenter(Context context) {
        mContext = context;
    }
}
