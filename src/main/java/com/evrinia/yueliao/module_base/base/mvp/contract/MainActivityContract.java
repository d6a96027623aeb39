/*
 * Callback telling the main screen whether to show the offline-message badge.
 */
package com.evrinia.yueliao.module_base.base.mvp.contract;

public interface MainActivityContract {

    /**
     *加载离线消息类型角标
     */
    void onLoadOffMessageState(boolean show);
}
