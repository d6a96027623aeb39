/*
 * Plain holder for one tool-panel entry: a drawable resource id, a string resource id, and the
 * action run when it is tapped.
 */
package com.evrinia.yueliao.module_im.chat.view;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

/**
 * 聊天工具面板中的一项：图标、文字和点击后执行的动作
 */
class Item {
    @DrawableRes
    int icon;
    @StringRes
    int text;
    Runnable runnable;

    Item(@DrawableRes int icon, @StringRes int text, Runnable runnable) {
        this.icon = icon;
        this.text = text;
        this.runnable = runnable;
    }
}
